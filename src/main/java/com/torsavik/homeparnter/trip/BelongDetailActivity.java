/*
 * Shows the details of one trip, taken from the "tripId" intent extra, and lets the signed-in user
 * act on it. requestData fetches the trip, fills the views and stores the trip's users, phones,
 * price and coordinates in fields. It then picks which action buttons to show by comparing the
 * stored user id with tpUser and tpeUser and checking tpStatus. The order, start, complete and
 * cancel actions read those fields and share the canClick flag, so they only work after a detail
 * load has succeeded. Each action that succeeds reloads the details, except ordering, which opens
 * a result screen and closes this one.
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

public class BelongDetailActivity extends AppCompatActivity {

    /**
     * Created in onCreate and stopped in onDestroy; every detail and action request in this class
     * is queued on it.
     */
    private RequestQueue requestQueue;
    private Context context;
    /**
     * Id of the first entry in tripPublicExpendList, set by requestData and sent by the cancel,
     * start and complete requests; it stays null until a response carries a non-empty list.
     */
    private String tpeId;
    private ImageView userImageView, userPhoneView, driverPhoneView;
    private TextView userNameView, timeView, fromView, toView, siteView, priceView, remarkView, statusView, payView, cancleView, completeView, chatView, orderView, startView, driverNameView;
    private LinearLayout remarkLayout, detailDriverLayout;
    /**
     * isPublish becomes "1" when the stored user id equals tpUser and is sent with the cancel
     * request; the other strings are filled from the detail response and start empty.
     */
    private String isPublish = "0", tpUser = "", tpeUser = "", tpPrice = "", tpUserPhone = "", tpeUserPhone = "";
    /**
     * Addresses and coordinates are kept as the response's strings and passed unchanged to the map
     * screen and the order success screen.
     */
    private String tripId, userId, fromAddress = "", fromCityLat = "", fromCityLng = "", toAddress = "", toCityLat = "", toCityLng = "";
    private TextView titleOptView;
    /**
     * Gate for the four action requests: true only after a successful detail response, and false
     * while an action request is in flight, so repeated taps send nothing until that request fails
     * or a reload succeeds.
     */
    private boolean canClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belong_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        // The user id is read from the app's private preferences and is empty when none is stored;
        // it is compared with tpUser and tpeUser to decide which buttons appear.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        // 获取传值
        tripId = getIntent().getStringExtra("tripId");
        // The views must be bound before bindClick attaches listeners and before the requestData
        // callback writes to them, so this order matters.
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
        // Stops the queue's dispatchers so requests still queued are not processed after the
        // screen is gone.
        requestQueue.stop();
    }

    private void setTitle() {
        TextView textView = (TextView) findViewById(R.id.title_back);
        textView.setText(R.string.trip_detail_passenger);
        // The whole title layout acts as the back button.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This option only gets its click listener in requestData, after a successful detail
        // response.
        titleOptView = (TextView) findViewById(R.id.title_opt);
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
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // tpUserPhone stays empty until the details load.
        userPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tpUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Same as above, but for tpeUserPhone, which comes from the first entry of
        // tripPublicExpendList.
        driverPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tpeUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The order, start, complete and cancel buttons each call a method that checks canClick
        // first.
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTrip();
            }
        });
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrip();
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeTrip();
            }
        });
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleTrip();
            }
        });
    }

    /**
     * Posts tripId to the trip detail endpoint. On success it resets the buttons, fills the views
     * and fields, and shows the buttons allowed for this user and status. On a false "success"
     * flag it disables actions and shows errmsg.
     */
    private void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tripId", tripId);
        ServerRequest.requestForString(context, ServerPath.URL_TRIP_DETAIL, map, requestQueue, new ServerRequest.RequestReturnStringSuccess() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Every button is hidden first, so each reload starts from nothing and
                        // only the role and status branches below show buttons again.
                        canClick = true;
                        orderView.setVisibility(View.GONE);
                        payView.setVisibility(View.GONE);
                        cancleView.setVisibility(View.GONE);
                        completeView.setVisibility(View.GONE);
                        chatView.setVisibility(View.GONE);
                        startView.setVisibility(View.GONE);
                        userNameView.setText(jsonObject.getString("tpUserName"));
                        // tpDate is passed through DateUtils.changeTimeFormatChinese before
                        // display.
                        timeView.setText(DateUtils.changeTimeFormatChinese(jsonObject.getString("tpDate")));
                        statusView.setText(jsonObject.getString("tpStatusName"));
                        fromAddress = jsonObject.getString("tpFrom");
                        fromView.setText(fromAddress);
                        toAddress = jsonObject.getString("tpTo");
                        toView.setText(toAddress);
                        siteView.setText(jsonObject.getString("tpAllSeat"));
                        priceView.setText(jsonObject.getString("tpPrice"));
                        tpPrice = jsonObject.getString("tpPrice");
                        // The remark row is made visible only when tpRemark is non-empty according
                        // to StringUtils.isEmpty.
                        if (!StringUtils.isEmpty(jsonObject.getString("tpRemark"))) {
                            remarkLayout.setVisibility(View.VISIBLE);
                            remarkView.setText(jsonObject.getString("tpRemark"));
                        }
                        fromCityLat = jsonObject.getString("tpFromLat");
                        fromCityLng = jsonObject.getString("tpFromLng");
                        toCityLat = jsonObject.getString("tpToLat");
                        toCityLng = jsonObject.getString("tpToLng");
                        // The listener reads the fields when it is clicked, so a later reload's
                        // addresses and coordinates are used.
                        titleOptView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //地图定位方法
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
                        tpUserPhone = jsonObject.getString("tpUserPhone");
                        tpUser = jsonObject.getString("tpUser");
                        String driverName = "";
                        // Only the first element of the list is read. If the key is missing or the
                        // list is empty, driverName stays empty and tpeUser, tpeId and
                        // tpeUserPhone keep their previous values.
                        if (jsonObject.has("tripPublicExpendList")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("tripPublicExpendList");
                            if (jsonArray.length() > 0) {
                                JSONObject itemObject = jsonArray.getJSONObject(0);
                                driverName = itemObject.getString("tpeUserName");
                                tpeUser = itemObject.getString("tpeUser");
                                tpeId = itemObject.getString("tpeId");
                                tpeUserPhone = itemObject.getString("tpeUserPhone");
                            }
                        }
                        // tpStatus is compared as a string code. Status "2", "3" or "4" shows the
                        // driver row; any other code hides it.
                        String status = jsonObject.getString("tpStatus");
                        if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
                            detailDriverLayout.setVisibility(View.VISIBLE);
                            // Inside this branch the status is "2", "3" or "4", so
                            // "23".contains(status) is true only for "2" and "3". For example,
                            // status "4" shows the driver row but neither phone icon. The
                            // publisher sees the driver's phone, and the tpeUser sees the
                            // publisher's phone.
                            if (userId.equals(tpUser) && "23".contains(status) && !StringUtils.isEmpty(tpeUserPhone)) {
                                driverPhoneView.setVisibility(View.VISIBLE);
                            } else {
                                driverPhoneView.setVisibility(View.GONE);
                            }
                            if (userId.equals(tpeUser) && "23".contains(status) && !StringUtils.isEmpty(tpUserPhone)) {
                                userPhoneView.setVisibility(View.VISIBLE);
                            } else {
                                userPhoneView.setVisibility(View.GONE);
                            }
                        } else {
                            detailDriverLayout.setVisibility(View.GONE);
                        }
                        driverNameView.setText(driverName);
                        // When the user is tpUser: "0" shows pay and cancel, "1" and "2" show
                        // cancel, and "3" shows complete. When the user is tpeUser: "1" shows
                        // order, "2" shows start and cancel, and "3" shows complete. Anyone else
                        // sees order only at "1". Any other status shows no action button.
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
                        // A response with success false leaves actions disabled until a later load
                        // succeeds.
                        canClick = false;
                        ToastUtils.toastShowShort(context, jsonObject.getString("errmsg"));
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON ends up here; views and fields set before
                    // the failing key keep their new values.
                    e.printStackTrace();
                    ToastUtils.toastShowShort(context, context.getString(R.string.fail_json));
                }
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String failcode, String failString) {
                ToastUtils.toastShowShort(context, failString);

            }
        });
    }

    /**
     * Orders the trip with the seat count taken from siteView, which shows tpAllSeat. On success
     * it opens OrderSuccessActivity with type "4", the coordinates and a total price, then
     * finishes this screen.
     */
    private void orderTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("tripId", tripId);
            map.put("userId", userId);
            map.put("seat", siteView.getText().toString());
            ServerRequest.requestForMap(context, ServerPath.URL_BELONG_TRIP_ORDER, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> result) {
                    Intent intent = new Intent(context, OrderSuccessActivity.class);
                    intent.putExtra("type", "4");
                    intent.putExtra("fromCityLat", fromCityLat);
                    intent.putExtra("fromCityLng", fromCityLng);
                    intent.putExtra("toCityLat", toCityLat);
                    intent.putExtra("toCityLng", toCityLng);
                    // The total is the displayed price times the displayed seat count; for
                    // example, price "25" and seats "3" give 75.0, which is formatted as "75.00".
                    double price = Double.parseDouble(priceView.getText().toString()) * Double.parseDouble(siteView.getText().toString());
                    intent.putExtra("price", String.format("%.2f", price));
                    startActivity(intent);
                    finish();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String failcode, String failString) {
                    // Clicks are re-enabled on failure. Failure code "0019" also triggers a detail
                    // reload before the toast.
                    canClick = true;
                    if (failcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context, failString);
                }
            });
        }
    }

    /**
     * Sends tripId, tpeId, the user id and isPublish, which is "1" when the user is the publisher
     * and "0" otherwise. A successful cancel reloads the details, and that reload sets canClick
     * back to true.
     */
    private void cancleTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("tripId", tripId);
            map.put("tpeId", tpeId);
            map.put("isPublish", isPublish);
            map.put("userId", userId);
            ServerRequest.requestForMap(context, ServerPath.URL_BELONG_TRIP_CANCLE, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> result) {
                    requestData();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String failcode, String failString) {
                    canClick = true;
                    if (failcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context, failString);
                }
            });
        }
    }

    /**
     * Sends only tripId and tpeId; success reloads the details so the buttons follow the new
     * status.
     */
    private void startTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("tripId", tripId);
            map.put("tpeId", tpeId);
            ServerRequest.requestForMap(context, ServerPath.URL_BELONG_TRIP_START, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> result) {
                    requestData();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String failcode, String failString) {
                    canClick = true;
                    if (failcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context, failString);
                }
            });
        }
    }

    /**
     * Always sends tpUser as userId and tpeUser as carUserId, whichever of them tapped. The price
     * sent is the raw tpPrice string from the detail response, not multiplied by seats.
     */
    private void completeTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> map = new HashMap<String, String>();
            map.put("tripId", tripId);
            map.put("tpeId", tpeId);
            map.put("userId", tpUser);
            map.put("carUserId", tpeUser);
            map.put("price", tpPrice);
            ServerRequest.requestForMap(context, ServerPath.URL_BELONG_TRIP_COMPLETE, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> result) {
                    requestData();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String failcode, String failString) {
                    // Same failure handling as the other actions: clicks are re-enabled, code
                    // "0019" reloads the details, and the message is shown.
                    canClick = true;
                    if (failcode.equals("0019")) {
                        requestData();
                    }
                    ToastUtils.toastShowShort(context, failString);
                }
            });
        }
    }
}
