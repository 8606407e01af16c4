/*
 * Member home screen whose custom title bar offers a back tap on the title area and a 积分详细 link
 * that opens IntegralActivity. onCreate inflates member_main, sets up the title bar, runs the view
 * hooks and registers with ExitApplication, and onDestroy stops the screen's Volley queue.
 */
package com.torsavik.homeparnter.member;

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

public class MemberMainActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_main);
        /********************设置自定义标题栏*********************/
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.context = this;
        // Volley.newRequestQueue builds a queue owned by this screen alone, so stopping it in
        // onDestroy touches no other activity.
        requestQueue = Volley.newRequestQueue(this);

        setTitle();//设置标题栏
        bindView();//关联布局
        initView();//控件初始化参数设置
        bindClick();//事件触发

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not sent after
        // the screen is gone.
        requestQueue.stop();
    }

    private void setTitle(){
        TextView titleView = (TextView) findViewById(R.id.title_back);
        titleView.setText("我的会员");

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberMainActivity.this.finish();
            }
        });
        // title_opt is a second text view inside the title_back layout; here it becomes the link
        // to the points list.
        TextView titleOptView = (TextView)findViewById(R.id.title_opt);
        titleOptView.setText("积分详细");
        titleOptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed: IntegralActivity reads the user id itself from shared
                // preferences.
                Intent intent = new Intent(context,IntegralActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindView(){

    }

    private void initView(){

    }

    private void bindClick(){

    }

    /**
     * 查询数据
     */
    private void requestData(){
        Map<String,String> params = new HashMap<>();
        ServerRequest.requestForMap(context, "", params, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {

            }
        },new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // Only errmsg reaches the user, as a short toast; errcode is not shown.
                ToastUtils.toastShowShort(context,errmsg);
            }
        });
    }
}
