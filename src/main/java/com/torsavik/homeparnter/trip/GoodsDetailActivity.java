/*
 * Shows one goods trip loaded from the server by the "tripId" extra, and offers order, cancel,
 * start and complete actions that depend on the viewer's role and the trip's status code. onCreate
 * finds the views, attaches listeners and then calls requestData. A successful requestData fills
 * the display, fills the role, phone, price and coordinate fields, re-enables canClick and decides
 * which action buttons show. Each action reads those fields, so it only does useful work after a
 * successful load. Each action clears canClick before sending and restores it on failure, and
 * after a cancel, start or complete it calls requestData again to redraw.
 */
package com.torsavik.homeparnter.trip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.MapLocationActivity;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailActivity extends AppCompatActivity {

    /**
     * Volley queue created in onCreate and shared by the detail load and all four actions;
     * onDestroy stops it so queued requests are no longer dispatched after the screen closes.
     */
    private RequestQueue requestQueue;
    private Context context;

    private TextView titleOptView;
    private ImageView userImageView;
    private ImageView userPhoneView;
    private TextView userNameView;
    private ImageView driverPhoneView;
    private LinearLayout detailDriverLayout;
    private TextView driverNameView;
    private TextView timeView;
    private TextView fromView;
    private TextView toView;
    private TextView goodsView;
    private TextView priceView;
    private TextView peopleView;
    private TextView peoplePhoneView;
    private TextView remarkView;
    private LinearLayout remarkLayout;
    private TextView statusView;

    /**
     * Id of the trip to show, taken from the launching intent and sent with every request made
     * here.
     */
    private String tripId;
    /**
     * Id of the first entry in the trip's tripPublicExpendList; it stays null until a load returns
     * a non-empty list, and cancel, start and complete send it as tpeId.
     */
    private String tpeId;
    /**
     * Current user's id, read from this app's private preferences, or an empty string when none is
     * stored; it is compared with tpUser and tpeUser to pick the viewer's role.
     */
    private String userId;
    /**
     * Sent as isPublish on cancel; requestData sets it to "1" when the viewer is the publisher
     * (tpUser), and otherwise it keeps this "0".
     */
    private String isPublish="0";
    /**
     * Role ids and phone numbers filled by requestData: tp* is the publisher and tpe* is the user
     * in the first expend entry; the two dial icons read the phone numbers when tapped.
     */
    private String tpUser="";
    private String tpUserPhone="";
    private String tpeUser="";
    private String tpeUserPhone="";
    private String tpPrice="";
    private String fromAddress="";
    private String fromCityLat="";
    private String fromCityLng="";
    private String toAddress="";
    private String toCityLat="";
    private String toCityLng="";

    private TextView orderView;
    private TextView payView;
    private TextView cancleView;
    private TextView completeView;
    private TextView chatView;
    private TextView startView;


    /**
     * Gate for the action buttons: it is false until a detail load succeeds and is cleared while
     * an action request is pending, so repeated taps send only one request.
     */
    private boolean canClick=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Created before requestData at the end of onCreate, which passes it to ServerRequest.
        requestQueue = Volley.newRequestQueue(this);
        context=this;

        SharedPreferences sharedPreferences=getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId=sharedPreferences.getString(LocalInfo.USER_ID,"");

        // bindView must run before bindClick, which attaches listeners to the views it finds, and
        // requestData runs last because its callback writes to those views.
        tripId=getIntent().getStringExtra("tripId");

        setTitle();
        bindView();
        initView();
        bindClick();
        requestData();

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch so that no further queued requests are sent for this screen.
        requestQueue.stop();
    }

    private void setTitle() {
        TextView titleTextView=(TextView) findViewById(R.id.title_back);
        titleTextView.setText(R.string.trip_detail_goods);

        View titleView=findViewById(R.id.title_layout);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title's option view only gets its map-opening listener in a successful requestData,
        // so tapping it before the first load does nothing here.
        titleOptView=(TextView)findViewById(R.id.title_opt);
        titleOptView.setText(R.string.map_location);

    }

    private void bindView(){
        userImageView=(ImageView)findViewById(R.id.detail_userimage);
        userPhoneView=(ImageView) findViewById(R.id.detail_userphone);
        userNameView=(TextView)findViewById(R.id.detail_username);
        timeView=(TextView)findViewById(R.id.detail_time);
        fromView=(TextView)findViewById(R.id.detail_from_address);
        toView=(TextView)findViewById(R.id.detail_to_address);
        goodsView=(TextView)findViewById(R.id.detail_goods);
        priceView=(TextView)findViewById(R.id.detail_price);
        peopleView=(TextView)findViewById(R.id.detail_people);
        peoplePhoneView=(TextView)findViewById(R.id.detail_people_phone);
        remarkView=(TextView)findViewById(R.id.detail_remark);
        remarkLayout=(LinearLayout)findViewById(R.id.detail_remark_layout);
        statusView=(TextView)findViewById(R.id.detail_status);

        detailDriverLayout=(LinearLayout)findViewById(R.id.detail_driver_layout);
        driverNameView=(TextView)findViewById(R.id.detail_driver_name);
        driverPhoneView=(ImageView)findViewById(R.id.detail_driver_phone);

        orderView=(TextView)findViewById(R.id.detail_order);
        payView=(TextView)findViewById(R.id.detail_pay);
        cancleView=(TextView)findViewById(R.id.detail_cancle);
        completeView=(TextView)findViewById(R.id.detail_complete);
        chatView=(TextView)findViewById(R.id.detail_chat);
        startView=(TextView)findViewById(R.id.detail_start);
    }

    private void initView() {

    }



    private void bindClick(){
        // Both dial icons open the dialer with a tel: URI built from the phone field at tap time;
        // ACTION_DIAL only pre-fills the number, and the user still places the call.
        userPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + tpUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        driverPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + tpeUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

            }
        });

        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderTrip();
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTrip();
            }
        });

        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeTrip();
            }
        });

        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancleTrip();
            }
        });
    }


    /**
     * Posts tripId to the detail endpoint and redraws the screen from the JSON reply; it runs on
     * create and again after cancel, start and complete, or after an action fails with code
     * "0019".
     */
    private void requestData(){
        Map<String, String> myParam = new HashMap<String, String>();
        myParam.put("tripId",tripId);

        ServerRequest.requestForString(context, ServerPath.URL_TRIP_DETAIL, myParam, requestQueue, new ServerRequest.RequestReturnStringSuccess() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject resultObject=new JSONObject(result);

                    // The reply is expected to hold a boolean "success"; a missing key or bad JSON
                    // throws into the catch below and shows the parse-failure toast.
                    if(resultObject.getBoolean("success")){
                        canClick = true;
                        // All six action buttons are hidden first, so a reload after an action
                        // only shows those that fit the new status and role.
                        orderView.setVisibility(View.GONE);
                        payView.setVisibility(View.GONE);
                        cancleView.setVisibility(View.GONE);
                        completeView.setVisibility(View.GONE);
                        chatView.setVisibility(View.GONE);
                        startView.setVisibility(View.GONE);

                        userNameView.setText(resultObject.getString("tpUserName"));
                        timeView.setText(DateUtils.changeTimeFormatChinese(resultObject.getString("tpDate")));
                        statusView.setText(resultObject.getString("tpStatusName"));
                        fromAddress=resultObject.getString("tpFrom");
                        fromView.setText(fromAddress);
                        toAddress=resultObject.getString("tpTo");
                        toView.setText(toAddress);
                        goodsView.setText(resultObject.getString("tpGoods"));
                        // The price is kept as the server's raw string, because completeTrip sends
                        // tpPrice as it is and orderTrip reads it back from priceView.
                        tpPrice=resultObject.getString("tpPrice");
                        priceView.setText(tpPrice);
                        peopleView.setText(resultObject.getString("tpReveiver"));
                        peoplePhoneView.setText(resultObject.getString("tpRevePhone"));

                        // The remark row is made visible only when tpRemark is non-empty.
                        if (!StringUtils.isEmpty(resultObject.getString("tpRemark"))) {
                            remarkLayout.setVisibility(View.VISIBLE);
                            remarkView.setText(resultObject.getString("tpRemark"));
                        }

                        // Coordinates are kept as strings and passed to the map and order-success
                        // screens without parsing.
                        fromCityLat=resultObject.getString("tpFromLat");
                        fromCityLng=resultObject.getString("tpFromLng");
                        toCityLat=resultObject.getString("tpToLat");
                        toCityLng=resultObject.getString("tpToLng");

                        // The listener reads the address and coordinate fields when tapped, so
                        // after a reload it uses the latest values.
                        titleOptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(context,MapLocationActivity.class);
                                intent.putExtra("type","1");
                                intent.putExtra("fromAddress",fromAddress);
                                intent.putExtra("fromCityLat",fromCityLat);
                                intent.putExtra("fromCityLng",fromCityLng);
                                intent.putExtra("toAddress",toAddress);
                                intent.putExtra("toCityLat",toCityLat);
                                intent.putExtra("toCityLng",toCityLng);

                                startActivity(intent);
                            }
                        });

                        // Only the first element of tripPublicExpendList is used; if the key is
                        // absent or the list is empty, the driver name stays "" and tpeUser and
                        // tpeUserPhone keep earlier values.
                        tpUserPhone=resultObject.getString("tpUserPhone");
                        tpUser=resultObject.getString("tpUser");
                        String driver = "";
                        if (resultObject.has("tripPublicExpendList")) {

                            JSONArray expendJson = resultObject.optJSONArray("tripPublicExpendList");

                            if (expendJson.length() > 0) {
                                JSONObject json = expendJson.getJSONObject(0);
                                driver = json.getString("tpeUserName");
                                tpeUser = json.getString("tpeUser");
                                tpeId=json.getString("tpeId");
                                tpeUserPhone=json.getString("tpeUserPhone");
                            }

                        }

                        // Statuses "2", "3" and "4" show the driver section; for example, with
                        // status "3" and the viewer as tpUser, the driver's phone icon is shown,
                        // but with status "4" both phone icons are hidden because
                        // "23".contains("4") is false.
                        String status = resultObject.getString("tpStatus");
                        if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
                            detailDriverLayout.setVisibility(View.VISIBLE);

                            // Each phone icon is shown only to the other party: the publisher sees
                            // the driver's number and the driver sees the publisher's, and only
                            // while the status is "2" or "3".
                            if (userId.equals(tpUser) && "23".contains(status)) {
                                driverPhoneView.setVisibility(View.VISIBLE);
                            } else {
                                driverPhoneView.setVisibility(View.GONE);
                            }
                            if (userId.equals(tpeUser) && "23".contains(status)) {
                                userPhoneView.setVisibility(View.VISIBLE);
                            } else {
                                userPhoneView.setVisibility(View.GONE);
                            }
                        } else {
                            detailDriverLayout.setVisibility(View.GONE);
                        }

                        // The publisher check comes first, so if userId matched both tpUser and
                        // tpeUser only the publisher's buttons would appear.
                        driverNameView.setText(driver);
                        // As publisher: pay and cancel for "0", cancel for "1" and "2", complete
                        // for "3", and no button for "4" or any other code.
                        if(userId.equals(tpUser)){
                            isPublish="1";
                            if ("0".equals(status)) {
                                payView.setVisibility(View.VISIBLE);
                                cancleView.setVisibility(View.VISIBLE);
                            } else if ("1".equals(status)) {
                                cancleView.setVisibility(View.VISIBLE);
                            } else if("2".equals(status)){
                                cancleView.setVisibility(View.VISIBLE);
                            }else if ("3".equals(status)) {
                                completeView.setVisibility(View.VISIBLE);
                            }
                        }else if(userId.equals(tpeUser)){
                            // As the user in the expend entry: order for "1", start and cancel for
                            // "2", complete for "3".
                            if ("1".equals(status)) {
                                orderView.setVisibility(View.VISIBLE);
                            }else if("2".equals(status)){
                                startView.setVisibility(View.VISIBLE);
                                cancleView.setVisibility(View.VISIBLE);
                            } else if ("3".equals(status)) {
                                completeView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // Any other viewer can only order, and only while the status is "1".
                            if ("1".equals(status)) {
                                orderView.setVisibility(View.VISIBLE);
                            }
                        }
                    }else{
                        // A reply with success false leaves canClick false, so every action stays
                        // disabled until a later load succeeds.
                        canClick = false;
                        ToastUtils.toastShowShort(context, resultObject.getString("errmsg"));
                    }
                }catch (Exception e){
                    // A parse failure also leaves canClick as it was; the detail may be only
                    // partly filled because fields are set one by one before the failing key.
                    e.printStackTrace();
                    ToastUtils.toastShowShort(context, context.getString(R.string.fail_json));
                }
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errorMsg) {
                // A transport or server failure only shows the message; canClick and the visible
                // buttons are left unchanged.
                ToastUtils.toastShowShort(context,errorMsg);
            }
        });
    }

    /**
     * Orders the trip for the current user and, on success, opens OrderSuccessActivity with type
     * "3" and finishes this screen instead of reloading.
     */
    private void orderTrip(){
        if(canClick){
            canClick=false;
            Map<String, String> myParam = new HashMap<String, String>();
            myParam.put("tripId",tripId);
            myParam.put("userId",userId);

            ServerRequest.requestForMap(context, ServerPath.URL_GOODS_TRIP_ORDER, myParam, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> myMap) {
                    Intent intent=new Intent(context,OrderSuccessActivity.class);
                    intent.putExtra("type","3");
                    intent.putExtra("fromCityLat",fromCityLat);
                    intent.putExtra("fromCityLng",fromCityLng);
                    intent.putExtra("toCityLat",toCityLat);
                    intent.putExtra("toCityLng",toCityLng);
                    // The price is read back from the displayed text and formatted to two
                    // decimals, so "12.5" becomes "12.50" and "30" becomes "30.00".
                    double price=Double.parseDouble(priceView.getText().toString());
                    intent.putExtra("price", String.format("%.2f",price));
                    startActivity(intent);
                    finish();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String errcode, String errorMsg) {
                    // Every action's failure handler re-enables clicks; the code "0019" also
                    // starts a new requestData, while the toast shows straight away without
                    // waiting for the reload.
                    canClick=true;
                    if (errcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context,errorMsg);
                }
            });
        }
    }

    /**
     * Cancels on behalf of the current user, sending isPublish so the server gets the role from
     * the last load; tpeId may be null if no expend entry has been loaded.
     */
    private void  cancleTrip(){
        if(canClick){
            canClick=false;
            Map<String, String> myParam = new HashMap<String, String>();
            myParam.put("tripId",tripId);
            myParam.put("tpeId",tpeId);
            myParam.put("isPublish",isPublish);
            myParam.put("userId",userId);

            ServerRequest.requestForMap(context, ServerPath.URL_GOODS_TRIP_CANCLE, myParam, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> myMap) {
                    // canClick stays false until the reload succeeds, so the buttons do nothing
                    // during the gap.
                    requestData();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String errcode, String errorMsg) {
                    canClick=true;
                    if (errcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context,errorMsg);
                }
            });
        }
    }

    /**
     * Sends only tripId and tpeId, with no user id, and then reloads so that the start button is
     * replaced by what the new status allows.
     */
    private void startTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> myParam = new HashMap<String, String>();
            myParam.put("tripId", tripId);
            myParam.put("tpeId", tpeId);

            ServerRequest.requestForMap(context, ServerPath.URL_GOODS_TRIP_START, myParam, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> myMap) {
                    requestData();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String errcode, String errorMsg) {
                    canClick = true;
                    if (errcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context, errorMsg);
                }
            });
        }
    }

    /**
     * Completing sends both parties' ids and the stored price; this button shows for status "3" to
     * either role.
     */
    private void completeTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> myParam = new HashMap<String, String>();
            myParam.put("tripId", tripId);
            myParam.put("tpeId", tpeId);
            // userId is always the publisher from the last load, not necessarily the current
            // viewer, and carUserId is the user from the first expend entry.
            myParam.put("userId", tpUser);
            myParam.put("carUserId", tpeUser);
            // This is the raw server string stored by requestData, not the two-decimal value that
            // orderTrip formats.
            myParam.put("price", tpPrice);

            ServerRequest.requestForMap(context, ServerPath.URL_GOODS_TRIP_COMPLETE, myParam, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> myMap) {
                    requestData();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String errcode, String errorMsg) {
                    canClick = true;
                    if (errcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context, errorMsg);
                }
            });
        }
    }
}
