/*
 * Lets a user sign in with phone and password, then stores the returned profile in the app's
 * private SharedPreferences and decides where to go next. onCreate builds the custom action bar,
 * the Volley queue and the preferences, then wires the views and click handlers. The login button
 * checks that both fields are non-empty before requestLogin posts them. On success the profile is
 * written under LocalInfo keys, and extras that LoginInterceptor put on the launching Intent
 * choose between real-name auth, car auth, both, resuming the stored LoginCarrier, or opening
 * MainActivity. On failure the server's message is toasted.
 */
package com.torsavik.homeparnter.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginCarrier;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.MD5Code;
import com.torsavik.homeparnter.utils.PhoneInfoUtils;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    /**
     * Created in onCreate and stopped in onDestroy, so it lives exactly as long as this screen;
     * the login request is sent through it.
     */
    private RequestQueue requestQueue;
    private EditText loginNameEditNameView;
    private EditText loginNameEditPwdView;
    private ImageView loginSeePwdView;
    /**
     * Preferences file named after the package in MODE_PRIVATE. RegisterNextActivity opens the
     * same name, so both screens write one shared login record.
     */
    private SharedPreferences localInfo;
    /**
     * Holds this activity for use inside the anonymous success callback, where "this" would mean
     * the callback object.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        // DISPLAY_SHOW_CUSTOM alone replaces the default title and home layout with title_back,
        // whose title_layout becomes the back control set up in setTitle.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        requestQueue = Volley.newRequestQueue(this);
        context = this;

        // Opened here, before any click can happen, because the login success callback writes to
        // it.
        localInfo = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);

        // setTitle, bindView and bindClick only look up views, so they must follow setContentView.
        setTitle();
        bindView();
        bindClick();

        // Adds this screen to the ExitApplication list that the no-carrier success branch later
        // clears with removeAllActivity.
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.login);
        // Tapping anywhere on the custom title row closes the screen, acting as the back arrow.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
    }

    private void bindView() {
        loginNameEditNameView = (EditText) findViewById(R.id.login_name_exittext_name);
        loginNameEditPwdView = (EditText) findViewById(R.id.login_name_exittext_pwd);
        loginSeePwdView = (ImageView) findViewById(R.id.login_see_pwd);
    }

    private void bindClick() {
        //是否可视密码
        findViewById(R.id.login_see_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares by identity with the shared PasswordTransformationMethod instance. If
                // the password is masked, it switches to HideReturnsTransformationMethod to show
                // plain text with the see_pwd_yes icon. Any other state goes back to masked with
                // see_pwd_no.
                if (loginNameEditPwdView.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
                    loginNameEditPwdView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    loginSeePwdView.setImageResource(R.mipmap.see_pwd_yes);
                }else{
                    loginNameEditPwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    loginSeePwdView.setImageResource(R.mipmap.see_pwd_no);
                }
            }
        });

        //忘记密码
        findViewById(R.id.forget_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened on top of this screen without finishing it, so back returns here; the
                // same holds for the register button below.
                Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        //注册新用户
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        //登录
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a missing phone is reported first and a missing password
                // second. The request is sent only when both hold text, and no format check is
                // made here.
                if (TextUtils.isEmpty(loginNameEditNameView.getText())){
                    ToastUtils.toastShowShort(LoginActivity.this, getString(R.string.error_no_phone));
                }else if (TextUtils.isEmpty(loginNameEditPwdView.getText())){
                    ToastUtils.toastShowShort(LoginActivity.this, getString(R.string.error_no_pwd));
                }else {
                    requestLogin();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestLogin(){
        // Fields sent to URL_LOGIN: the password is sent as the result of MD5Code.MD5 on the typed
        // text, and the phone as typed. type is fixed at "1" and device comes from PhoneInfoUtils.
        Map<String, String> map = new HashMap<>();
        map.put("pwd", MD5Code.MD5(loginNameEditPwdView.getText().toString()));
        map.put("phone", loginNameEditNameView.getText().toString());
        map.put("type", "1");
        map.put("device", PhoneInfoUtils.getInfo(this));
        ServerRequest.requestForMap(this, ServerPath.URL_LOGIN, map, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {
                    @Override
                    public void onResultSuccess(Map<String, String> resultMap) {
                        // Every profile key is written. When the response lacks a field, Map.get
                        // gives null for it.
                        SharedPreferences.Editor editor = localInfo.edit();
                        String userId = resultMap.get("userId");
                        // The stored password is the pwd value from the response, not the text the
                        // user typed.
                        String pwd = resultMap.get("pwd");
                        //保存用户数据到本地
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
                        // commit writes synchronously, so the profile is on disk before any
                        // navigation below runs.
                        editor.commit();

                        //拦截器后的操作
                        LoginCarrier invoker = getIntent().getParcelableExtra(LoginInterceptor.mINVOKER);
                        // LoginInterceptor puts these extras on the Intent that opened this
                        // screen. With none set, invoker is null and both flags default to false,
                        // which leads to the MainActivity branch.
                        boolean needRealAuth = getIntent().getBooleanExtra(LoginInterceptor.NEED_REAL_AUTH, false);
                        boolean needCarAuth = getIntent().getBooleanExtra(LoginInterceptor.NEED_CAR_AUTH, false);
                        // Four outcomes: both flags run interceptorRealAndCarAuth, real only runs
                        // interceptorRealAuth, and car only runs interceptorCarAuth. Neither flag
                        // resumes the carrier or opens MainActivity. Each auth branch hands off
                        // and then finishes this screen.
                        if(needRealAuth){
                            if(needCarAuth){
                                Bundle bun = invoker.mbundle;
                                // Adds the car requirement to the carrier's bundle, so the
                                // combined call receives both requirements in one bundle.
                                bun.putBoolean(LoginInterceptor.NEED_CAR_AUTH, needCarAuth);
                                LoginInterceptor.interceptorRealAndCarAuth(context,
                                        invoker.mTargetAction,
                                        bun,
                                        getIntent(),
                                        true);
                                LoginActivity.this.finish();
                            }else {
                                Bundle bun = invoker.mbundle;
                                LoginInterceptor.interceptorRealAuth(context,
                                        invoker.mTargetAction,
                                        bun,
                                        getIntent());
                                LoginActivity.this.finish();
                            }
                        }else {
                            if(needCarAuth){
                                Bundle bun = invoker.mbundle;
                                LoginInterceptor.interceptorCarAuth(context,
                                        invoker.mTargetAction,
                                        bun);
                                LoginActivity.this.finish();
                            }else {
                                if(invoker != null){
                                    // finish is called before invoke, and the carrier then
                                    // continues with its stored target action, using this activity
                                    // as the context.
                                    LoginActivity.this.finish();
                                    invoker.invoke(LoginActivity.this);
                                }else {
                                    // Without a carrier, login goes straight to MainActivity.
                                    // removeAllActivity is then called on the ExitApplication
                                    // list, which this screen joined in onCreate.
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    ExitApplication.getInstance().removeAllActivity();
                                }
                            }
                        }
                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        // errcode is ignored and only errmsg is shown. The entered fields are left
                        // as they are, so the user can retry.
                        ToastUtils.toastShowShort(LoginActivity.this, errmsg);
                    }
                });
    }
}
