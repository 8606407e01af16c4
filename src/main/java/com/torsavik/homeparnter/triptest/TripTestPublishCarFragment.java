/*
 * Collects a seat offer and posts it. The origin and destination come back from
 * AddressInputActivity, the departure time from a three-level day/hour/minute picker, and the seat
 * count from plus and minus buttons. The picked values live in string fields that
 * onActivityResult, the picker callback and the swap button update. The publish button checks
 * these fields in a fixed order and sends them, with the stored user id, to
 * ServerPath.URL_TRIP_CAR through a Volley queue. The queue and the picker are rebuilt in
 * onCreateView, and the queue is stopped in onDestroyView.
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
 * 发布车位系列
 */
public class TripTestPublishCarFragment extends Fragment {

    private Context context;

    private View rootView;

    private TextView timeView;
    private TextView cityFromView;
    private TextView cityToView;
    private TextView siteView;
    private EditText priceView;
    private EditText phoneView;
    private EditText remarkView;

    /**
     * Stays empty until a time is picked, then holds yyyyMMdd followed by a two-digit hour and a
     * two-digit minute. Publishing is refused while it is empty.
     */
    private String date = "";
    /**
     * Origin values, filled together by onActivityResult for request 1 and checked together before
     * publishing.
     */
    private String fromCity = "";
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";
    /**
     * Destination values, filled together by onActivityResult for request 2 and checked together
     * before publishing.
     */
    private String toCity = "";
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";

    private OptionsPickerView pvCustomOptions;
    /**
     * Index-aligned picker data: options2Items.get(i) holds the hour labels for day i, and
     * options3Items.get(i).get(j) holds the minute labels for that day and hour.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();

    private SharedPreferences sharedPreferences;

    private String userId;

    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_test_publish_car, container, false);
        context = getActivity();
        // A new queue is made for each created view, and onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(context);
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // This is an empty string when no user id is stored, and it is sent as is.
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        bindView();
        initView();
        bindClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }

    private void bindView() {
        this.timeView = (TextView) rootView.findViewById(R.id.pc_time);
        this.cityFromView = (TextView) rootView.findViewById(R.id.pc_start_city_textview);
        this.cityToView = (TextView) rootView.findViewById(R.id.pc_end_city_textview);
        this.siteView = (TextView) rootView.findViewById(R.id.publish_seat);
        this.priceView = (EditText) rootView.findViewById(R.id.publish_price);
        this.phoneView = (EditText) rootView.findViewById(R.id.publish_phone);
        this.remarkView = (EditText) rootView.findViewById(R.id.publish_remark);
    }

    private void initView() {
        // Day strings for Constants.DATES_SIZE days. Each one becomes a first-wheel entry, and its
        // original form is kept for reading the year later.
        final String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        // 视图重建（切换标签）时重新生成，不在旧数据后追加
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        String day;
        String[] newHours;
        List<String> o2;
        List<List<String>> o3;
        for (int i = 0; i < dates.length; i++) {
            day = dates[i];
            // A day string containing the year marker loses its first five characters for display.
            // The select callback recovers the year from the first four characters of
            // dates[options1].
            if (day.contains("年")) {
                options1Items.add(day.substring(5));
            } else {
                options1Items.add(day);
            }
            o2 = new ArrayList<>();
            o3 = new ArrayList<>();
            // DateUtils supplies the hours for this day and the minutes for each day and hour, so
            // each day can offer a different range.
            newHours = DateUtils.getStringsAfterItem(day);
            for (int j = 0; j < newHours.length; j++) {
                o2.add(newHours[j] + "点");
                List<String> o31 = new ArrayList<>();
                String[] newMins = DateUtils.getStringsBetweenItem(day, newHours[j]);
                for (int k = 0; k < newMins.length; k++) {
                    o31.add(newMins[k] + "分");
                }
                o3.add(o31);
            }
            options2Items.add(o2);
            options3Items.add(o3);
        }
        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = "";
                try {
                    // The three indexes are the wheel positions. They are resolved back to the
                    // label text so the values can be parsed.
                    String opt1tx = options1Items.get(options1);
                    String opt2tx = options2Items.get(options1).get(options2);
                    String opt3tx = options3Items.get(options1).get(options2).get(options3);
                    // The relative day labels map to computed dates. Any other label is parsed
                    // with the "MM月dd日 E" pattern into MMdd and prefixed with the year.
                    if ("今天".equals(opt1tx)) {
                        date = DateUtils.getCurTime("yyyyMMdd");
                    } else if ("明天".equals(opt1tx)) {
                        date = DateUtils.getDayAfterSingle(1);
                    } else if ("后天".equals(opt1tx)) {
                        date = DateUtils.getDayAfterSingle(2);
                    } else {
                        String year = dates[options1].substring(0, 4);
                        String monthday = DateUtils.changeTimeFormat(opt1tx, "MM月dd日 E", "MMdd");
                        date = year + monthday;
                    }
                    // Strips the trailing unit character and zero-pads the number. For example,
                    // hour "8点" and minute "5分" give "08" and "05", so date ends in "0805" and the
                    // label shows "08:05".
                    date = date
                            + String.format("%02d", Integer.parseInt(opt2tx.substring(0, opt2tx.length() - 1)))
                            + String.format("%02d", Integer.parseInt(opt3tx.substring(0, opt3tx.length() - 1)));
                    tx = options1Items.get(options1) + " "
                            + String.format("%02d", Integer.parseInt(opt2tx.substring(0, opt2tx.length() - 1))) + ":"
                            + String.format("%02d", Integer.parseInt(opt3tx.substring(0, opt3tx.length() - 1)));
                    timeView.setText(tx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setLayoutRes(R.layout.pickerview_timer, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final View tvCancel = v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvCustomOptions.dismiss();
                    }
                });
                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData fires onOptionsSelect with the current wheel positions before
                        // the dialog closes. Cancel only dismisses, so date and the label stay
                        // unchanged.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).build();
        // This must follow the list filling above, because the picker shows the lists as they are
        // at this point.
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);
    }

    private void bindClick() {
        rootView.findViewById(R.id.pc_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "出发地点");
                intent.putExtra("type", "1");
                // Request codes 1 and 2 tell onActivityResult which end of the trip to fill.
                startActivityForResult(intent, 1);
            }
        });
        rootView.findViewById(R.id.pc_end_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "到达地点");
                intent.putExtra("type", "2");
                startActivityForResult(intent, 2);
            }
        });
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvCustomOptions.show();
            }
        });
        rootView.findViewById(R.id.seat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the seat count within 0 to 7: plus stops at 7 and minus stops at 0.
                // parseInt expects the view to hold a number.
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat < 7) {
                    seat++;
                    siteView.setText("" + seat);
                }
            }
        });
        rootView.findViewById(R.id.seat_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat > 0) {
                    seat--;
                    siteView.setText("" + seat);
                }
            }
        });
        rootView.findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps all four origin fields with their destination counterparts through
                // temporaries, so one tap exchanges the ends and a second tap restores them.
                String city = fromCity;
                String cityLat = fromCityLat;
                String cityLng = fromCityLng;
                String address = fromAddress;
                fromCity = toCity;
                fromCityLat = toCityLat;
                fromCityLng = toCityLng;
                fromAddress = toAddress;
                toCity = city;
                toCityLat = cityLat;
                toCityLng = cityLng;
                toAddress = address;

                // An end that is empty after the swap shows its placeholder string instead of a
                // blank.
                if (StringUtils.isEmpty(fromAddress)) {
                    cityFromView.setText(R.string.from_address);
                } else {
                    cityFromView.setText(fromAddress);
                }
                if (StringUtils.isEmpty(toAddress)) {
                    cityToView.setText(R.string.to_address);
                } else {
                    cityToView.setText(toAddress);
                }
            }
        });
        rootView.findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非空验证
                if (StringUtils.isEmpty(fromAddress, fromCity, fromCityLat, fromCityLng)) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_city_from_empty));
                } else if (StringUtils.isEmpty(toAddress, toCity, toCityLat, toCityLng)) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_city_to_empty));
                } else if (TextUtils.isEmpty(siteView.getText()) || "0".equals(siteView.getText().toString())) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_site_empty));
                } else if (TextUtils.isEmpty(priceView.getText())) {
                    ToastUtils.toastShowShort(context, getString(R.string.error_price_empty));
                } else if (TextUtils.isEmpty(date)) {
                    ToastUtils.toastShowShort(context, getString(R.string.publish_time));
                } else {
                    // 请求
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
                    map.put("seat", siteView.getText().toString());
                    map.put("price", priceView.getText().toString());
                    // The phone is sent only when one is entered, while the remark is always sent,
                    // even when empty.
                    if (!TextUtils.isEmpty(phoneView.getText())) {
                        map.put("phone", phoneView.getText().toString());
                    }
                    map.put("remark", remarkView.getText().toString());
                    // 从本地读取用户信息
                    map.put("userId", userId);
                    ServerRequest.requestForMap(context, ServerPath.URL_TRIP_CAR, map, requestQueue,
                            new ServerRequest.RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> map) {
                            // On success only a toast is shown and the form keeps its values. On
                            // failure the server's info text is shown.
                            ToastUtils.toastShowShort(context, "发布成功");

                        }
                    }, new ServerRequest.RequestReturnFail() {
                        @Override
                        public void onResultFail(String error, String info) {
                            ToastUtils.toastShowShort(context, info);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data leaves the current ends unchanged. Any request code other than 1
        // or 2 is ignored.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
                    // The label uses the separate addressShow extra, while the address extra is
                    // the value that gets sent and swapped.
                    cityFromView.setText(data.getStringExtra("addressShow"));
                    break;
                case 2:
                    toAddress = data.getStringExtra("address");
                    toCity = data.getStringExtra("city");
                    toCityLat = data.getStringExtra("lat");
                    toCityLng = data.getStringExtra("lng");
                    cityToView.setText(data.getStringExtra("addressShow"));
                    break;
            }
        }
    }
}
