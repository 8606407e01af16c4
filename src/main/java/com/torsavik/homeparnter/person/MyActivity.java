/*
 * Shows nine summary counts fetched once from the report-count endpoint. onCreate sets the title,
 * binds the nine TextViews and registers with ExitApplication before it calls requestData, so
 * every view reference is set before a response is handled. The success callback parses the
 * response text as JSON and, when "success" is true, copies nine string fields into the views. A
 * failure shows the server message as a short toast.
 */
package com.torsavik.homeparnter.person;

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
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import org.json.JSONObject;

public class MyActivity extends AppCompatActivity {

    private TextView userView;
    private TextView carView;
    private TextView realAuthView;
    private TextView carAuthView;
    private TextView passengerTripView;
    private TextView carTripView;
    private TextView goodsTripView;
    private TextView feedbackView;
    private TextView appMarkView;

    private Context context;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        // This queue carries the single count request made when the screen is created.
        requestQueue = Volley.newRequestQueue(this);

        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
        requestData();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.count);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView(){
        userView = (TextView) findViewById(R.id.my_users);
        carView = (TextView) findViewById(R.id.my_cars);
        realAuthView = (TextView) findViewById(R.id.my_realauth);
        carAuthView = (TextView) findViewById(R.id.my_carauth);
        passengerTripView = (TextView) findViewById(R.id.my_trips_passenger);
        carTripView = (TextView) findViewById(R.id.my_trips_car);
        goodsTripView = (TextView) findViewById(R.id.my_trips_goods);
        feedbackView = (TextView) findViewById(R.id.my_feedback);
        appMarkView = (TextView) findViewById(R.id.my_appmark);
    }

    private void initView(){

    }

    private void bindClick(){

    }

    private void requestData() {
        // The request sends no parameters. The response arrives as a raw string rather than a
        // parsed map, so it is parsed as JSON here.
        ServerRequest.requestForString(context, ServerPath.URL_REPORT_COUNT,null, requestQueue, new ServerRequest.RequestReturnStringSuccess() {
            @Override
            public void onResultSuccess(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // When "success" is false, nothing is updated and no message is shown, so the
                    // views keep their layout text.
                    if(jsonObject.getBoolean("success")){
                        // Each value is read with getString, so a numeric JSON value is shown as
                        // text, e.g. 12 becomes "12". A missing key throws into the catch below,
                        // which stops the remaining assignments but leaves in place any views
                        // already updated.
                        userView.setText(jsonObject.getString("user"));
                        carView.setText(jsonObject.getString("car"));
                        realAuthView.setText(jsonObject.getString("idcard"));
                        carAuthView.setText(jsonObject.getString("driverIdcard"));
                        passengerTripView.setText(jsonObject.getString("ptrip"));
                        carTripView.setText(jsonObject.getString("ctrip"));
                        goodsTripView.setText(jsonObject.getString("gtrip"));
                        feedbackView.setText(jsonObject.getString("feedback"));
                        appMarkView.setText(jsonObject.getString("appMarkCount"));
                    }
                }catch (Exception exe){

                }
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String msgCode, String msgInfo) {
                ToastUtils.toastShowShort(context,msgInfo);
            }
        });
    }
}
