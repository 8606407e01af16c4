/*
 * Account-cancellation screen: it sets its layout and the back-title bar, and registers with
 * ExitApplication like the other settings screens. bindView, initView and bindClick have empty
 * bodies. requestData sends an empty parameter map through ServerRequest, ignores a successful
 * reply, and shows the server's error message as a toast on failure.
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

/**
 * 注销账户界面
 */

public class UserDestoryActivity extends AppCompatActivity{
	private Context context;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_destory);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_back);
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		context = this;
		requestQueue = Volley.newRequestQueue(this);
		// Same setup order as the other settings screens, so later steps can use views and
		// listeners set up earlier.
		setTitle();
		bindView();
		initView();
		bindClick();
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 设置标题
	 */
	private void setTitle() {
		TextView titleView = (TextView) findViewById(R.id.title_back);
		titleView.setText(R.string.user_destory);
		// Tapping the custom title bar finishes this screen and returns to the account-safety menu
		// that opened it.
		findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回上个Activity
				finish();
			}
		});
	}

	/**
	 * 绑定控件
	 */
	private void bindView(){

	}

	/**
	 * 初始化控件
	 */
	private void initView(){

	}

	/**
	 * 绑定事件
	 */
	private void bindClick(){

	}

	/**
	 * 请求服务器数据
	 */
	private void requestData(){
		// The request takes its URL and parameters from these locals, so both must be filled
		// before a real call.
		String url = "";
		Map<String,String> map = new HashMap<>();
		ServerRequest.requestForMap(context, url, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
			@Override
			public void onResultSuccess(Map<String, String> resultMap) {

			}
		}, new ServerRequest.RequestReturnFail() {
			@Override
			public void onResultFail(String errcode, String errmsg) {
				// On failure the server's errmsg is shown to the user unchanged.
				ToastUtils.toastShowShort(context,errmsg);
			}
		});
	}
}
