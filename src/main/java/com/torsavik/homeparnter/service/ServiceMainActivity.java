/*
 * Service-center menu: onCreate sets a custom title bar whose back area finishes the activity,
 * reads the user id from the package-named SharedPreferences, creates a Volley queue and wires
 * three entries that open LostMainActivity, FeedBackActivity and ServiceOnlineActivity.
 * requestData sends userId and a start offset through ServerRequest.requestForList. The activity
 * registers with ExitApplication.
 */
package com.torsavik.homeparnter.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceMainActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private Context context;

    private SharedPreferences sharedPreferences;
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_main);
        //添加标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        // MODE_PRIVATE is a static constant of Context read through an instance; this is the same
        // package-named file FeedBackActivity reads, so both see the same stored user id.
        sharedPreferences = getSharedPreferences(getPackageName(),context.MODE_PRIVATE);
        // When no id is stored, the default empty string is kept.
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText(R.string.service_center);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {

    }

    private void initView() {

    }

    private void bindClick() {
        findViewById(R.id.lost_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new LostMainActivity; no intent flags are set, so repeated
                // taps can stack instances.
                Intent intent = new Intent(context, LostMainActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.service_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ServiceOnlineActivity is resolved from this same package, which is why it needs
                // no import.
                Intent intent = new Intent(context, ServiceOnlineActivity.class);
                startActivity(intent);
            }
        });
    }

    private void requestData(final int start) {
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        // start becomes its decimal text through concatenation, e.g. 20 is sent as "20".
        params.put("start", "" + start);
        // requestForList hands the success callback a list of maps rather than a single map.
        ServerRequest.requestForList(context, url, params, requestQueue,
                new ServerRequest.RequestReturnListSuccess() {
                    @Override
                    public void onResultSuccess(List<Map<String, String>> data) {

                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String code, String message) {
                    }
                });
    }
}
