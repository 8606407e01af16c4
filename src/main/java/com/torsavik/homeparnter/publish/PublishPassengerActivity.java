package com.torsavik.homeparnter.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishPassengerActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    private Context context;
    private SharedPreferences sharedPreferences;
    private String userId;
    /**
     * Rows from the frequent-route request, each a map with keys such as toName, toFrom, toTo,
     * toFromCity and toFromLat. The adapter, the item click handler and the load-more offset all
     * read this one list.
     */
    private List<Map<String, String>> offenList;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Dialog that holds the frequent-route list; it can only be opened after a successful
     * requestData gives the title action its click listener.
     */
    private AlertDialog alertDialog;

    private TextView timeView, cityFromView, cityToView, siteView, offenLineView;
    private EditText priceView, remarkView;
    /**
     * All start empty, and submit refuses to send until every origin and destination field and
     * date are non-empty. Coordinates are kept as strings and sent unchanged. date is the picker's
     * day string followed by a two-digit hour and a two-digit minute.
     */
    private String date = "", fromCity = "", fromCityLat = "", fromCityLng = "", fromAddress = "",
            toCity = "", toCityLat = "", toCityLng = "", toAddress = "";
    private OptionsPickerView pvCustomOptions;
    /**
     * The three picker lists are parallel: options1Items[i] is a day label, options2Items[i][j] an
     * hour label ending in 点, and options3Items[i][j][k] a minute label ending in 分, so the
     * indices must stay aligned.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();
    /**
     * Set to false once a request is sent and set back to true only on failure; on success the
     * activity finishes.
     */
    private boolean canClick = true;//防止重复提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_passenger);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        // The user id is read once here and defaults to an empty string if none is stored.
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        offenList = new ArrayList<>();
        // Order matters: setTitle assigns offenLineView, which requestData's callback uses;
        // bindView must run before initView, which writes cityFromView; initView creates the
        // picker and the list that the handlers and requestData use.
        setTitle();
        bindView();
        initView();
        bindClick();
        requestData(0);
        ExitApplication.getInstance().addActivity(PublishPassengerActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue's dispatchers when the screen is destroyed, so requests still
        // queued are not processed further.
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.publish_trip_people);
        // The whole title layout acts as the back control.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This title action gets its text and click listener only after the first successful
        // frequent-route load.
        offenLineView = (TextView) findViewById(R.id.title_opt);
    }

    private void bindView() {
        timeView = (TextView) findViewById(R.id.pp_time);
        cityFromView = (TextView) findViewById(R.id.pp_start_city_textview);
        cityToView = (TextView) findViewById(R.id.pp_end_city_textview);
        siteView = (TextView) findViewById(R.id.publish_seat);
        priceView = (EditText) findViewById(R.id.publish_price);
        remarkView = (EditText) findViewById(R.id.publish_remark);
    }

    private void initView() {
        // 我的位置
        String locationAddress = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_ADDRESS, "");
        // The saved current location becomes the default origin only when its address is
        // non-empty. The origin city is the stored city followed by the district.
        if (!StringUtils.isEmpty(locationAddress)) {
            fromAddress = locationAddress;
            fromCity = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_CITY, "") + sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_DISTRICT, "");
            fromCityLat = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LAT, "");
            fromCityLng = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LNG, "");
            cityFromView.setText(fromAddress);
        }
        //时间选择器
        final String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        for (int i = 0; i < dates.length; i++) {
            String day = dates[i];
            // An entry containing "年" is expected to begin with a four-character year plus "年".
            // Dropping the first five characters leaves "MM月dd日 E" for display, which
            // onOptionsSelect parses back.
            if (day.contains("年")) {
                options1Items.add(day.substring(5));
            } else {
                options1Items.add(day);
            }
            List<String> list2 = new ArrayList<>();
            List<List<String>> list3 = new ArrayList<>();
            String[] newHours = DateUtils.getStringsAfterItem(day);
            for (int j = 0; j < newHours.length; j++) {
                // The suffix 点 is appended here, and onOptionsSelect removes the last character to
                // parse the number back, e.g. "9点" becomes 9 and then "09".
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
        //时间选择器
        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                try {
                    String day = options1Items.get(options1);
                    String hour = options2Items.get(options1).get(options2);//20点
                    String min = options3Items.get(options1).get(options2).get(options3);//20分
                    // The relative labels 今天, 明天 and 后天 (today, tomorrow, the day after) are
                    // matched exactly; any other label is taken to be a "MM月dd日 E" date.
                    if ("今天".equals(day)) {
                        date = DateUtils.getCurTime("yyyyMMdd");
                    } else if ("明天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(1);
                    } else if ("后天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(2);
                    } else {
                        // The year comes from the unstripped entry in dates, because the displayed
                        // label lost its year prefix in initView. The rest of the label ("MM月dd日
                        // E") is turned into "MMdd".
                        String curYear = dates[options1].substring(0, 4);
                        String monthday = DateUtils.changeTimeFormat(day, "MM月dd日 E", "MMdd");
                        date = curYear + monthday;
                    }
                    // Appends the zero-padded hour and minute; for "9点" and "5分" the suffix is
                    // "0905".
                    date = date + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                            + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));

                    // The visible text is the day label plus "HH:mm", e.g. the day label followed
                    // by " 09:05".
                    String tx = options1Items.get(options1) + " "
                            + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1))) +
                            ":" + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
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
                                pvCustomOptions.dismiss();
                            }
                        });
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .build();
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);
        //初始化常用行程视图
        View alertView = LayoutInflater.from(context).inflate(R.layout.alert_lrecycleview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Returns true for a back key event with no repeats, which consumes it so that press does
        // not cancel the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        })
                .setView(alertView);
        alertDialog = builder.create();
        lRecyclerView = (LRecyclerView) alertView.findViewById(R.id.alert_lrecyclerview);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_trip_offen_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ItemHolder itemHolder = (ItemHolder) holder;
                // Each row shows the route name and its from and to addresses.
                Map<String, String> map = offenList.get(position);
                itemHolder.nameView.setText(map.get("toName"));
                itemHolder.fromView.setText(map.get("toFrom"));
                itemHolder.toView.setText(map.get("toTo"));
            }

            @Override
            public int getItemCount() {
                return offenList.size();
            }
        });
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColorResource(R.color.COLOR_eeeeee)
                .build();
        lRecyclerView.addItemDecoration(dividerDecoration);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh is off; load-more uses the current row count as the offset, so after 10
        // rows it requests start=10.
        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(offenList.size());
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choosing a row fills both the origin and destination groups and their labels
                // from the row's keys, then closes the dialog.
                Map<String, String> map = offenList.get(position);
                fromAddress = map.get("toFrom");
                fromCity = map.get("toFromCity");
                fromCityLat = map.get("toFromLat");
                fromCityLng = map.get("toFromLng");
                cityFromView.setText(map.get("toFrom"));
                toAddress = map.get("toTo");
                toCity = map.get("toToCity");
                toCityLat = map.get("toToLat");
                toCityLng = map.get("toToLng");
                cityToView.setText(map.get("toTo"));
                alertDialog.dismiss();
            }
        });
    }

    private void bindClick() {
        // 出发城市
        findViewById(R.id.pp_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 means origin and 2 means destination; onActivityResult uses the
                // same codes to decide which group to fill.
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "出发地点");
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
            }
        });
        // 到达城市
        findViewById(R.id.pp_end_city).setOnClickListener(new View.OnClickListener() {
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
            public void onClick(View view) {
                pvCustomOptions.show();
            }
        });
        // 人数加
        findViewById(R.id.seat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the seat count shown in siteView and raises it by one, up to 7; at 7 a
                // tap leaves it unchanged.
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat < 7) {
                    seat++;
                    siteView.setText("" + seat);
                }
            }
        });
        // 人数减
        findViewById(R.id.seat_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seat = Integer.parseInt(siteView.getText().toString());
                // The count never drops below 0, but submit rejects a count of "0".
                if (seat > 0) {
                    seat--;
                    siteView.setText("" + seat);
                }
            }
        });
        findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps all four origin fields with the four destination fields through
                // temporaries. A side left empty then shows its placeholder string instead of an
                // empty label.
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
        findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a submission is pending.
                if (canClick) {
                    // Checks run in order and only the first failure is toasted: origin group,
                    // destination group, seat count (empty or "0"), price, then time.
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
                        // Cleared before the request is sent, so further taps are ignored until
                        // the failure callback sets it back.
                        canClick = false;
                        Map<String, String> map = new HashMap<String, String>();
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
                        map.put("remark", remarkView.getText().toString());
                        map.put("userId", userId);
                        ServerRequest.requestForMap(context, ServerPath.URL_TRIP_PASSENGER, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                            @Override
                            public void onResultSuccess(Map<String, String> resultMap) {
                                Intent intent = new Intent(PublishPassengerActivity.this, PublishSuccessActivity.class);
                                intent.putExtra("type", "2");
                                intent.putExtra("fromCityLat", fromCityLat);
                                intent.putExtra("fromCityLng", fromCityLng);
                                intent.putExtra("toCityLat", toCityLat);
                                intent.putExtra("toCityLng", toCityLng);
                                // The amount passed on is price × seats with two decimals; price
                                // "25" and 3 seats give "75.00".
                                double sum = Double.parseDouble(priceView.getText().toString()) * Double.parseDouble(siteView.getText().toString());
                                intent.putExtra("price", String.format("%.2f", sum));
                                startActivity(intent);
                                // Finishing means back navigation does not return to the submitted
                                // form.
                                finish();
                            }
                        }, new ServerRequest.RequestReturnFail() {
                            @Override
                            public void onResultFail(String errcode, String errmsg) {
                                // Allows another attempt after the server reports a failure; its
                                // message is shown as a toast.
                                canClick = true;
                                ToastUtils.toastShowShort(PublishPassengerActivity.this, errmsg);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes when no intent comes back, for example when the picker is left without
        // choosing.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
                    // The label shows addressShow, while the address extra is what is stored and
                    // later sent.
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

    /**
     * 请求常用行程
     *
     * @param start 起始位置
     */
    public void requestData(final int start) {
        // A first-page request empties the list before sending; the success callback clears it
        // again so that a first page replaces any rows added while it was in flight.
        if (start == 0) {
            offenList.clear();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("start", start + "");
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_OFFEN, map, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> resultList) {
                // Each successful load sets the title action text and its listener, which opens
                // the frequent-route dialog.
                offenLineView.setText(R.string.offen_line);
                offenLineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.show();
                        WindowManager m = getWindowManager();
                        Display d = m.getDefaultDisplay();
                        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
                        // Size is applied after show(): 80% of the display height and 90% of its
                        // width, e.g. 1536 by 972 on a 1920 by 1080 display.
                        p.height = (int) (d.getHeight() * 0.8);
                        p.width = (int) (d.getWidth() * 0.9);
                        alertDialog.getWindow().setAttributes(p);
                    }
                });
                if (start == 0) {
                    offenList.clear();
                }
                offenList.addAll(resultList);
                // A page with fewer than 10 rows is taken as the last one, so 7 rows turn
                // load-more off and 10 rows keep it on.
                if (resultList.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // Ends the list's loading state with the number of rows received, then redraws the
                // rows.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            // A failure keeps the list and the title action as they were and only ends the refresh.
            @Override
            public void onResultFail(String errcode, String errmsg) {
                lRecyclerView.refreshComplete(0);
            }
        });
    }

    /**
     * Holds the three text views of one frequent-route row.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView nameView, fromView, toView;

        private ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            fromView = (TextView) itemView.findViewById(R.id.item_from);
            toView = (TextView) itemView.findViewById(R.id.item_to);
        }
    }
}
