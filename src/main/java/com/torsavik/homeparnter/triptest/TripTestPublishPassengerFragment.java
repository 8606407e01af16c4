/*
 * A screen for publishing a passenger trip. The user picks start and end places in
 * AddressInputActivity, picks a departure time in a three-level day/hour/minute picker, sets a
 * seat count and enters price, phone and remark. onCreateView sets up the request queue, reads the
 * stored user id and then binds views, builds the picker and wires clicks, in that order. Place
 * and time selections are held in string fields that the publish button checks before posting one
 * parameter map to the URL returned by publishUrl. The request queue lives only as long as the
 * fragment's view.
 */
package com.torsavik.homeparnter.triptest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripTestPublishPassengerFragment extends Fragment {

    private Context context;
    private View rootView;

    /**
     * Created anew in each onCreateView and stopped in onDestroyView, so every view instance owns
     * its own queue.
     */
    private RequestQueue requestQueue;

    private SharedPreferences sharedPreferences;
    private String userId;

    private TextView timeView;
    private TextView cityFromView;
    private TextView cityToView;
    private TextView siteView;
    private EditText priceView;
    private EditText phoneView;
    private EditText remarkView;

    private OptionsPickerView pvCustomOptions;

    /**
     * Holds the request time as yyyyMMdd followed by two-digit hour and minute. It stays empty
     * until a picker selection succeeds, and publishing is refused while it is empty.
     */
    private String date = "";
    /**
     * Each end has four fields that are filled together from one address result, swapped together
     * by the exchange button and all required non-empty before publishing.
     */
    private String fromCity = "";
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";
    private String toCity = "";
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";

    /**
     * Picker data in three levels: day labels, then the hour labels for each day, then the minute
     * labels for each hour of each day. The indexes in the three lists line up, and the selection
     * listener relies on that.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_test_publish_passenger, container, false);

        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);

        // The user id comes from the package-named private preferences and falls back to an empty
        // string, which is still sent as the userId parameter.
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");

        // bindView must run first, because initView and bindClick both use the view fields it
        // fills.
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
        timeView = (TextView) rootView.findViewById(R.id.pp_time);
        cityFromView = (TextView) rootView.findViewById(R.id.pp_start_city_textview);
        cityToView = (TextView) rootView.findViewById(R.id.pp_end_city_textview);
        siteView = (TextView) rootView.findViewById(R.id.publish_seat);
        priceView = (EditText) rootView.findViewById(R.id.publish_price);
        phoneView = (EditText) rootView.findViewById(R.id.publish_phone);
        remarkView = (EditText) rootView.findViewById(R.id.publish_remark);
    }

    private void initView() {

        // The array is final so the selection listener can still read the full date string,
        // including its year, after initView returns.
        final String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        // 视图重建（切换标签）时重新生成，不在旧数据后追加
        options1Items.clear();
        options2Items.clear();
        options3Items.clear();
        for (int i = 0; i < dates.length; i++) {
            String day = dates[i];
            // Dates containing 年 lose their first five characters, a four-digit year plus 年, for
            // display. The year is read back from dates[options1] in onOptionsSelect, so
            // options1Items must keep the same order as dates.
            if (day.contains("年")) {
                options1Items.add(day.substring(5));
            } else {
                options1Items.add(day);
            }
            List<String> list2 = new ArrayList<>();
            List<List<String>> list3 = new ArrayList<>();
            // The hours depend on the day and the minutes on both day and hour. The 点 and 分
            // suffixes added here are only for display and are removed again when a selection is
            // turned into digits.
            String[] newHours = DateUtils.getStringsAfterItem(day);
            for (int j = 0; j < newHours.length; j++) {
                list2.add(newHours[j] + "点");
                List<String> list31 = new ArrayList<>();
                String[] newMins = DateUtils.getStringsBetweenItem(day, newHours[j]);
                for (int k = 0; k < newMins.length; k++) {
                    list31.add(newMins[k] + "分");
                }

                list3.add(list31);
            }
            options2Items.add(list2);
            options3Items.add(list3);
        }

        //option picker
        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                try {
                    String day = options1Items.get(options1);
                    String hour = options2Items.get(options1).get(options2);
                    String min = options3Items.get(options1).get(options2).get(options3);

                    //request date string
                    if ("今天".equals(day)) {
                        date = DateUtils.getCurTime("yyyyMMdd");
                    } else if ("明天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(1);
                    } else if ("后天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(2);
                    } else {
                        // The year is taken from the untrimmed entry in dates and the month and
                        // day from the trimmed label, parsed with the pattern "MM月dd日 E". A label
                        // that does not match that pattern throws and is handled by the catch
                        // below.
                        String curYear = dates[options1].substring(0, 4);
                        String monthday = DateUtils.changeTimeFormat(day, "MM月dd日 E", "MMdd");
                        date = curYear + monthday;
                    }
                    // Drops the suffix character and pads to two digits. For example, the hour
                    // label "9点" becomes "9" and then "09", and the minute label "5分" becomes
                    // "05", so "0905" is appended after the eight date digits.
                    date = date + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)));
                    date = date + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));

                    //show date string
                    String tx = options1Items.get(options1)
                            + " "
                            + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                            + ":"
                            + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
                    timeView.setText(tx);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        })

                .setLayoutRes(R.layout.pickerview_timer, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel only closes the picker, so the selection is not reported.
                                pvCustomOptions.dismiss();
                            }
                        });
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Finish reports the current selection through returnData before
                                // closing the picker.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                    }
                })

                .build();
        // Must run after the three lists are filled. Because they are cleared and rebuilt on every
        // view creation, the picker always shows days counted from when the view was built.
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);


        View alertView = LayoutInflater.from(context).inflate(R.layout.alert_lrecycleview, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consumes the first back-key event (repeat count 0) so the back key does not
                // dismiss the dialog. Other keys are passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        }).setView(alertView);
    }

    private void bindClick() {

        rootView.findViewById(R.id.pp_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type extra and request code 1 mark the start place. onActivityResult uses
                // the request code to decide which set of fields to fill.
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "出发地点");
                intent.putExtra("type", "1");

                startActivityForResult(intent, 1);
            }
        });

        rootView.findViewById(R.id.pp_end_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "到达地点");
                intent.putExtra("type", "2");

                startActivityForResult(intent, 2);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker was built in initView, which runs before bindClick, so it is never
                // null here.
                pvCustomOptions.show();
            }
        });

        rootView.findViewById(R.id.seat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus and minus buttons keep the seat count between 0 and 7. A count of 0 is
                // allowed on screen but rejected when publishing.
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat < 7) {
                    seat ++;
                    siteView.setText("" + seat);
                }
            }
        });

        rootView.findViewById(R.id.seat_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat > 0) {
                    seat --;
                    siteView.setText("" + seat);
                }
            }
        });


        //exchange city
        rootView.findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps all four values of the two ends at once so that each end's city,
                // coordinates and address stay together.
                String tempCity = fromCity;
                String tempCityLat = fromCityLat;
                String tempCityLng = fromCityLng;
                String tempAddress = fromAddress;

                fromCity = toCity;
                fromCityLat = toCityLat;
                fromCityLng = toCityLng;
                fromAddress = toAddress;

                toCity = tempCity;
                toCityLat = tempCityLat;
                toCityLng = tempCityLng;
                toAddress = tempAddress;

                // After the swap an end that was never chosen shows its placeholder string again
                // instead of an empty label.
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
            public void onClick(View view) {

                // Checks run in a fixed order: start place, end place, seats, price, then time.
                // Only the first failing check shows its toast, and nothing is sent.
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
                    // The phone key is left out of the map when the field is empty, while remark
                    // below is always sent, even as an empty string.
                    if (!TextUtils.isEmpty(phoneView.getText())) {
                        map.put("phone", phoneView.getText().toString());
                    }
                    map.put("remark", remarkView.getText().toString());
                    map.put("userId", userId);

                    // The form is not cleared after success. A success shows a toast, and a
                    // failure shows the server's error message.
                    ServerRequest.requestForMap(context, publishUrl(), map, requestQueue,
                            new ServerRequest.RequestReturnMapSuccess() {
                                @Override
                                public void onResultSuccess(Map<String, String> resultMap) {
                                    ToastUtils.toastShowShort(context, "发布成功");
                                }
                            },
                            new ServerRequest.RequestReturnFail() {
                                @Override
                                public void onResultFail(String errcode, String errmsg) {
                                    ToastUtils.toastShowShort(context, errmsg);
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * 发布地址：人找车；包车标签用同一表单发到包车地址
     */
    protected String publishUrl() {
        // Publishing reads its target through this method rather than the constant, so an override
        // changes only the URL while the validation and parameters stay the same.
        return ServerPath.URL_TRIP_PASSENGER;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the presence of data is checked. A result without data, such as when the address
        // screen is left without choosing, keeps the previous place.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
                    // The label shows the addressShow extra, while the address extra is what gets
                    // sent and is checked for emptiness.
                    cityFromView.setText(data.getStringExtra("addressShow"));
                    break;
                case 2:
                    toAddress = data.getStringExtra("address");
                    toCity = data.getStringExtra("city");
                    toCityLat = data.getStringExtra("lat");
                    toCityLng = data.getStringExtra("lng");
                    cityToView.setText(data.getStringExtra("addressShow"));
                    break;
                default:
                    break;
            }
        }
    }

    //adapter view holder
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView nameView;
        private TextView fromView;
        private TextView toView;

        private ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            fromView = (TextView) itemView.findViewById(R.id.item_from);
            toView = (TextView) itemView.findViewById(R.id.item_to);
        }
    }
}
