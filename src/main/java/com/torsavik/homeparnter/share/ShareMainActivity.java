/*
 * Shows a share page in a WebView and lets the user send a link to that same page to WeChat chat,
 * WeChat Moments or QQ. onCreate registers the WeChat API and creates the QQ instance before any
 * click handlers are wired, so both are ready when a button fires. The two WeChat handlers build
 * the same webpage message with a launcher-icon thumbnail and differ only in the target scene. QQ
 * results come back through onActivityResult, which hands them to the shared listener that shows a
 * toast for cancel, success or failure.
 */
package com.torsavik.homeparnter.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ImageUtils;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * @description 分享
 */
public class ShareMainActivity extends AppCompatActivity {
	
	private Context context;
	
	private WebView webview;
	
	private IWXAPI iwxapi;
	private Tencent mTencent;
	
	/**
	 * Shared by shareToQQ and onActivityResult so every QQ outcome ends up in one place; each
	 * callback only shows a short toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			ToastUtils.toastShowShort(ShareMainActivity.this, "分享取消");
		}
		
		@Override
		public void onComplete(Object response) {
			ToastUtils.toastShowShort(ShareMainActivity.this, "分享成功");
		}
		
		@Override
		public void onError(UiError e) {
			ToastUtils.toastShowShort(ShareMainActivity.this, "分享失败");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_main);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_back);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		context = this;
		
		// The false argument turns off signature checking, and registerApp runs here so later
		// sendReq calls go out under this app id.
		iwxapi = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, false);
		iwxapi.registerApp(Constants.WX_APP_ID);
		
		// Created once per activity; both the QQ click handler and onActivityResult depend on this
		// instance.
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID, this);
		
		// Order matters here: bindView must set webview before initView reads its settings, or
		// initView throws a NullPointerException.
		setTitle();
		bindView();
		initView();
		bindClick();
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	private void setTitle() {
		((TextView) findViewById(R.id.title_back)).setText(R.string.share);
		// Tapping anywhere in the custom title bar closes this page.
		findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void bindView() {
		webview = (WebView) findViewById(R.id.webview);
	}
	
	private void initView() {
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		// LOAD_NO_CACHE makes each visit fetch the share page from the network rather than from
		// the cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.loadUrl(ServerPath.SHARE_URL);
	}
	
	private void bindClick() {
		findViewById(R.id.invite_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject wxWebpageObject = new WXWebpageObject();
				wxWebpageObject.webpageUrl = ServerPath.SHARE_URL;
				
				WXMediaMessage wxMediaMessage = new WXMediaMessage();
				wxMediaMessage.title = "同乡客-顺风车出行";
				wxMediaMessage.mediaObject = wxWebpageObject;
				wxMediaMessage.description = "免费发布、免费接单";
				// The launcher icon is decoded again on each click and converted to bytes for the
				// message thumbnail.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				wxMediaMessage.thumbData = ImageUtils.Bitmap2Bytes(bmp);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = wxMediaMessage;
				// WXSceneSession sends the link to a single chat; the Moments handler below is the
				// same except that it uses WXSceneTimeline.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				iwxapi.sendReq(req);
			}
		});
		
		findViewById(R.id.invite_pyq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject wxWebpageObject = new WXWebpageObject();
				wxWebpageObject.webpageUrl = ServerPath.SHARE_URL;
				
				WXMediaMessage wxMediaMessage = new WXMediaMessage();
				wxMediaMessage.title = "同乡客-顺风车出行";
				wxMediaMessage.mediaObject = wxWebpageObject;
				wxMediaMessage.description = "免费发布、免费接单";
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
				wxMediaMessage.thumbData = ImageUtils.Bitmap2Bytes(bmp);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = wxMediaMessage;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				iwxapi.sendReq(req);
			}
		});
		
		findViewById(R.id.invite_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bundle params = new Bundle();
				// 分享的标题
				params.putString("title", "同乡客-顺风车出行");
				// 这条分享消息被好友点击后的跳转URL
				params.putString("targetUrl", ServerPath.SHARE_URL);
				// 分享的消息摘要
				params.putString("summary", "免费发布、免费接单");
				// 应用名称
				params.putString("appName", "同乡客");
				// 分享的图片URL
				params.putString("imageUrl", "http://www.rideshare.example/images/img/logo.png");
				// The outcome reaches qqShareListener, either directly or through
				// onActivityResult.
				mTencent.shareToQQ(ShareMainActivity.this, params, qqShareListener);
			}
		});
		
		findViewById(R.id.invite_sina).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// Passes the result of the QQ activity to the SDK so it can call qqShareListener with
			// cancel, complete or error.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
	}
	
}
