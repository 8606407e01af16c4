/*
 * First step of password recovery: the user enters a phone number, and a tap on the next button
 * asks the server to send an SMS code to it. Only an empty field is rejected locally. Any other
 * input goes to the server, and the server's error message is shown as a toast. When the request
 * succeeds, ForgetPwdNextActivity opens with the number in its phone extra, and that screen starts
 * its resend countdown at once.
 */
package com.torsavik.homeparnter.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgetPwdActivity extends AppCompatActivity{

    private EditText forgetPhoneView;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // The queue is created before bindClick, so it exists by the time any click sends a
        // request.
        requestQueue = Volley.newRequestQueue(this);

        setTitle();

        bindView();

        bindClick();

        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        TextView titleBack = (TextView) findViewById(R.id.title_back);
        titleBack.setText(R.string.forget_pwd);

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView(){
        forgetPhoneView = (EditText) findViewById(R.id.forget_phone_view);
    }

    private void bindClick(){
        findViewById(R.id.forget_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here, so a malformed number is rejected only by the
                // server's reply.
                if(TextUtils.isEmpty(forgetPhoneView.getText())) {
                    ToastUtils.toastShowShort(ForgetPwdActivity.this, getString(R.string.error_no_phone));
                    return;
                }
                sendMsgCode();
            }
        });
    }

    /**
     * 发送短信
     */
    public void sendMsgCode(){
        Map<String,String> map =new HashMap<String, String>();
        // ForgetPwdNextActivity sends the same type and client values when it asks for a new code.
        map.put("type","2");
        map.put("client","1");
        map.put("phone", forgetPhoneView.getText().toString());
        ServerRequest.requestForMap(this, ServerPath.URL_SEND_MSG_CODE, map, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {

                    @Override
                    public void onResultSuccess(Map<String, String> map) {
                        Intent intent = new Intent(ForgetPwdActivity.this,ForgetPwdNextActivity.class);
                        // The field is read again when the response arrives. The next screen uses
                        // this extra both in its on-screen message and in every request it sends.
                        intent.putExtra("phone",forgetPhoneView.getText().toString());
                        startActivity(intent);
                    }
                },
                new ServerRequest.RequestReturnFail() {

                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        ToastUtils.toastShowShort(ForgetPwdActivity.this, errmsg);
                    }
                });
    }
}
