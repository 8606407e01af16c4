/*
 * Second step of password recovery: the user types the 4-character SMS code and a new password,
 * which are submitted with the phone number passed from ForgetPwdActivity. A java.util.Timer
 * lowers the static countdown once a second on a background thread and posts message 0 to
 * mhandler, which updates the resend label on the main thread. When the countdown reaches zero,
 * the timer is cancelled and the label turns into a resend button; a successful resend starts a
 * new timer. A successful reset clears activities through ExitApplication and opens LoginActivity.
 */
package com.torsavik.homeparnter.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.MD5Code;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdNextActivity extends AppCompatActivity{

    private TextView forgetPhoneView;
    private EditText forgetCodeView;
    private TextView forgetGetCodeView;
    private EditText forgetPwdView;
    private RequestQueue requestQueue;

    /**
     * It is static, so its value outlives any single instance, which is why onCreate sets it
     * again. The timer thread writes it, and the main thread reads it.
     */
    private static int countdown = LocalInfo.MSG_TIME;
    private String phone = "";

    /**
     * It is null whenever no countdown is running, and the success callback in sendMsgCode uses
     * that null check so it never starts a second timer.
     */
    private Timer timer = null;
    private MyTimerTask timerTask = null;

    /**
     * The Handler is created on the main thread along with the activity, so handleMessage runs
     * where views may be changed; the timer thread only posts to it.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    forgetGetCodeView.setText(countdown+"秒");
                    forgetGetCodeView.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
                    forgetGetCodeView.setBackgroundResource(R.drawable.button_click_no);
                    // Worked case starting from 3: the ticks show 2秒 and 1秒, then 0秒 is at once
                    // replaced by the resend text, the label turns clickable and the timer stops.
                    if(countdown<=0) {//重新获取验证码
                        forgetGetCodeView.setText(R.string.msgcode_again);
                        forgetGetCodeView.setTextColor(getResources().getColor(R.color.white));
                        forgetGetCodeView.setBackgroundResource(R.drawable.button_click);
                        timer.cancel();
                        timer = null;
                        timerTask.cancel();
                        timerTask = null;
                        // The label becomes clickable only here, after the first countdown ends.
                        // Clicks are ignored unless countdown is exactly 0, a value the failure
                        // callback in sendMsgCode also restores.
                        forgetGetCodeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(countdown==0) {
                                    // countdown is reset before the request is sent, so a second
                                    // tap made while waiting for the reply fails the countdown==0
                                    // test.
                                    countdown = LocalInfo.MSG_TIME;
                                    sendMsgCode();
                                }
                            }
                        });
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_next);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        requestQueue = Volley.newRequestQueue(this);

        phone = getIntent().getStringExtra("phone");

        setTitle();

        bindView();

        bindClick();

        // a code was just sent, so the countdown starts over
        countdown = LocalInfo.MSG_TIME;

        forgetPhoneView.setText("已向手机号【"+ phone+"】发送验证码");
        forgetGetCodeView.setText(countdown+"秒");

        timer = new Timer();
        timerTask = new MyTimerTask();
        // The first tick comes after one second, then one tick each second.
        timer.schedule(timerTask, 1000,1000);

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时停止倒计时
        if (timer != null) {
            // Timer.cancel discards the scheduled timerTask too, so no further ticks are posted to
            // mhandler once the screen is gone.
            timer.cancel();
        }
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
        forgetPhoneView = (TextView) findViewById(R.id.forget_phone);
        forgetCodeView = (EditText) findViewById(R.id.forget_msgcode_view);
        forgetGetCodeView = (TextView) findViewById(R.id.forget_getcode_view);
        forgetPwdView = (EditText) findViewById(R.id.forget_pwd_view);
    }

    private void bindClick(){
        findViewById(R.id.forget_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order and stop at the first failure: first the code must be
                // exactly 4 characters, then the password must be 6 to 18 characters inclusive.
                if (TextUtils.isEmpty(forgetCodeView.getText()) || forgetCodeView.getText().length() != 4) {
                    ToastUtils.toastShowShort(ForgetPwdNextActivity.this, getString(R.string.error_msgcode_format));
                    return;
                }

                if (TextUtils.isEmpty(forgetPwdView.getText()) || forgetPwdView.getText().length() < 6 || forgetPwdView.getText().length() > 18) {
                    ToastUtils.toastShowShort(ForgetPwdNextActivity.this, getString(R.string.pwd_set));
                    return;
                }

                forgetPwd();

            }
        });
    }

    /**
     * 发送短信
     */
    public void sendMsgCode(){
        Map<String,String> map =new HashMap<String, String>();
        map.put("type","2");
        map.put("client","1");
        map.put("phone",phone);
        ServerRequest.requestForMap(this, ServerPath.URL_SEND_MSG_CODE, map, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {

                    @Override
                    public void onResultSuccess(Map<String, String> map) {
                        // The handler nulled the timer when the last countdown ended, so this
                        // restarts counting from the MSG_TIME value that the click set.
                        if(timer==null) {
                            timer = new Timer();
                            timerTask = new MyTimerTask();
                            timer.schedule(timerTask, 1000,1000);
                        }
                    }
                },
                new ServerRequest.RequestReturnFail() {

                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        //发送失败，可以再次点击重新获取
                        countdown = 0;
                        ToastUtils.toastShowShort(ForgetPwdNextActivity.this, errmsg);
                    }
                });
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's own thread, so the label is changed through mhandler and
            // not here.
            countdown--;
            mhandler.sendEmptyMessage(0);
        }
    }

    public void forgetPwd(){
        Map<String,String> map =new HashMap<String, String>();
        // The password goes out as the result of MD5Code.MD5 and not as the text typed in.
        map.put("pwd", MD5Code.MD5(forgetPwdView.getText().toString()));
        map.put("msgcode",forgetCodeView.getText().toString());
        map.put("phone",phone);
        ServerRequest.requestForMap(this, ServerPath.URL_FORGET_PWD, map, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {

                    @Override
                    public void onResultSuccess(Map<String, String> map) {
                        // removeActivityElseMain runs before LoginActivity is started.
                        ExitApplication.getInstance().removeActivityElseMain();
                        Intent intent = new Intent(ForgetPwdNextActivity.this,LoginActivity.class);
                        startActivity(intent);
                    }
                },
                new ServerRequest.RequestReturnFail() {

                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        ToastUtils.toastShowShort(ForgetPwdNextActivity.this, errmsg);
                    }
                });
    }
}
