/*
 * Shows one shared-car trip, loaded by the "tripId" intent extra, and lets the current user act on
 * it. onCreate wires the views and the passenger list adapter, then requestData fetches the trip,
 * fills the screen, rebuilds passengerList, and picks which action buttons and phone icons to
 * show. That choice compares the stored user id with the trip owner and with the comma-wrapped
 * passenger ids, then checks the trip status. The order, cancel, start and complete actions share
 * the canClick flag: each clears it before sending and restores it on failure. Their success paths
 * reload the details through requestData, except booking, which opens a success screen and
 * finishes this one.
 */
package com.torsavik.homeparnter.trip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.AddressInputActivity;
import com.torsavik.homeparnter.location.MapLocationActivity;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.SeralizableList;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ServerRequest.RequestReturnFail;
import com.torsavik.homeparnter.utils.ServerRequest.RequestReturnMapSuccess;
import com.torsavik.homeparnter.utils.ServerRequest.RequestReturnStringSuccess;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.torsavik.homeparnter.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarDetailActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    private String isPublish = "0";
    private TextView titleOptView;
    /**
     * Reassigned each time the booking dialog opens, so onActivityResult writes the picked pickup
     * address into the most recently built dialog.
     */
    private TextView dialogLocationView;

    /**
     * Backs the adapter and is mutated in place rather than replaced, so the adapter keeps seeing
     * the same list; requestData clears and refills it, and the map button passes it to
     * MapLocationActivity.
     */
    private List<Map<String, String>> passengerList;
    private SimpleAdapter simpleAdapter;
    private String userId, tpeId, tripId;
    private ImageView userImageView, userPhoneView;
    private TextView userNameView, timeView, fromView, toView,
            siteView, priceView, remarkView, statusView;
    private LinearLayout detailPassengerLayout;
    private LinearLayout remarkLayout;
    private ListViewForScrollView passengerListView;
    private TextView orderView, payView, cancleView,
            completeView, chatView, startView;

    /**
     * The call order matters: context and passengerList must exist before initView builds the
     * adapter, bindView must run before initView and bindClick touch the views, and requestData
     * comes last because its callback writes to those views and the adapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 只显示这些
        // Every request in this screen goes through this queue, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(this);

        context = this;
        sharedPreferences = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        // Defaults to an empty id when no user is stored; the value is compared with the trip
        // owner and searched for in the passenger id list in requestData.
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        tripId = getIntent().getStringExtra("tripId");

        passengerList = new ArrayList<>();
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
        // Stops the dispatcher threads of the queue created in onCreate, once the screen is gone.
        requestQueue.stop();
    }

    /**
     * Tapping anywhere on the title layout closes the screen. The option text is labelled for the
     * map, but its click listener is attached only in requestData, after a successful load.
     */
    private void setTitle() {
        ((TextView) this.findViewById(R.id.title_back))
                .setText(R.string.trip_detail_car);
        findViewById(R.id.title_layout).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                });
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
        statusView = (TextView) findViewById(R.id.detail_status);
        detailPassengerLayout = (LinearLayout) findViewById(R.id.detail_passenger_layout);
        passengerListView = (ListViewForScrollView) findViewById(R.id.detail_passenger_listview);
        remarkLayout = (LinearLayout) findViewById(R.id.detail_remark_layout);
        orderView = (TextView) findViewById(R.id.detail_order);
        payView = (TextView) findViewById(R.id.detail_pay);
        cancleView = (TextView) findViewById(R.id.detail_cancle);
        completeView = (TextView) findViewById(R.id.detail_complete);
        chatView = (TextView) findViewById(R.id.detail_chat);
        startView = (TextView) findViewById(R.id.detail_start);
    }

    /**
     * Seats still free: total seats minus seats already taken, worked out in requestData. It is
     * the upper bound of the booking dialog's seat picker. For example, with 4 total and 1 taken
     * it is 3, so the plus button stops at 3.
     */
    private int seatLast = 0;
    /**
     * Read by the adapter's getView; requestData sets it true only when the current user owns the
     * trip and the status is one of 1, 2 or 3, then refreshes the list.
     */
    private boolean isShowPhone = false;

    /**
     * The SimpleAdapter gets empty from/to arrays, so it binds no fields itself; getView fills
     * each row by hand and then hands the prepared convertView to super, which reuses it as is.
     */
    private void initView() {
        simpleAdapter = new SimpleAdapter(context, passengerList,
                R.layout.car_detail_item, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, which is why both branches below set the phone icon's
                // visibility: otherwise a reused row could keep the previous passenger's state.
                if (null == convertView) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.car_detail_item, null);
                }
                TextView nameView = (TextView) convertView
                        .findViewById(R.id.item_name);
                TextView numView = (TextView) convertView
                        .findViewById(R.id.item_num);
                ImageView phoneView = (ImageView) convertView
                        .findViewById(R.id.item_phone);

                Map<String, String> listMap = passengerList.get(position);
                nameView.setText(listMap.get("tpeUserName"));
                // The seat count is followed by a Chinese counter character for people.
                numView.setText(listMap.get("tpeSeat") + "人");
                final String tpeUserPhone = listMap.get("tpeUserPhone");
                if (isShowPhone) {
                    phoneView.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind, so a recycled row always dials the
                    // phone of the passenger it currently shows.
                    phoneView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + tpeUserPhone));
                            // Starts the dialer as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    phoneView.setVisibility(View.GONE);
                }
                // With a non-null convertView and nothing to bind, super returns the same row view
                // filled above.
                return super.getView(position, convertView, parent);
            }
        };
        passengerListView.setAdapter(simpleAdapter);
    }

    private void bindClick() {
        // tpUserPhone is filled by requestData; this icon is shown only to a booked passenger
        // while the status is 1, 2 or 3.
        userPhoneView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tpUserPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        orderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh dialog and listeners are built on each tap, so the seat count restarts
                // from the layout's text every time.
                View dialogView = LayoutInflater.from(context).inflate(
                        R.layout.dialog_site, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setView(dialogView).create();
                alertDialog.setCanceledOnTouchOutside(false);

                final TextView siteChoiseView = (TextView) dialogView
                        .findViewById(R.id.dialog_seat);
                dialogLocationView = (TextView) dialogView
                        .findViewById(R.id.dialog_location);
                // 加
                dialogView.findViewById(R.id.dialog_add).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // The shown count is parsed back from the text view, so the text
                                // view itself holds the picker state.
                                int num = Integer.parseInt(siteChoiseView
                                        .getText().toString());
                                // The count is capped at seatLast. For example, with seatLast 3
                                // and the view showing 3, the tap changes nothing.
                                if (num < seatLast) {
                                    num++;
                                    siteChoiseView.setText("" + num);
                                }
                            }
                        });
                // 减
                dialogView.findViewById(R.id.dialog_sub).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                int num = Integer.parseInt(siteChoiseView
                                        .getText().toString());
                                // The count cannot go below 0.
                                if (num > 0) {
                                    num--;
                                    siteChoiseView.setText("" + num);
                                }
                            }
                        });

                dialogView.findViewById(R.id.set_button).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // An empty or "0" count does nothing and leaves the dialog open;
                                // any other count is handed to orderTrip and the dialog is closed.
                                if (TextUtils.isEmpty(siteChoiseView.getText())
                                        || "0".equals(siteChoiseView.getText()
                                        .toString())) {
                                } else {
                                    orderTrip(siteChoiseView.getText()
                                            .toString());
                                    alertDialog.dismiss();
                                }
                            }
                        });

                dialogView.findViewById(R.id.set_cancle).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                // Pre-fills the pickup point from the saved current location. When none is saved,
                // the order fields keep their previous values: empty at first, or the last address
                // picked.
                String locationAddress = sharedPreferences.getString(
                        LocalInfo.CURRENT_LOCATION_ADDRESS, "");
                if (!StringUtils.isEmpty(locationAddress)) {
                    orderAddress = locationAddress;
                    orderLat = sharedPreferences.getString(
                            LocalInfo.CURRENT_LOCATION_LAT, "");
                    orderLng = sharedPreferences.getString(
                            LocalInfo.CURRENT_LOCATION_LNG, "");
                    dialogLocationView.setText(orderAddress);
                }

                dialogLocationView
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent addressIntent = new Intent(context,
                                        AddressInputActivity.class);
                                addressIntent.putExtra("title", "上车位置");
                                addressIntent.putExtra("type", "3");
                                // Request code 1 is the case onActivityResult handles; the title
                                // extra is a Chinese label for the pickup point, and type "3" goes
                                // to AddressInputActivity as given.
                                startActivityForResult(addressIntent, 1);
                            }
                        });
                alertDialog.show();
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // 开始行程
        startView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startTrip();
            }
        });

        // 完成行程
        completeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                completeTrip();
            }
        });

        // 取消行程
        cancleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancleTrip();
            }
        });
    }

    /**
     * Trip endpoints, copied from the detail response. The map button and orderTrip's success
     * screen read them later.
     */
    private String fromAddress = "", fromCityLat = "", fromCityLng = "";
    private String toAddress = "", toCityLat = "", toCityLng = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        switch (requestCode) {
            case 1:
                orderAddress = data.getStringExtra("address");
                orderLat = data.getStringExtra("lat");
                orderLng = data.getStringExtra("lng");
                dialogLocationView.setText(orderAddress);
                break;
            default:
                break;
        }
    }

    /**
     * False until a detail load succeeds. Each action clears it before its request to block repeat
     * taps, and restores it on failure. On success, requestData sets it again.
     */
    private boolean canClick = false;

    /**
     * Posts the trip id and rebuilds the whole screen from the JSON reply. It runs once from
     * onCreate and again after every successful or 0019-failed action, so it must reset any state
     * it derives.
     */
    private void requestData() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("tripId", tripId);
        ServerRequest.requestForString(context, ServerPath.URL_TRIP_DETAIL,
                parameters, requestQueue,
                new RequestReturnStringSuccess() {
                    public void onResultSuccess(String resultString) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultString);
                            if (jsonObject.getBoolean("success")) {
                                canClick = true;
                                // All action buttons are hidden first so the status branches below
                                // only switch on what applies; without this, buttons from an
                                // earlier load would stay visible after an action.
                                orderView.setVisibility(View.GONE);
                                payView.setVisibility(View.GONE);
                                cancleView.setVisibility(View.GONE);
                                completeView.setVisibility(View.GONE);
                                chatView.setVisibility(View.GONE);
                                startView.setVisibility(View.GONE);
                                userNameView.setText(jsonObject
                                        .getString("tpUserName"));
                                timeView.setText(DateUtils
                                        .changeTimeFormatChinese(jsonObject
                                                .getString("tpDate")));
                                statusView.setText(jsonObject
                                        .getString("tpStatusName"));
                                fromAddress = jsonObject.getString("tpFrom");
                                fromView.setText(fromAddress);
                                toAddress = jsonObject.getString("tpTo");
                                toView.setText(toAddress);
                                // Free seats are total minus taken, and a missing or empty tpSeat
                                // counts as 0. For example, tpAllSeat "4" and tpSeat "1" give 3.
                                // Non-numeric values throw, which lands in the catch below.
                                seatLast = Integer.parseInt(jsonObject
                                        .getString("tpAllSeat"));
                                int tpSeat = 0;
                                if (jsonObject.has("tpSeat") && !TextUtils.isEmpty(jsonObject.getString(
                                        "tpSeat"))) {
                                    tpSeat = Integer.parseInt(jsonObject.getString(
                                            "tpSeat"));
                                }
                                seatLast = seatLast - tpSeat;
                                siteView.setText("" + seatLast);
                                String price = jsonObject.getString("tpPrice");
                                // The car total is the unit price times taken seats, to two
                                // decimals. For example, price "25" with tpSeat 2 gives "50.00".
                                // completeTrip sends it as carPrice.
                                tpPriceCar = String.format("%.2f",
                                        Double.parseDouble(price) * tpSeat);
                                priceView.setText(price);
                                // The remark row is only ever made visible here; its starting
                                // visibility comes from the layout.
                                if (!StringUtils.isEmpty(jsonObject
                                        .getString("tpRemark"))) {
                                    remarkLayout.setVisibility(View.VISIBLE);
                                    remarkView.setText(jsonObject
                                            .getString("tpRemark"));
                                }

                                fromCityLat = jsonObject
                                        .getString("tpFromLat");
                                fromCityLng = jsonObject
                                        .getString("tpFromLng");
                                toCityLat = jsonObject.getString("tpToLat");
                                toCityLng = jsonObject.getString("tpToLng");

                                // The map listener is attached only after a successful load, so
                                // the map always receives the trip endpoints and the current
                                // passenger list, wrapped in SeralizableList.
                                titleOptView
                                        .setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                Intent mapIntent = new Intent(
                                                        context,
                                                        MapLocationActivity.class);
                                                mapIntent.putExtra("type", "2");
                                                mapIntent.putExtra(
                                                        "fromAddress",
                                                        fromAddress);
                                                mapIntent.putExtra(
                                                        "fromCityLat",
                                                        fromCityLat);
                                                mapIntent.putExtra(
                                                        "fromCityLng",
                                                        fromCityLng);
                                                mapIntent.putExtra(
                                                        "toAddress", toAddress);
                                                mapIntent.putExtra("toCityLat",
                                                        toCityLat);
                                                mapIntent.putExtra("toCityLng",
                                                        toCityLng);
                                                SeralizableList firstList = new SeralizableList();
                                                firstList.setList(passengerList);
                                                mapIntent.putExtra("list",
                                                        firstList);
                                                startActivity(mapIntent);
                                            }
                                        });
                                // The dial number prefers tpRevePhone and falls back to
                                // tpUserPhone when that is empty.
                                if (!StringUtils.isEmpty(jsonObject
                                        .getString("tpRevePhone"))) {
                                    tpUserPhone = jsonObject.getString("tpRevePhone");
                                } else {
                                    tpUserPhone = jsonObject.getString("tpUserPhone");
                                }
                                tpUser = jsonObject.getString("tpUser");

                                // Comma-wrapped id and fee lists, reset on every load. With price
                                // 25, passengers u1 (2 seats) and u2 (1 seat) give ",u1,u2," and
                                // ",50.00,25.00,". The outer commas let contains(","+id+",") match
                                // whole ids only, and a bare "," means no passengers.
                                tpeUser = ",";
                                tpPrice = ",";
                                // When the key is absent, passengerList is left as it was.
                                if (jsonObject.has("tripPublicExpendList")) {
                                    passengerList.clear();
                                    JSONArray tripPublicExpendList = jsonObject
                                            .optJSONArray("tripPublicExpendList");
                                    for (int i = 0; i < tripPublicExpendList
                                            .length(); i++) {
                                        JSONObject orderObject = tripPublicExpendList
                                                .getJSONObject(i);
                                        tpeUser = tpeUser
                                                + orderObject
                                                .getString("tpeUser") + ",";
                                        String tpeSeat = orderObject
                                                .getString("tpeSeat");
                                        // Each passenger's fee is the unit price times that
                                        // passenger's seats. It is appended at the same position
                                        // as the id, so the two lists stay aligned for
                                        // completeTrip.
                                        tpPrice = tpPrice
                                                + String.format(
                                                "%.2f",
                                                Double.parseDouble(price)
                                                        * Integer
                                                        .parseInt(tpeSeat))
                                                + ",";
                                        // The adapter reads tpeUserName, tpeSeat and tpeUserPhone
                                        // from each row map; the whole map also goes to the map
                                        // screen.
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("tpeUserName", orderObject.getString("tpeUserName"));
                                        map.put("tpeUser", orderObject.getString("tpeUser"));
                                        map.put("tpeId", orderObject.getString("tpeId"));
                                        map.put("tpeSeat", tpeSeat);
                                        map.put("tpeCurAddress", orderObject.getString("tpeCurAddress"));
                                        map.put("tpeCurLat", orderObject.getString("tpeCurLat"));
                                        map.put("tpeCurLng", orderObject.getString("tpeCurLng"));
                                        map.put("tpeStatus", orderObject.getString("tpeStatus"));
                                        map.put("tpeTime", orderObject.getString("tpeTime"));
                                        map.put("tpeTpId", orderObject.getString("tpeTpId"));
                                        map.put("tpeUserPhone", orderObject.getString("tpeUserPhone"));
                                        passengerList.add(map);
                                    }
                                }
                                if (passengerList.size() > 0) {
                                    detailPassengerLayout
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    detailPassengerLayout
                                            .setVisibility(View.GONE);
                                }

                                // Phone rules: the owner sees passenger phones in the list for
                                // statuses 1 to 3, but never the top dial icon. A booked passenger
                                // gets the top dial icon for statuses 1 to 3. Anyone else gets
                                // neither.
                                String tpStatus = jsonObject.getString("tpStatus");
                                if (userId.equals(tpUser)) {
                                    userPhoneView.setVisibility(View.GONE);
                                    // True when tpStatus is a substring of "123", such as "1", "2"
                                    // or "3"; "0" gives false.
                                    if ("123".contains(tpStatus)) {
                                        isShowPhone = true;
                                        simpleAdapter.notifyDataSetChanged();
                                    } else {
                                        isShowPhone = false;
                                        simpleAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (tpeUser.contains("," + userId + ",")) {
                                        if ("123".contains(tpStatus)) {
                                            userPhoneView.setVisibility(View.VISIBLE);
                                        } else {
                                            userPhoneView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        isShowPhone = false;
                                        userPhoneView.setVisibility(View.GONE);
                                    }
                                }
                                // Button table. Owner: 0 shows pay and cancel; 1 shows cancel,
                                // plus start when there is a passenger; 2 shows start and cancel;
                                // 3 shows complete. Booked passenger: 1 shows book and cancel; 2
                                // shows cancel; 3 shows complete. Anyone else: 1 shows book. Other
                                // statuses show no buttons.
                                if (userId.equals(tpUser)) {
                                    // Records that the current user published this trip.
                                    isPublish = "1";
                                    if ("0".equals(tpStatus)) {
                                        payView.setVisibility(View.VISIBLE);
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("1".equals(tpStatus)) {
                                        // A bare "," means the reply listed no passengers, so
                                        // start stays hidden.
                                        if (!",".equals(tpeUser)) {
                                            startView.setVisibility(View.VISIBLE);
                                        }
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("2".equals(tpStatus)) {
                                        startView.setVisibility(View.VISIBLE);
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("3".equals(tpStatus)) {
                                        completeView.setVisibility(View.VISIBLE);
                                    }
                                } else if (tpeUser.contains("," + userId + ",")) {
                                    if ("1".equals(tpStatus)) {
                                        orderView.setVisibility(View.VISIBLE);
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("2".equals(tpStatus)) {
                                        cancleView.setVisibility(View.VISIBLE);
                                    } else if ("3".equals(tpStatus)) {
                                        completeView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if ("1".equals(tpStatus)) {
                                        orderView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A load the server rejects keeps every action blocked and shows
                                // the server's message.
                                canClick = false;
                                ToastUtils.toastShowShort(context,
                                        jsonObject.getString("errmsg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.toastShowShort(context,
                                    context.getString(R.string.fail_json));
                        }
                    }
                }, new RequestReturnFail() {
                    public void onResultFail(String errcode, String errmsg) {
                        ToastUtils.toastShowShort(context, errmsg);
                    }
                });
    }

    // 预订行程的上车位置
    private String orderAddress = "", orderLat = "", orderLng = "";

    /**
     * num is the seat count chosen in the dialog, never empty or "0". On success it opens
     * OrderSuccessActivity with the trip endpoints and the total price, then closes this screen.
     * On failure it re-enables actions, reloads on code 0019, and shows the message.
     */
    private void orderTrip(final String num) {
        if (canClick) {
            canClick = false;

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("tripId", tripId);
            parameters.put("userId", userId);
            parameters.put("seat", num);
            parameters.put("orderAddress", orderAddress);
            parameters.put("orderLat", orderLat);
            parameters.put("orderLng", orderLng);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_CAR_TRIP_ORDER, parameters, requestQueue,
                    new RequestReturnMapSuccess() {
                        public void onResultSuccess(Map<String, String> map) {
                            Intent successIntent = new Intent(context, OrderSuccessActivity.class);
                            successIntent.putExtra("type", "1");
                            successIntent.putExtra("fromCityLat", fromCityLat);
                            successIntent.putExtra("fromCityLng", fromCityLng);
                            successIntent.putExtra("toCityLat", toCityLat);
                            successIntent.putExtra("toCityLng", toCityLng);
                            // The total uses the unit price shown in priceView, set from tpPrice
                            // in requestData. For example, "25" times num "2" gives "50.00".
                            double price = Double.parseDouble(priceView.getText().toString()) * Double.parseDouble(num);
                            successIntent.putExtra("price", String.format("%.2f", price));
                            startActivity(successIntent);
                            finish();
                        }
                    }, new RequestReturnFail() {
                        public void onResultFail(String errcode, String errmsg) {
                            canClick = true;
                            // Error code 0019 also triggers a fresh load of the details, on top of
                            // the toast.
                            if (errcode.equals("0019")) {
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    });
        }
    }

    /**
     * tpUser is the owner id compared with userId, tpUserPhone is the number for the top dial
     * icon, and tpeUser is the comma-wrapped passenger id list built in requestData.
     */
    private String tpUser = "", tpUserPhone = "", tpeUser = "";
    // 各乘客费用
    private String tpPrice = "";
    /**
     * The car's total for taken seats, sent as carPrice by completeTrip.
     */
    private String tpPriceCar = "";

    /**
     * Sends the trip and current user ids; both success and a 0019 failure reload the details.
     */
    private void cancleTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("tripId", tripId);
            parameters.put("userId", userId);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_CAR_TRIP_CANCLE, parameters, requestQueue,
                    new RequestReturnMapSuccess() {
                        public void onResultSuccess(Map<String, String> map) {
                            requestData();
                        }
                    }, new RequestReturnFail() {
                        public void onResultFail(String errcode, String errmsg) {
                            canClick = true;
                            if (errcode.equals("0019")) {
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    });
        }
    }

    /**
     * Sends only the trip id; success reloads the details so the buttons follow the new status.
     */
    private void startTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("tripId", tripId);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_CAR_TRIP_START, parameters, requestQueue,
                    new RequestReturnMapSuccess() {
                        public void onResultSuccess(Map<String, String> map) {
                            requestData();
                        }
                    }, new RequestReturnFail() {
                        public void onResultFail(String errcode, String errmsg) {
                            canClick = true;
                            if (errcode.equals("0019")) {
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    });
        }
    }

    /**
     * Sends passenger ids and fees as plain comma lists, with the owner id and car total. Only
     * tpeUser is checked, but both strings are trimmed, because requestData built them together
     * with the same outer commas. For example, ",u1,u2," becomes "u1,u2" and ",50.00,25.00,"
     * becomes "50.00,25.00".
     */
    private void completeTrip() {
        if (canClick) {
            canClick = false;
            Map<String, String> parameters = new HashMap<String, String>();
            if (tpeUser.startsWith(",")) {
                // With no passengers, "," becomes "" here and the endsWith check below no longer
                // applies, so empty strings are sent.
                tpeUser = tpeUser.substring(1);
                tpPrice = tpPrice.substring(1);
            }
            // The fields stay trimmed until requestData rebuilds them with commas, which the
            // success path triggers.
            if (tpeUser.endsWith(",")) {
                tpeUser = tpeUser.substring(0, tpeUser.length() - 1);
                tpPrice = tpPrice.substring(0, tpPrice.length() - 1);
            }
            parameters.put("tripId", tripId);
            parameters.put("userId", tpeUser);
            parameters.put("carUserId", tpUser);
            parameters.put("price", tpPrice);
            parameters.put("carPrice", tpPriceCar);
            ServerRequest.requestForMap(context,
                    ServerPath.URL_CAR_TRIP_COMPLETE, parameters, requestQueue,
                    new RequestReturnMapSuccess() {
                        public void onResultSuccess(Map<String, String> map) {
                            requestData();
                        }
                    }, new RequestReturnFail() {
                        public void onResultFail(String errcode, String errmsg) {
                            canClick = true;
                            if (errcode.equals("0019")) {
                                requestData();
                            }
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    });
        }
    }
}
