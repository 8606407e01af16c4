/*
 * Account-and-security menu: a back-title bar plus five rows, each starting another screen with a
 * plain Intent (password change, phone change, real-name check, driver check and account
 * cancellation). No login check happens here; the settings screen routes through LoginInterceptor
 * before this screen opens. The Volley queue is created and the screen is registered with
 * ExitApplication like its siblings.
 */
package com.torsavik.homeparnter.setting;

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
import com.torsavik.homeparnter.driver.DriverAuthActivity;
import com.torsavik.homeparnter.utils.ExitApplication;

/**
 * 账户与安全
 */

public class UserSafeActivity extends AppCompatActivity{
	private Context context;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_safe);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_back);
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		// Created in the same onCreate sequence as the other settings screens; no request in this
		// class uses it.
		requestQueue = Volley.newRequestQueue(this);
		context = this;
		setTitle();
		bindView();
		initView();
		bindClick();
		// Registering here lets the sign-out handler in SettingActivity empty the registry with
		// removeAllActivity, this screen included.
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 设置标题
	 */
	private void setTitle() {
		TextView titleView = (TextView) findViewById(R.id.title_back);
		titleView.setText(R.string.user_safe);
		findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回上个Activity
				finish();
			}
		});
	}

	/**
	 * 设置控件
	 */
	private void bindView(){

	}

	/**
	 * 设置数据
	 */
	private void initView(){

	}

	/**
	 * 绑定点击事件
	 */
	private void bindClick(){
		// Each row's listener only starts the target screen, so this menu stays on the back stack
		// beneath it.
		findViewById(R.id.pwd_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改密码
				Intent intent = new Intent(context,PwdChangeActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改手机号
				Intent intent = new Intent(context,PhoneChangeActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//实名认证
				Intent intent = new Intent(context,RealAuthActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.driver_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//车主认证
				Intent intent = new Intent(context,DriverAuthActivity.class);
				startActivity(intent);
			}
		});
		// The cancellation row opens UserDestoryActivity, whose request helper shows the server
		// error message on failure.
		findViewById(R.id.user_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//注销账户
				Intent intent = new Intent(context,UserDestoryActivity.class);
				startActivity(intent);
			}
		});
	}
}
