/*
 * Shows a menu for publishing a trip, with four entries that each open a different publishing
 * screen through LoginInterceptor and pass it an empty Bundle. onCreate sets the layout and a
 * custom action-bar title, creates a Volley request queue and registers the activity with
 * ExitApplication. onDestroy stops that queue, so the queue lives only as long as this screen.
 * Tapping the title area closes the activity.
 */
package com.torsavik.homeparnter.publish;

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
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PublishActivity extends AppCompatActivity {

    /**
     * Created in onCreate and stopped in onDestroy. Any request sent through it must be made
     * between those two calls.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the activity itself, so the anonymous listeners can pass it on to LoginInterceptor and
     * ToastUtils.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        ActionBar actionBar = this.getSupportActionBar();
        // The custom view replaces the default title only because DISPLAY_SHOW_CUSTOM is set on
        // the next line.
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued are not processed
        // after the activity is gone.
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText("发布行程");
        // The whole title layout acts as a back button and closes only this activity.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 绑定View
     */
    private void bindView() {

    }

    /**
     * 初始化view
     */
    private void initView() {

    }

    /**
     * 绑定点击事件
     */
    private void bindClick() {
        findViewById(R.id.type1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                // The target screen is named by a fully qualified class name string, so if that
                // class is renamed, the compiler will not catch this reference.
                LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishPassengerActivity", bun);
            }
        });
        findViewById(R.id.type2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                // Of the four entries, this is the only one routed through interceptorCarAuth
                // rather than interceptor.
                LoginInterceptor.interceptorCarAuth(context, "com.torsavik.homeparnter.publish.PublishCarActivity", bun);
            }
        });
        findViewById(R.id.type3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishGoodsActivity", bun);
            }
        });
        findViewById(R.id.type4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishBelongActivity", bun);
            }
        });
    }

    /**
     * 请求数据
     */
    private void requestData() {
        Map<String, String> map = new HashMap<>();
        // The success callback ignores the returned map. On failure, the server's message is shown
        // as a short toast.
        ServerRequest.requestForMap(context, "", map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> maps) {
                //请求结果成功
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String code, String msg) {
                //请求结果失败
                ToastUtils.toastShowShort(context, msg);
            }
        });
    }
}
