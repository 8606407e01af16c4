/*
 * Shows the driver entry screen, with a back-style title bar and one button that opens
 * DriverAuthActivity. onCreate sets up the bar, wires the button and registers the activity with
 * ExitApplication. requestData sends an empty parameter map through ServerRequest; its success
 * callback does nothing, and a failure shows the server's message as a toast.
 */
package com.torsavik.homeparnter.driver;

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
 * 司机工作展示界面
 */
public class DriverMainActivity extends AppCompatActivity {

    private Context context;

    /**
     * Created in onCreate for the ServerRequest call in requestData.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.driver_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.context = this;

        this.requestQueue = Volley.newRequestQueue(this);
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText(R.string.driver_get);
        // Tapping the title bar closes the screen.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView() {
    }

    private void initView() {
    }

    private void bindClick() {
        // Opens the verification screen with a plain startActivity, so no result comes back here.
        findViewById(R.id.driver_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DriverAuthActivity.class);
                startActivity(intent);
            }
        });
    }

    private void requestData() {
        Map<String, String> map = new HashMap<>();
        ServerRequest.requestForMap(context, "", map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                ToastUtils.toastShowShort(context, errmsg);
            }
        });
    }


}
