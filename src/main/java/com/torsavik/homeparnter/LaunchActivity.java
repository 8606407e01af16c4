/*
 * onCreate reads the stored user id and welcome flag, sends the launch report and starts a Timer.
 * Each timer tick runs on the timer thread, decrements countdown and posts message 3 to the
 * handler on the main thread. The tick that brings countdown to zero stops the timer and collects
 * the permissions that are not yet granted. If none are missing, the handler posts the next-screen
 * message to itself. Otherwise it requests them, and onRequestPermissionsResult posts that message
 * instead. The countdown field is shared between the timer thread and the main thread.
 */
package com.torsavik.homeparnter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.PhoneInfoUtils;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. It reports the launch, counts down about three seconds, checks permissions, then
 * opens the guide on a first launch, else MainActivity.
 */
public class LaunchActivity extends AppCompatActivity {
    /**
     * This is seconds remaining. The timer thread writes it, and the handler reads it on the main
     * thread.
     */
    private int countdown = 3;
    private TextView countTimeView;
    private Timer timer = null;
    private MyTimerTask timerTask = null;

    private Context context;
    private SharedPreferences sharedPreferences;
    private String userId;
    private boolean isWelcome;
    private RequestQueue requestQueue;
    /**
     * Checked only when the countdown ends, and only the missing entries are requested.
     */
    String[] permissions={Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
    /**
     * Cleared before each check so that repeated checks do not collect duplicate entries.
     */
    List<String> mPermissionList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        context = this;
        sharedPreferences = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID,"");
        isWelcome = sharedPreferences.getBoolean(LocalInfo.IS_WELCOME,false);
        // This queue is separate from the one created in App.
        requestQueue = Volley.newRequestQueue(this);
        countTimeView = (TextView) findViewById(R.id.count_time);
        // Sent without waiting, and both callbacks are empty, so the countdown goes on whatever
        // the server answers.
        handlerAppMark();
        countdown = 3;//可以等待的时长
        timer = new Timer();
        timerTask = new MyTimerTask();
        // The first tick comes after 1 s and then one every second. Starting from 3, countdown
        // reaches 0 on the third tick, about 3 s after creation.
        timer.schedule(timerTask, 1000, 1000);//每1秒执行
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is read again from preferences instead of using the value loaded in onCreate.
        // requestCode is not checked.
        isWelcome = sharedPreferences.getBoolean(LocalInfo.IS_WELCOME,false);
        // Continues whether or not the permissions were granted.
        handler.sendEmptyMessage(isWelcome ? 0 : 1);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so the text update is posted to the handler, because views
            // may only change on the main thread.
            countdown--;
            handler.sendEmptyMessage(3);

        }
    }

    /**
     * Created on the main thread, so messages are handled there. 0 opens MainActivity; 1 opens the
     * guide; 3 is a countdown tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent mainIntent = new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                    break;
                case 1:
                    Intent guideIntent = new Intent(LaunchActivity.this, GuideActivity.class);
                    startActivity(guideIntent);
                    finish();
                    break;
                case 3:
                    // Starting from 3, successive ticks show 2, 1 and then 0, each followed by the
                    // seconds suffix.
                    countTimeView.setText(countdown + "秒");
                    // The tick that brings countdown to 0 stops the timer here and moves on to the
                    // permission check.
                    if (countdown <= 0) {//结束
                        timer.cancel();//停止定时器。
                        timer = null;
                        // Both references are set to null, so the null check in onDestroy skips
                        // cancelling again.
                        timerTask.cancel();
                        timerTask = null;
                            // 检查所需的权限是否都已经允许，若没有允许则申请
                            mPermissionList.clear();
                            for (int i = 0; i<permissions.length; i++) {
                                if (ContextCompat.checkSelfPermission(LaunchActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                                    mPermissionList.add(permissions[i]);
                                }
                            }
                            // For example, if every permission is granted and isWelcome is false,
                            // message 1 is posted and the guide opens.
                            if (mPermissionList.isEmpty()) {
                                //未授予的权限为空，表示所有权限都已获得过了
                                handler.sendEmptyMessage(isWelcome ? 0 : 1);
                            } else {
                                String[] permissionsArr = mPermissionList.toArray(new String[mPermissionList.size()]);
                                // Request code 1. The answer arrives in
                                // onRequestPermissionsResult, which picks the next screen.
                                ActivityCompat.requestPermissions(LaunchActivity.this, permissionsArr, 1);
                            }
                    }
                    break;
            }
        }
    };
    private void handlerAppMark(){
        Map<String,String> map = new HashMap<>();
        // The user field is an empty string when no id is stored yet.
        map.put("source","1");
        map.put("type","0");
        map.put("user",userId);
        map.put("device", PhoneInfoUtils.getInfo(this));
        ServerRequest.requestForMap(this, ServerPath.URL_APP_MARK, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {

            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {

            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash cannot be dismissed during the countdown or the
        // permission step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
