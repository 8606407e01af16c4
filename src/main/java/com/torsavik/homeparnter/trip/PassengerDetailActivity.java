/*
 * Shows one trip fetched from the server by the trip id passed in the launching intent, then
 * chooses which action buttons to show from the trip's status and from the current user's role:
 * the publisher, the user in the trip's first expend entry, or anyone else. requestData fills the
 * views and the shared fields (ids, phones, coordinates, total price) that the order, cancel,
 * start and complete actions later send back to the server. The canClick flag links them: it turns
 * on only after a successful load, turns off while an action request is in flight, and is restored
 * on failure. Cancel, start and complete reload the details on success, while a successful order
 * opens a confirmation screen and closes this one.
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
import android.view.View.OnClickListener;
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
import com.torsavik.homeparnter.utils.ServerRequest.RequestReturnFail;
import com.torsavik.homeparnter.utils.ServerRequest.RequestReturnMapSuccess;
import com.torsavik.homeparnter.utils.ServerRequest.RequestReturnStringSuccess;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most string fields start as "" and are filled by requestData, so the click handlers that read
 * them see empty values until the first successful load.
 */
public class PassengerDetailActivity extends AppCompatActivity {
    private TextView titleOptView;
    private ImageView userImageView;
    private ImageView userPhoneView;
    private TextView userNameView;
    private TextView timeView;
    private TextView fromView;
    private TextView toView;
    private TextView siteView;
    private TextView priceView;
    private TextView remarkView;
    private LinearLayout remarkLayout;
    private TextView statusView;
    private LinearLayout detailDriverLayout;
    private TextView driverNameView;
    private ImageView driverPhoneView;
    private TextView orderView;
    private TextView payView;
    private TextView cancleView;
    private TextView completeView;
    private TextView chatView;
    private TextView startView;

    private RequestQueue requestQueue;
    private Context context;
    private String tripId;
    /**
     * Set from the first entry of tripPublicExpendList; it stays null if the response has no such
     * list or the list is empty.
     */
    private String tpeId;
    /**
     * Becomes "1" once the current user is found to be the trip's publisher, and is sent as-is
     * with the cancel request.
     */
    private String isPublish = "0";
    /**
     * tpUser and tpeUser hold the publisher's and the expend entry's user ids; both are compared
     * with userId to pick the role.
     */
    private String tpUser = "";
    private String tpeUser = "";
    /**
     * Price per seat times all seats, formatted to two decimals, and sent only by completeTrip.
     */
    private String tpPrice = "";
    private String tpUserPhone = "";
    private String tpeUserPhone = "";
    private String fromAddress = "";
    /**
     * Coordinates are kept as the server's strings and passed on unchanged to the map and
     * order-success screens.
     */
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String toAddress = "";
    private String toCityLat = "";
    private String toCityLng = "";
    /**
     * Read from the preferences file named after the package, with "" when no user id is stored.
     */
    private String userId;
    /**
     * Guards every server action so that only one action request runs at a time and none runs
     * before details have loaded.
     */
    private boolean canClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Each activity has its own queue, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        SharedPreferences sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        userId = sp.getString(LocalInfo.USER_ID, "");
        tripId = getIntent().getStringExtra("tripId");
        // bindView must run before bindClick and requestData, because both dereference the view
        // fields it assigns.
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
        // Stopping the queue means requests still queued are not dispatched after the screen is
        // gone.
        requestQueue.stop();
    }

    private void setTitle() {
        TextView titleView = (TextView) findViewById(R.id.title_back);
        titleView.setText(R.string.trip_detail_passenger);

        // Tapping anywhere in the custom title bar closes the screen.
        findViewById(R.id.title_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleOptView = (TextView) findViewById(R.id.title_opt);
        // Only the label is set here; the map click listener is attached in requestData after a
        // successful load, so tapping before that does nothing.
        titleOptView.setText(R.string.map_location);
    }

    private void bindView() {
        userImageView = (ImageView) findViewById(R.id.detail_userimage);
        userPhoneView = (ImageView) findViewById(R.id.detail_userphone);
        userNameView = (TextView) findViewById(R.id.detail_username);
        timeView = (TextView) findViewById(R.id.detail_time);
        fromView = (TextView) findViewById(R.id.detail_from_address);
        toView = (TextView) findViewById(R.id.detail_to_address);
        siteView = (TextView) findViewById(R.id.detail_site);
        priceView = (TextView) findViewById(R.id.detail_price);
        remarkView = (TextView) findViewById(R.id.detail_remark);
        remarkLayout = (LinearLayout) findViewById(R.id.detail_remark_layout);
        statusView = (TextView) findViewById(R.id.detail_status);
        detailDriverLayout = (LinearLayout) findViewById(R.id.detail_driver_layout);
        driverNameView = (TextView) findViewById(R.id.detail_driver_name);
        driverPhoneView = (ImageView) findViewById(R.id.detail_driver_phone);
        orderView = (TextView) findViewById(R.id.detail_order);
        payView = (TextView) findViewById(R.id.detail_pay);
        cancleView = (TextView) findViewById(R.id.detail_cancle);
        completeView = (TextView) findViewById(R.id.detail_complete);
        chatView = (TextView) findViewById(R.id.detail_chat);
        startView = (TextView) findViewById(R.id.detail_start);
    }

    private void initView() {


    }

    private void bindClick() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed; the number is whatever the last load stored.
        userPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + tpUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PassengerDetailActivity.this.startActivity(intent);
            }
        });
        // Dials the expend entry's user, whose number comes from the first tripPublicExpendList
        // entry.
        driverPhoneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + tpeUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PassengerDetailActivity.this.startActivity(intent);
            }
        });
        payView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The order, start, complete and cancel buttons each call a method that checks canClick
        // first, so repeated taps send one request.
        orderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                orderTrip();
            }
        });
        chatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        startView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startTrip();
            }
        });
        completeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                completeTrip();
            }
        });
        cancleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancleTrip();
            }
        });
    }

    /**
     * Posts the trip id and rebuilds the whole screen from the JSON reply; the action methods call
     * it again after they succeed, so it must reset any state an earlier load set.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tripId", tripId);
        ServerRequest.requestForString(context,
                ServerPath.URL_TRIP_DETAIL,
                params,
                requestQueue,
                new RequestReturnStringSuccess() {
                    @Override
                    public void onResultSuccess(String str) {
                        try {
                            JSONObject jsonObject = new JSONObject(str);

                            // A reply with success false leaves the views as they were and shows
                            // the server's errmsg.
                            if (jsonObject.getBoolean("success") == true) {
                                canClick = true;
                                // All action buttons are hidden first so that a reload after an
                                // action starts from a blank set, and the role and status checks
                                // below reveal only the ones that apply.
                                orderView.setVisibility(View.GONE);
                                payView.setVisibility(View.GONE);
                                cancleView.setVisibility(View.GONE);
                                completeView.setVisibility(View.GONE);
                                chatView.setVisibility(View.GONE);
                                startView.setVisibility(View.GONE);
                                userNameView.setText(jsonObject.getString("tpUserName"));
                                // The raw tpDate string is reformatted by DateUtils before
                                // display.
                                timeView.setText(DateUtils.changeTimeFormatChinese(jsonObject.getString("tpDate")));
                                statusView.setText(jsonObject.getString("tpStatusName"));
                                fromAddress = jsonObject.getString("tpFrom");
                                fromView.setText(fromAddress);
                                toAddress = jsonObject.getString("tpTo");
                                toView.setText(toAddress);
                                siteView.setText(jsonObject.getString("tpAllSeat"));
                                priceView.setText(jsonObject.getString("tpPrice"));
                                // For tpPrice "12.5" and tpAllSeat "3" this gives 37.5, stored as
                                // "37.50"; a non-numeric value throws and falls to the JSON
                                // failure toast.
                                tpPrice = String.format("%.2f", Double.parseDouble(jsonObject.getString("tpPrice")) * Double.parseDouble(jsonObject.getString("tpAllSeat")));
                                if (!StringUtils.isEmpty(jsonObject.getString("tpRemark"))) {
                                    remarkLayout.setVisibility(View.VISIBLE);
                                    remarkView.setText(jsonObject.getString("tpRemark"));
                                }
                                fromCityLat = jsonObject.getString("tpFromLat");
                                fromCityLng = jsonObject.getString("tpFromLng");
                                toCityLat = jsonObject.getString("tpToLat");
                                toCityLng = jsonObject.getString("tpToLng");
                                // The listener reads the fields at click time, so after a reload
                                // it opens the map with the newest addresses and coordinates.
                                titleOptView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(context, MapLocationActivity.class);
                                        intent.putExtra("type", "1");
                                        intent.putExtra("fromAddress", fromAddress);
                                        intent.putExtra("fromCityLat", fromCityLat);
                                        intent.putExtra("fromCityLng", fromCityLng);
                                        intent.putExtra("toAddress", toAddress);
                                        intent.putExtra("toCityLat", toCityLat);
                                        intent.putExtra("toCityLng", toCityLng);
                                        startActivity(intent);
                                    }
                                });
                                // A non-empty tpRevePhone takes priority over tpUserPhone as the
                                // publisher-side number to dial.
                                if (!StringUtils.isEmpty(jsonObject.getString("tpRevePhone"))) {
                                    tpUserPhone = jsonObject.getString("tpRevePhone");
                                } else {
                                    tpUserPhone = jsonObject.getString("tpUserPhone");
                                }
                                tpUser = jsonObject.getString("tpUser");
                                String tpeUserName = "";
                                // Only the first entry of the list is read, so later entries have
                                // no effect on names, ids or phones.
                                if (jsonObject.has("tripPublicExpendList")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("tripPublicExpendList");
                                    if (jsonArray.length() > 0) {
                                        JSONObject jo = jsonArray.getJSONObject(0);
                                        tpeUserName = jo.getString("tpeUserName");
                                        tpeUser = jo.getString("tpeUser");
                                        tpeId = jo.getString("tpeId");
                                        tpeUserPhone = jo.getString("tpeUserPhone");
                                    }
                                }
                                // Status is compared as a string; the branches below use "0" to
                                // "4".
                                String status = jsonObject.getString("tpStatus");
                                // The section holding the second party's name shows only for
                                // statuses "2", "3" and "4".
                                if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
                                    detailDriverLayout.setVisibility(View.VISIBLE);
                                    // Since status here is one of "2", "3" or "4", the check
                                    // "23".contains(status) passes for "2" and "3" only, so the
                                    // publisher sees the other user's phone in those two states
                                    // but not in "4", and only when that number is not empty.
                                    if (userId.equals(tpUser) && "23".contains(status)
                                            && !StringUtils.isEmpty(tpeUserPhone)) {
                                        driverPhoneView.setVisibility(View.VISIBLE);
                                    } else {
                                        driverPhoneView.setVisibility(View.GONE);
                                    }
                                    // The same rule mirrored: the expend entry's user may call the
                                    // publisher only in statuses "2" and "3".
                                    if (userId.equals(tpeUser) && "23".contains(status)
                                            && !StringUtils.isEmpty(tpUserPhone)) {
                                        userPhoneView.setVisibility(View.VISIBLE);
                                    } else {
                                        userPhoneView.setVisibility(View.GONE);
                                    }
                                } else {
                                    detailDriverLayout.setVisibility(View.GONE);
                                }
                                // Set even when the section is hidden; it is "" when the response
                                // has no expend entry.
                                driverNameView.setText(tpeUserName);
                                // Publisher: status "0" offers pay and cancel, "1" and "2" offer
                                // cancel, "3" offers complete, and no button shows for other
                                // statuses.
                                if (userId.equals(tpUser)) {
                                    isPublish = "1";
                                    if ("0".equals(status)) {
                                        payView.setVisibility(View.VISIBLE);
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("1".equals(status)) {
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("2".equals(status)) {
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("3".equals(status)) {
                                        completeView.setVisibility(View.VISIBLE);
                                    }
                                } else if (userId.equals(tpeUser)) {
                                    if ("1".equals(status)) {
                                        orderView.setVisibility(View.VISIBLE);
                                    } else if ("2".equals(status)) {
                                        startView.setVisibility(View.VISIBLE);
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("3".equals(status)) {
                                        completeView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if ("1".equals(status)) {
                                        orderView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // canClick is switched off, so no action can be sent for a trip
                                // the server refused to return.
                                canClick = false;
                                ToastUtils.toastShowShort(context, jsonObject.getString("errmsg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastShowShort(context, context.getString(R.string.fail_json));
                        }
                    }
                },
                new RequestReturnFail() {
                    @Override
                    public void onResultFail(String code, String msg) {
                        ToastUtils.toastShowShort(context, msg);
                    }
                }
        );
    }

    /**
     * Orders the trip for the current user and, on success, hands the route and total price to
     * OrderSuccessActivity with type "2".
     */
    private void orderTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("tripId", tripId);
            params.put("userId", userId);
            // The seat count is the tpAllSeat text shown on screen, so the order requests every
            // seat the trip lists.
            params.put("seat", siteView.getText().toString());
            ServerRequest.requestForMap(context,
                    ServerPath.URL_PASSENGER_TRIP_ORDER,
                    params,
                    requestQueue,
                    new RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> result) {
                            Intent intent = new Intent(context, OrderSuccessActivity.class);
                            intent.putExtra("type", "2");
                            intent.putExtra("fromCityLat", fromCityLat);
                            intent.putExtra("fromCityLng", fromCityLng);
                            intent.putExtra("toCityLat", toCityLat);
                            intent.putExtra("toCityLng", toCityLng);
                            // Recomputed from the displayed per-seat price and seat count, for
                            // example 12.5 times 3 gives "37.50", matching tpPrice.
                            double price = Double.parseDouble(priceView.getText().toString())
                                    * Double.parseDouble(siteView.getText().toString());
                            intent.putExtra("price", String.format("%.2f", price));
                            startActivity(intent);
                            // Finishing means Back from the success screen does not return to this
                            // now-outdated detail view.
                            finish();
                        }
                    },
                    new RequestReturnFail() {
                        @Override
                        public void onResultFail(String code, String msg) {
                            // Re-enabling lets the user try again; for code "0019" the details are
                            // also reloaded so the buttons reflect the server's current state
                            // before the message appears.
                            canClick = true;
                            if (code.equals("0019")){
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, msg);
                        }
                    }
            );
        }

    }

    /**
     * Cancels on behalf of either party; isPublish tells the server whether the publisher or the
     * expend entry's user is cancelling, and tpeId names that entry.
     */
    private void cancleTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("tripId", tripId);
            params.put("tpeId", tpeId);
            params.put("isPublish", isPublish);
            params.put("userId",userId);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_PASSENGER_TRIP_CANCLE,
                    params,
                    requestQueue,
                    new RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> result) {
                            // The reload sets canClick back to true and shows the buttons for the
                            // new status.
                            requestData();
                        }
                    },
                    new RequestReturnFail() {
                        @Override
                        public void onResultFail(String code, String msg) {
                            canClick = true;
                            if (code.equals("0019")){
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, msg);
                        }
                    }
            );
        }
    }

    /**
     * Sends the trip and expend entry ids to start the trip; the reply body is ignored and the
     * screen is reloaded on success.
     */
    private void startTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("tripId", tripId);
            params.put("tpeId", tpeId);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_PASSENGER_TRIP_START,
                    params,
                    requestQueue,
                    new RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> result) {
                            requestData();
                        }
                    },
                    new RequestReturnFail() {
                        @Override
                        public void onResultFail(String code, String msg) {
                            // Failure handling matches the other actions: allow another tap,
                            // reload on code "0019", then show the message.
                            canClick = true;
                            if (code.equals("0019")){
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, msg);
                        }
                    }
            );
        }
    }

    /**
     * Completes the trip; userId here is the publisher's id from the trip, not the current user's,
     * and carUserId is the expend entry's user.
     */
    private void completeTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> params = new HashMap<String, String>();
            params.put("tripId", tripId);
            params.put("tpeId", tpeId);
            params.put("userId", tpUser);
            params.put("carUserId", tpeUser);
            // The two-decimal total computed in requestData, so it needs a successful load first,
            // which canClick already requires.
            params.put("price", tpPrice);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_PASSENGER_TRIP_COMPLETE,
                    params,
                    requestQueue,
                    new RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> result) {
                            // Reloading shows the new status and its buttons, or none if no button
                            // applies to it.
                            requestData();
                        }
                    },
                    new RequestReturnFail() {
                        @Override
                        public void onResultFail(String code, String msg) {
                            canClick = true;
                            if (code.equals("0019")){
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, msg);
                        }
                    }
            );
        }
    }
}
