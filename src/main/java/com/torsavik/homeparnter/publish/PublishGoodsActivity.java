/*
 * Screen for publishing a goods shipment: the user sets a departure and a destination, either from
 * the address picker, the stored current location or a saved trip, picks a departure time in a
 * day/hour/minute wheel, fills in goods, price, contact and remark, and submits them to the
 * server. Each end keeps city, latitude, longitude and address in four string fields. The picker
 * result, the swap button, the saved-trip dialog and the submit handler all share those fields.
 * The time wheel writes a yyyyMMddHHmm string into date. Saved trips load page by page into a
 * dialog opened from the title bar, which only becomes active after the first successful fetch.
 */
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

/**
 * 发布货源界面
 */
public class PublishGoodsActivity extends AppCompatActivity {
    private Context context;
    private TextView timeView;
    private EditText peoplePhoneView;//下单人联系方式
    private EditText remarkView;//备注
    //年月日时分
    private String date = "";
    private TextView cityFromView;//出发地
    private TextView cityToView;//目的地
    /**
     * All location fields start as "" so the publish check treats an untouched end as missing;
     * they stay blank until the stored location, the address picker or a saved trip fills them.
     */
    private String fromCity = "";//出发地城市
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";//出发地地址
    private String toCity = "";//目的地城市
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";//目的地地址
    private EditText goodsView;//货物描述
    private EditText priceView;//价格
    private EditText peopleView;//下单人
    /**
     * Read once in onCreate with "" as the fallback when nothing is stored, and sent with both the
     * saved-trip query and the publish request.
     */
    private String userId;
    private SharedPreferences sharedPreferences;

    private OptionsPickerView pvCustomOptions;

    /**
     * The three option lists are parallel and index-aligned: options2Items.get(i) holds the hour
     * labels for day i, and options3Items.get(i).get(j) holds the minute labels for that hour. The
     * selection handler indexes all three with the same positions.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();//时
    private List<List<List<String>>> options3Items = new ArrayList<>();//分

    private RequestQueue requestQueue;
    private TextView offenLineView;//常用行程入口
    private AlertDialog alertDialog;//常用行程列表
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Holds the saved trips shown in the dialog. Its size is the offset for the next page, so it
     * must only grow by whole pages appended in order.
     */
    private List<Map<String, String>> offenList;
    /**
     * Blocks repeated publish taps while a request is in flight; it is cleared only by the failure
     * callback, because success finishes the activity.
     */
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_goods);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        offenList = new ArrayList<>();
        setTitle();
        bindView();
        initView();
        bindClick();
        // Runs after setTitle, bindView and initView because its success callback touches
        // offenLineView, lRecyclerView and the adapter. It also relies on requestQueue and userId
        // being set above.
        requestData(0);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley dispatchers so queued requests are no longer processed once the screen
        // is destroyed.
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.publish_trip_goods);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title-bar option view gets its text and click handler only inside a successful
        // saved-trip fetch, so until then it does nothing.
        offenLineView = findViewById(R.id.title_opt);
    }

    private void bindView() {
        timeView = findViewById(R.id.pg_time);
        cityFromView = findViewById(R.id.pg_start_city_textview);
        cityToView = findViewById(R.id.pg_end_city_textview);
        goodsView = findViewById(R.id.pg_goods);
        priceView = findViewById(R.id.publish_price);
        peopleView = findViewById(R.id.pg_people);
        peoplePhoneView = findViewById(R.id.pg_people_phone);
        remarkView = findViewById(R.id.publish_remark);
    }

    private void initView() {
        // Pre-fills the departure from the stored current location only when an address is stored.
        // The city value is the stored city and district joined without a separator.
        String locationAddress = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_ADDRESS, "");
        if (!StringUtils.isEmpty(locationAddress)) {
            fromAddress = locationAddress;
            fromCity = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_CITY, "")
                    + sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_DISTRICT, "");
            fromCityLat = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LAT, "");
            fromCityLng = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LNG, "");
            cityFromView.setText(fromAddress);
        }
        //时间选择器数据生成
        String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        for (int i = 0; i < dates.length; i++) {
            String day = dates[i];
            // Entries carrying a year lose their first five characters for display. The selection
            // handler still reads the four-digit year from the untouched dates entry at the same
            // index.
            if (day.contains("年")) {
                options1Items.add(day.substring(5));
            } else {
                options1Items.add(day);
            }
            //时
            List<String> list2 = new ArrayList<>();
            //分
            List<List<String>> list3 = new ArrayList<>();
            String[] newHours = DateUtils.getStringsAfterItem(day);
            for (int j = 0; j < newHours.length; j++) {
                list2.add(newHours[j] + "点");

                //分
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
                    //赋值时间
                    String day = options1Items.get(options1);
                    String hour = options2Items.get(options1).get(options2);
                    String min = options3Items.get(options1).get(options2).get(options3);
                    if ("今天".equals(day)) {
                        date = DateUtils.getCurTime("yyyyMMdd");
                    } else if ("明天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(1);
                    } else if ("后天".equals(day)) {
                        date = DateUtils.getDayAfterSingle(2);
                    } else {
                        String curYear = dates[options1].substring(0, 4);
                        String monthDay = DateUtils.changeTimeFormat(day, "MM月dd日 E", "MMdd");
                        date = curYear + monthDay;
                    }
                    // Drops the one-character suffix ("点" or "分") and zero-pads to two digits, so
                    // "9点" becomes "09" and the minute part stays fixed width.
                    date = date + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                            + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
                    //赋值时间文字
                    String tx = options1Items.get(options1)
                            + " " + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                            + ":" + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
                    timeView.setText(tx);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setLayoutRes(R.layout.pickerview_timer, new CustomListener() {
            @Override
            public void customLayout(View v) {
                //自定义布局中的控件初始化及事件处理
                v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel dismisses without returnData(), so date and the time text keep
                        // their previous values.
                        pvCustomOptions.dismiss();
                    }
                });

                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();

                    }
                });
            }
        }).build();
        // The picker must get all three levels together, since it uses the first-level index to
        // choose the nested hour and minute lists.
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);
        //常用行程
        View alertView = LayoutInflater.from(context).inflate(R.layout.alert_lrecycleview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press is consumed (true), so back does not close the saved-trip
                // dialog. Repeat events are not consumed; the dialog otherwise closes when an item
                // is picked.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {

                    return true;
                } else {
                    return false;
                }
            }
        }).setView(alertView);
        alertDialog = builder.create();
        lRecyclerView = alertView.findViewById(R.id.alert_lrecyclerview);
        // Wraps a plain adapter over offenList. Each row shows the trip's name, from and to text
        // taken from the "toName", "toFrom" and "toTo" keys.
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
                .setHeight(R.dimen.dp_10).setColorResource(R.color.COLOR_eeeeee).build();
        lRecyclerView.addItemDecoration(dividerDecoration);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Only load-more paging is used: pull-to-refresh is off, and each load-more request uses
        // the current list size as the start offset.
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
                // Copies both ends of the chosen saved trip into the from and to fields together,
                // overwriting anything picked earlier, and shows the "toFrom"/"toTo" text on the
                // two labels.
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
        findViewById(R.id.pg_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "出发地点");
                intent.putExtra("type", "1");
                // Request codes 1 and 2 tell onActivityResult which end to fill. The "type" extra
                // is passed to AddressInputActivity as "1" for the start and "2" for the end.
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.pg_end_city).setOnClickListener(new View.OnClickListener() {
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
        findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps all four fields of each end as a unit, so city, coordinates and address
                // stay paired. An end that becomes empty shows its placeholder string instead of
                // blank text.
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
            public void onClick(View v) {
                if (canClick) {
                    // Checks run in order and stop at the first failure, each showing its own
                    // toast. An end counts as missing if StringUtils.isEmpty rejects any of its
                    // four values.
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
                        //都不为空
                        canClick = false;
                        Map<String, String> map = new HashMap<>();
                        map.put("fromCity", fromCity);
                        map.put("fromAddress", fromAddress);
                        map.put("fromCityLat", fromCityLat);
                        map.put("fromCityLng", fromCityLng);
                        map.put("toCity", toCity);
                        map.put("toAddress", toAddress);
                        map.put("toCityLat", toCityLat);
                        map.put("toCityLng", toCityLng);
                        // The time was checked above; the remark may be empty.
                        map.put("date", date);
                        map.put("price", priceView.getText().toString());
                        map.put("remark", remarkView.getText().toString());
                        map.put("userId", userId);
                        map.put("goods", goodsView.getText().toString());
                        map.put("people", peopleView.getText().toString());
                        map.put("peoplePhone", peoplePhoneView.getText().toString());
                        // The server reply map itself is not read on success. Only the fields
                        // captured here, plus the price text, are forwarded.
                        ServerRequest.requestForMap(context, ServerPath.URL_TRIP_GOODS, map, requestQueue,
                                new ServerRequest.RequestReturnMapSuccess() {
                                    @Override
                                    public void onResultSuccess(Map<String, String> resultMap) {
                                        Intent intent = new Intent(context, PublishSuccessActivity.class);
                                        intent.putExtra("type", "3");
                                        intent.putExtra("fromCityLat", fromCityLat);
                                        intent.putExtra("fromCityLng", fromCityLng);
                                        intent.putExtra("toCityLat", toCityLat);
                                        intent.putExtra("toCityLng", toCityLng);
                                        // Reads the price text again and reformats it with two
                                        // decimals, so "12.5" is passed on as "12.50". The success
                                        // screen gets type "3" and the four coordinates.
                                        double sum = Double.parseDouble(priceView.getText().toString());
                                        intent.putExtra("price", String.format("%.2f", sum));
                                        startActivity(intent);
                                        finish();
                                    }
                                }, new ServerRequest.RequestReturnFail() {
                                    @Override
                                    public void onResultFail(String errcode, String errmsg) {
                                        canClick = true;
                                        ToastUtils.toastShowShort(context, errmsg);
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
        // A result without an Intent leaves both ends unchanged. With data, the request code picks
        // the end, and "addressShow" is shown while "address" is what gets submitted.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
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
     * start is the row offset: 0 for the first page, otherwise offenList.size(). A zero start
     * clears the list before the request, so a fresh load never appends to old rows.
     */
    public void requestData(final int start) {
        if (start == 0) {
            offenList.clear();
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("start", start + "");
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_OFFEN, map, requestQueue,
                new ServerRequest.RequestReturnListSuccess() {
                    @Override
                    public void onResultSuccess(List<Map<String, String>> resultList) {
                        // Each successful page re-applies the title text and click listener, so
                        // the entry stays usable after later pages load.
                        offenLineView.setText(R.string.offen_line);
                        offenLineView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is shown first, then resized to 90% of the display
                                // width and 80% of its height. On a 1080x1920 display that gives
                                // 972x1536.
                                alertDialog.show();
                                WindowManager m = getWindowManager();
                                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                                android.view.WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                                p.height = (int) (d.getHeight() * 0.8);
                                p.width = (int) (d.getWidth() * 0.9);
                                alertDialog.getWindow().setAttributes(p);     //设置生效
                            }
                        });
                        if (start == 0) {
                            offenList.clear();
                        }
                        offenList.addAll(resultList);
                        // A page of fewer than ten rows is treated as the last one. Example: 10
                        // rows keeps load-more on and the next call uses start 10; 4 more rows
                        // give a list of 14 and load-more turns off.
                        if (resultList.size() < 10) {
                            lRecyclerView.setLoadMoreEnabled(false);
                        } else {
                            lRecyclerView.setLoadMoreEnabled(true);
                        }
                        // Ends the footer's loading state with this page's row count before the
                        // adapter redraws with the merged list.
                        lRecyclerView.refreshComplete(resultList.size());
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, new ServerRequest.RequestReturnFail() {
                    // A failed fetch leaves the list and the load-more state unchanged and only
                    // ends the refresh.
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        lRecyclerView.refreshComplete(0);
                    }
                });
    }

    /**
     * Holds the three text views of one saved-trip row, looked up once when the row view is
     * inflated.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView nameView;
        private TextView fromView;
        private TextView toView;

        private ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            fromView = itemView.findViewById(R.id.item_from);
            toView = itemView.findViewById(R.id.item_to);
        }
    }
}
