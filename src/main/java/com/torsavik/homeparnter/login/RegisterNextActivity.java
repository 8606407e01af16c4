/*
 * Second registration step: shows which phone the code was sent to, runs a resend countdown, and
 * submits code, password and optional invite code to URL_REGISTER. A java.util.Timer lowers
 * countdown once a second from LocalInfo.MSG_TIME and posts message 0 to mhandler. mhandler
 * redraws the resend button and, at zero, cancels the timer and attaches a resend click.
 * sendMsgCode restarts the timer only on success and sets countdown to 0 on failure. A successful
 * registration stores the returned profile in the preferences file LoginActivity uses, clears the
 * ExitApplication list and opens MainActivity.
 */
package com.torsavik.homeparnter.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.MD5Code;
import com.torsavik.homeparnter.utils.PhoneInfoUtils;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterNextActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the "phone" extra from RegisterActivity, and used by both the resend
     * request and the registration request.
     */
    private String phone = "";
    private RequestQueue requestQueue;
    private TextView regPhoneView;
    private EditText regCodeView;
    private TextView regGetCodeView;
    private EditText regPwdView;
    private EditText regInviteView;
    private SharedPreferences localInfo;
    /**
     * Seconds left before a resend is allowed. MyTimerTask lowers it, the resend click resets it
     * to MSG_TIME, and a failed resend forces it to 0.
     */
    private int countdown = LocalInfo.MSG_TIME;
    /**
     * Timer and task are non-null only while a countdown runs. mhandler nulls both at zero, and
     * sendMsgCode's timer == null check relies on that to start a new one.
     */
    private Timer timer = null;
    private MyTimerTask timerTask = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, the
     * main thread. This lets handleMessage touch views while MyTimerTask runs on the Timer's own
     * thread.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Every tick repaints the button as disabled with the seconds left; if
                    // MSG_TIME were 60, the first tick shows "59秒". The block below overrides that
                    // look once the count reaches zero.
                    regGetCodeView.setText(countdown+"秒");
                    regGetCodeView.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
                    regGetCodeView.setBackgroundResource(R.drawable.button_click_no);
                    if(countdown <= 0){
                        regGetCodeView.setText(R.string.msgcode_again);
                        regGetCodeView.setTextColor(getResources().getColor(R.color.white));
                        regGetCodeView.setBackgroundResource(R.drawable.button_click);
                        // Stopping and nulling the timer here lets sendMsgCode start a fresh one
                        // after a successful resend.
                        timer.cancel();
                        timer = null;
                        timerTask.cancel();
                        timerTask = null;
                        // The listener is attached only when the count first reaches zero, so taps
                        // before that do nothing.
                        regGetCodeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The listener stays attached after a resend, so this check
                                // ignores taps while the new countdown runs. countdown is reset
                                // before sending, which blocks a double tap.
                                if(countdown <= 0) {
                                    //倒计时结束重新发送验证码
                                    countdown = LocalInfo.MSG_TIME;
                                    sendMsgCode();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        requestQueue = Volley.newRequestQueue(this);
        phone = getIntent().getStringExtra("phone");

        localInfo = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        setTitle();
        bindView();
        bindClick();

        // Tells the user which number the code was sent to, using the phone from the extra.
        regPhoneView.setText("已向手机号【" + phone + "】发送验证码");
        // The label gets the full count now so the button is not blank during the first second.
        regGetCodeView.setText(countdown+"秒");
        timer = new Timer();
        timerTask = new MyTimerTask();
        // First tick after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时停止倒计时
        if (timer != null) {
            // Cancelling stops further ticks after the screen is gone; timer is already null if
            // the countdown had ended.
            timer.cancel();
        }
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.register);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterNextActivity.this.finish();
            }
        });
    }

    private void bindView() {
        regPhoneView = (TextView) findViewById(R.id.reg_phone);
        regCodeView = (EditText) findViewById(R.id.reg_msgcode_view);
        regGetCodeView = (TextView) findViewById(R.id.reg_getcode_button);
        regPwdView = (EditText) findViewById(R.id.reg_pwd_editview);
        regInviteView = (EditText) findViewById(R.id.reg_invite_editview);
    }

    private void bindClick() {
        //注册
        findViewById(R.id.reg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code must be exactly 4 characters, so "123" or "12345" gets
                // error_msgcode_format. The password must then pass StringUtils.isPwd. The invite
                // code is not checked and may be empty.
                if (TextUtils.isEmpty(regCodeView.getText()) || regCodeView.getText().length() != 4) {
                    ToastUtils.toastShowShort(RegisterNextActivity.this, getString(R.string.error_msgcode_format));
                } else if (TextUtils.isEmpty(regPwdView.getText())
                        || !StringUtils.isPwd(regPwdView.getText().toString())) {
                    ToastUtils.toastShowShort(RegisterNextActivity.this, getString(R.string.pwd_set));
                } else {
                    register();
                }
            }
        });
    }


    public void sendMsgCode(){
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("client", "1");
        map.put("phone", phone);
        ServerRequest.requestForMap(this, ServerPath.URL_SEND_MSG_CODE, map,
                requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {
                    @Override
                    public void onResultSuccess(Map<String, String> resultMap) {
                        //发送成功，重新开始倒计时
                        if (timer == null){
                            timer = new Timer();
                            timerTask = new MyTimerTask();
                            timer.schedule(timerTask, 1000, 1000);
                        }
                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        //发送失败，可以再次点击重新获取
                        countdown = 0;
                        ToastUtils.toastShowShort(RegisterNextActivity.this, errmsg);
                    }
                });
    }


    /**
     * 注册
     */
    private void register(){
        // The password is sent as the MD5Code.MD5 result of the typed text, and the phone from the
        // extra is sent with the typed code as msgcode.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pwd", MD5Code.MD5(regPwdView.getText().toString()));
        map.put("inviteCode", regInviteView.getText().toString());
        map.put("type", "1");
        map.put("device", PhoneInfoUtils.getInfo(this));
        map.put("msgcode", regCodeView.getText().toString());
        ServerRequest.requestForMap(this, ServerPath.URL_REGISTER, map, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {
                    @Override
                    public void onResultSuccess(Map<String, String> resultMap) {
                        // Writes the same LocalInfo keys as LoginActivity, so later screens read
                        // one layout whichever path signed the user in. commit is synchronous, so
                        // the data is stored before MainActivity starts.
                        SharedPreferences.Editor editor = localInfo.edit();
                        String userId = resultMap.get("userId");
                        String pwd = resultMap.get("pwd");
                        editor.putString(LocalInfo.USER_ID, userId);
                        editor.putString(LocalInfo.USER_INVITE_CODE, resultMap.get("userCode"));
                        editor.putString(LocalInfo.USER_NAME, resultMap.get("userName"));
                        editor.putString(LocalInfo.USER_PHONE, resultMap.get("phone"));
                        editor.putString(LocalInfo.USER_IMAGE, resultMap.get("userImage"));
                        editor.putString(LocalInfo.USER_SEX, resultMap.get("gender"));
                        editor.putString(LocalInfo.USER_AGE, resultMap.get("userAge"));
                        editor.putString(LocalInfo.USER_PWD, pwd);
                        editor.putString(LocalInfo.USER_TYPE, resultMap.get("userType"));
                        editor.putString(LocalInfo.USER_TYPE_NAME, resultMap.get("userTypeName"));
                        editor.putString(LocalInfo.USER_STATUS, resultMap.get("userStatus"));
                        editor.putString(LocalInfo.USER_STATUS_NAME, resultMap.get("userStatusName"));
                        editor.putString(LocalInfo.USER_IS_REAL, resultMap.get("userIsReal"));
                        editor.putString(LocalInfo.USER_IS_CAR, resultMap.get("userIsCar"));
                        editor.commit();

                        // removeAllActivity runs before MainActivity is started, on the list that
                        // the login and both registration screens joined in onCreate.
                        ExitApplication.getInstance().removeAllActivity();
                        Intent intent = new Intent(RegisterNextActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        // On failure the screen stays open with its fields intact, so the user can
                        // correct them and submit again.
                        ToastUtils.toastShowShort(RegisterNextActivity.this, errmsg);
                    }
                });
    }

    /**
     * Runs on the Timer's background thread, so it only changes countdown and passes the view
     * update to mhandler.
     */
    class MyTimerTask extends TimerTask{
        @Override
        public void run(){
            // 倒计时减一秒并通知界面刷新
            countdown--;
            mhandler.sendEmptyMessage(0);
        }
    }

}
