/*
 * Opens the phone_change layout under the shared back-title bar, whose text comes from
 * R.string.edit_phone, and tapping the title finishes the activity. bindView, initView and
 * bindClick have empty bodies, so onCreate only sets up the title, creates the request queue and
 * registers with ExitApplication. requestData sends an empty parameter map through ServerRequest
 * and shows a toast with errmsg on failure.
 */
package com.torsavik.homeparnter.setting;

import android.content.Context;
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

public class PhoneChangeActivity extends AppCompatActivity {
    private Context context;

    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_change);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.title_back);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // context must be set before requestData runs, because both callbacks and the request call
        // use this field.
        context = this;
        this.requestQueue = Volley.newRequestQueue(this);
        this.setTitle();
        //绑定视图
        this.bindView();
        //初始化
        this.initView();
        //绑定按钮事件
        this.bindClick();
        //添加到监听中
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        ((TextView) this.findViewById(R.id.title_back)).setText(R.string.edit_phone);
        // The listener goes on the whole title layout, so a tap anywhere on the bar closes the
        // screen.
        this.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneChangeActivity.this.finish();
            }
        });
    }

    private void bindView(){

    }

    private void initView(){

    }
    

    private void bindClick(){}

    private void requestData(){
        String url = "";
        Map<String,String> params = new HashMap<String, String>();
        // The success callback ignores userMap, so only the failure path has a visible effect.
        ServerRequest.requestForMap(context, url, params, this.requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> userMap) {
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                ToastUtils.toastShowShort(context,errmsg);
            }
        });
    }

}
