/*
 * Form for publishing a trip where goods look for a vehicle. onCreateView inflates the layout,
 * makes a request queue, reads the stored user id and sets up a three-level day, hour and minute
 * picker. The picker writes the chosen time into date, while results from AddressInputActivity
 * fill the departure and arrival fields. The publish button validates in a fixed order, then posts
 * every field as a string map to the goods URL and toasts the outcome.
 */
package com.torsavik.homeparnter.triptest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.AddressInputActivity;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布货找车：与发布货找车界面同一布局、同样的字段
 */
public class TripTestPublishGoodsFragment extends Fragment {

    private Context context;

    private View rootView;

    private TextView timeView;
    private TextView cityFromView;
    private TextView cityToView;
    private EditText goodsView;
    private EditText priceView;
    private EditText peopleView;
    private EditText peoplePhoneView;
    private EditText remarkView;

    /**
     * Holds the chosen departure as yyyyMMddHHmm and stays empty until a time is picked. The route
     * fields below stay empty until an address result or a swap fills them.
     */
    private String date = "";
    private String fromCity = "";
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";
    private String toCity = "";
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";

    /**
     * Built once per view in initView and shown on each tap of the time field.
     */
    private OptionsPickerView pvCustomOptions;

    /**
     * Read from the preferences named after the package. It is an empty string when no id is
     * stored, and is sent as it is.
     */
    private String userId;

    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.publish_goods, container, false);
        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        bindView();
        initView();
        bindClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the queue built in onCreateView, so each new view gets a fresh queue.
        requestQueue.stop();
    }

    private void bindView() {
        timeView = (TextView) rootView.findViewById(R.id.pg_time);
        cityFromView = (TextView) rootView.findViewById(R.id.pg_start_city_textview);
        cityToView = (TextView) rootView.findViewById(R.id.pg_end_city_textview);
        goodsView = (EditText) rootView.findViewById(R.id.pg_goods);
        priceView = (EditText) rootView.findViewById(R.id.publish_price);
        peopleView = (EditText) rootView.findViewById(R.id.pg_people);
        peoplePhoneView = (EditText) rootView.findViewById(R.id.pg_people_phone);
        remarkView = (EditText) rootView.findViewById(R.id.publish_remark);
    }

    /**
     * 时间选择器：天、点、分三级
     */
    private void initView() {
        // The three lists are kept parallel by index, as the picker's linked levels need.
        // options2Items.get(i) holds the hour labels for day i, and options3Items.get(i).get(j)
        // holds the minute labels for hour j of that day.
        final String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        final List<String> options1Items = new ArrayList<>();
        final List<List<String>> options2Items = new ArrayList<>();
        final List<List<List<String>>> options3Items = new ArrayList<>();
        for (String day : dates) {
            // A day string containing 年 is shown without its first five characters. The full
            // string stays in dates, which selection later uses for the year prefix.
            options1Items.add(day.contains("年") ? day.substring(5) : day);
            List<String> hours = new ArrayList<>();
            List<List<String>> mins = new ArrayList<>();
            for (String hour : DateUtils.getStringsAfterItem(day)) {
                // Labels carry the 点 and 分 suffixes, and selection strips the last character to
                // get the number back.
                hours.add(hour + "点");
                List<String> hourMins = new ArrayList<>();
                for (String min : DateUtils.getStringsBetweenItem(day, hour)) {
                    hourMins.add(min + "分");
                }
                mins.add(hourMins);
            }
            options2Items.add(hours);
            options3Items.add(mins);
        }
        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                try {
                    // The picker's three positions are resolved through the same nested lists it
                    // was given.
                    String day = options1Items.get(options1);
                    String hour = options2Items.get(options1).get(options2);
                    String min = options3Items.get(options1).get(options2).get(options3);
                    // Relative labels map to dates from DateUtils. Any other label is rebuilt as
                    // the first four characters of the full day string, followed by the label's
                    // month and day re-formatted to MMdd.
                    if ("今天".equals(day)) {
                        date = DateUtils.getCurTime("yyyyMMdd");
                    } else if ("明天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(1);
                    } else if ("后天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(2);
                    } else {
                        date = dates[options1].substring(0, 4) + DateUtils.changeTimeFormat(day, "MM月dd日 E", "MMdd");
                    }
                    // Example: hour label 9点 and minute label 0分 become 09 and 00. Picking 今天 then
                    // gives today's yyyyMMdd plus 0900, and the field shows 今天 09:00.
                    String hh = String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)));
                    String mm = String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
                    date = date + hh + mm;
                    timeView.setText(day + " " + hh + ":" + mm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setLayoutRes(R.layout.pickerview_timer, new CustomListener() {
            @Override
            public void customLayout(View v) {
                // Cancel closes the picker without touching date or the time field.
                v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvCustomOptions.dismiss();
                    }
                });
                v.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData hands the current wheel positions to the select listener
                        // above before the picker closes.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).build();
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);
    }

    private void bindClick() {
        // 出发地点、到达地点
        rootView.findViewById(R.id.pg_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code doubles as the type extra and tells onActivityResult which end
                // of the route to fill: 1 for departure, 2 for arrival.
                chooseAddress("出发地点", 1);
            }
        });
        rootView.findViewById(R.id.pg_end_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAddress("到达地点", 2);
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvCustomOptions.show();
            }
        });
        // 交换出发和到达
        rootView.findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The departure values are copied aside before being overwritten, so all four
                // values of each end trade places together.
                String[] from = {fromCity, fromCityLat, fromCityLng, fromAddress};
                fromCity = toCity;
                fromCityLat = toCityLat;
                fromCityLng = toCityLng;
                fromAddress = toAddress;
                toCity = from[0];
                toCityLat = from[1];
                toCityLng = from[2];
                toAddress = from[3];
                // After a swap the labels show the stored address, or the placeholder string when
                // it is empty, instead of the display text the address screen returned.
                cityFromView.setText(StringUtils.isEmpty(fromAddress) ? getString(R.string.from_address) : fromAddress);
                cityToView.setText(StringUtils.isEmpty(toAddress) ? getString(R.string.to_address) : toAddress);
            }
        });
        // Checks run in this order and only the first failure is toasted: departure, arrival,
        // goods, price, contact name, contact phone, then time. A missing time is therefore
        // reported only once every other required field is set, and the remark may be left empty.
        rootView.findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非空验证
                if (StringUtils.isEmpty(fromAddress, fromCity, fromCityLat, fromCityLng)) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_city_from_empty));
                } else if (StringUtils.isEmpty(toAddress, toCity, toCityLat, toCityLng)) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_city_to_empty));
                } else if (TextUtils.isEmpty(goodsView.getText())) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_goods_empty));
                } else if (TextUtils.isEmpty(priceView.getText())) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_price_empty));
                } else if (TextUtils.isEmpty(peopleView.getText())) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_people_empty));
                } else if (TextUtils.isEmpty(peoplePhoneView.getText())) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_people_phone_empty));
                } else if (TextUtils.isEmpty(date)) {
                    ToastUtils.toastShowShort(context, getString(R.string.publish_time));
                } else {
                    // Every value is sent as a string. date goes in its yyyyMMddHHmm form, and the
                    // remark is sent even when empty.
                    Map<String, String> map = new HashMap<>();
                    map.put("fromCity", fromCity);
                    map.put("fromAddress", fromAddress);
                    map.put("fromCityLat", fromCityLat);
                    map.put("fromCityLng", fromCityLng);
                    map.put("toCity", toCity);
                    map.put("toAddress", toAddress);
                    map.put("toCityLat", toCityLat);
                    map.put("toCityLng", toCityLng);
                    map.put("date", date);
                    map.put("price", priceView.getText().toString());
                    map.put("remark", remarkView.getText().toString());
                    map.put("userId", userId);
                    map.put("goods", goodsView.getText().toString());
                    map.put("people", peopleView.getText().toString());
                    map.put("peoplePhone", peoplePhoneView.getText().toString());
                    // The request runs on this view's queue. Success and failure each only show a
                    // toast and the form stays filled, so tapping again posts the same data again.
                    ServerRequest.requestForMap(context, ServerPath.URL_TRIP_GOODS, map, requestQueue,
                            new ServerRequest.RequestReturnMapSuccess() {
                                @Override
                                public void onResultSuccess(Map<String, String> resultMap) {
                                    ToastUtils.toastShowShort(context, "发布成功");
                                }
                            }, new ServerRequest.RequestReturnFail() {
                                @Override
                                public void onResultFail(String errcode, String errmsg) {
                                    ToastUtils.toastShowShort(context, errmsg);
                                }
                            });
                }
            }
        });
    }

    private void chooseAddress(String title, int requestCode) {
        Intent intent = new Intent(context, AddressInputActivity.class);
        intent.putExtra("title", title);
        // Sent as the string 1 or 2.
        intent.putExtra("type", requestCode + "");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes when no intent came back. resultCode is not consulted, so any returned
        // intent is applied.
        if (data == null) {
            return;
        }
        if (requestCode == 1) {
            fromAddress = data.getStringExtra("address");
            fromCity = data.getStringExtra("city");
            fromCityLat = data.getStringExtra("lat");
            fromCityLng = data.getStringExtra("lng");
            // The label uses the addressShow extra, which can differ from the address value that
            // is posted.
            cityFromView.setText(data.getStringExtra("addressShow"));
        } else if (requestCode == 2) {
            toAddress = data.getStringExtra("address");
            toCity = data.getStringExtra("city");
            toCityLat = data.getStringExtra("lat");
            toCityLng = data.getStringExtra("lng");
            cityToView.setText(data.getStringExtra("addressShow"));
        }
    }
}
