/*
 * Shows the user's homepage with a back title bar and an edit action that opens UserInfoActivity.
 * onCreate builds the request queue and then runs the title, bind, init and click hooks in that
 * order, and onDestroy stops the queue.
 */
package com.torsavik.homeparnter.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户主页
 */
public class UserPageActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        requestQueue = Volley.newRequestQueue(this);

        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate when the screen is destroyed, so queued requests are
        // no longer dispatched.
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText("个人主页");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar's option text becomes the edit action. Profile changes happen in
        // UserInfoActivity, not on this screen.
        TextView titleOpt = (TextView) findViewById(R.id.title_opt);
        titleOpt.setText("编辑");
        titleOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindView() {

    }

    private void initView() {

    }

    private void bindClick() {

    }

    /**
     * Sends an empty parameter map through ServerRequest on the shared queue. On failure the
     * server's error message is shown as a short toast.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        ServerRequest.requestForMap(context, "", params, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> result) {

            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                ToastUtils.toastShowShort(context, errmsg);
            }
        });
    }
}
