/*
 * Runs the screen where a user publishes a trip with a departure point, destination, time, seat
 * count, price and remark, and sends it to the server. onCreate wires the screen in order: title,
 * views, then the picker and dialog, then click handlers, and finally a first load of the user's
 * frequent routes. The from* and to* fields are filled by three paths: the address screen's
 * results in onActivityResult, the swap button, and a pick in the frequent-route dialog. The
 * publish button checks these fields and the picked date before posting. On success it opens
 * PublishSuccessActivity and closes this screen; canClick blocks repeat submits while a request is
 * pending.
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
 * Screen state lives in instance fields, so each listener and server callback reads the values
 * current at the moment it runs.
 */
public class PublishBelongActivity extends AppCompatActivity {

    private Context context;

    /**
     * Every view field is null until bindView runs, so that method must run before initView and
     * bindClick.
     */
    private TextView timeView;
    private TextView cityFromView;
    private TextView cityToView;
    private TextView siteView;
    private EditText priceView;
    private EditText remarkView;

    private OptionsPickerView pvCustomOptions;

    /**
     * Starts empty and is set only by the picker, as yyyyMMdd plus a two-digit hour and two-digit
     * minute. While it stays empty, publishing is refused with a toast.
     */
    private String date = "";

    /**
     * The publish button needs all four departure values non-empty; cityFromView shows fromAddress
     * or a separate display string.
     */
    private String fromCity = "";
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";

    /**
     * Destination values follow the same rules as the departure ones and are empty until the
     * address screen, the swap button or a frequent route fills them.
     */
    private String toCity = "";
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";

    private RequestQueue requestQueue;

    /**
     * The three option lists run in parallel: index i of options1Items is a day label,
     * options2Items.get(i) holds that day's hour labels, and options3Items.get(i).get(j) holds the
     * minute labels for hour j.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();

    private String userId;
    private SharedPreferences sharedPreferences;

    /**
     * Cleared when a publish request is sent and set again only by the failure callback, because a
     * success closes the screen.
     */
    private boolean canClick = true;

    /**
     * The title-bar option view gets its text and click listener only after a frequent-route load
     * succeeds; before that, a tap on it does nothing.
     */
    private TextView offenLineView;

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private AlertDialog alertDialog;

    /**
     * Shared backing list for the dialog adapter, the load-more offset and the item-click handler,
     * so all three always see the same rows.
     */
    private List<Map<String, String>> offenList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_passenger);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // One queue serves both the frequent-route loads and the publish request, and it is
        // stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        context = this;
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Empty when no user id has been saved; the empty value is still sent with both requests.
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        offenList = new ArrayList<>();
        // Order matters: the request callbacks use offenLineView, set in setTitle, and
        // lRecyclerView, set in initView, and initView writes into views that bindView looks up.
        setTitle();
        bindView();
        initView();
        bindClick();
        requestData(0);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so no more queued requests are sent for a
        // screen that is gone.
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.publish_trip_belong);
        // The whole title layout acts as the back control, not just the text.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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
        // Prefills the departure from the last saved location only when an address exists.
        // fromCity joins city and district with no separator, so city "A" and district "B" give
        // "AB".
        String locationAddress = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_ADDRESS, "");
        if (!StringUtils.isEmpty(locationAddress)) {
            fromAddress = locationAddress;
            fromCity = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_CITY, "") + sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_DISTRICT, "");
            fromCityLat = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LAT, "");
            fromCityLng = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LNG, "");
            cityFromView.setText(fromAddress);
        }

        // Builds one day label per entry of dates; the raw dates array is kept final because the
        // select listener reads the year back from it.
        final String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        for (int i = 0; i < dates.length; i++) {
            String day = dates[i];
            // Labels holding the year sign lose their first five characters: a four-character year
            // plus the sign. The select listener undoes this with substring(0, 4) on the raw
            // entry.
            if (day.contains("年")) {
                options1Items.add(day.substring(5));
            } else {
                options1Items.add(day);
            }

            List<String> list2 = new ArrayList<>();
            List<List<String>> list3 = new ArrayList<>();

            // Hour and minute choices are computed per day, and minutes per day and hour, so each
            // wheel can offer a different set.
            String[] newHours = DateUtils.getStringsAfterItem(day);
            for (int j = 0; j < newHours.length; j++) {
                // A one-character suffix is added to each hour and minute label; the select
                // listener strips exactly the last character before parsing.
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

        pvCustomOptions = new OptionsPickerView.Builder(context,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // Any parsing or index failure is printed and swallowed, so timeView does
                        // not change for that selection.
                        try {
                            String day = options1Items.get(options1);
                            String hour = options2Items.get(options1).get(options2);
                            String min = options3Items.get(options1).get(options2).get(options3);

                            // The three relative labels map straight to a day. Any other label is
                            // read back with format "MM月dd日 E" into MMdd, with the year taken from
                            // the raw dates entry because the label has lost it.
                            if ("今天".equals(day)) {
                                date = DateUtils.getCurTime("yyyyMMdd");
                            } else if ("明天".equals(day)) {
                                date = DateUtils.getDayAfterSingle(1);
                            } else if ("后天".equals(day)) {
                                date = DateUtils.getDayAfterSingle(2);
                            } else {
                                String curYear = dates[options1].substring(0, 4);
                                String monthday = DateUtils.changeTimeFormat(day, "MM月dd日 E", "MMdd");
                                date = curYear + monthday;
                            }
                            // Pads hour and minute to two digits. Hour label "9点" and minute "5分"
                            // append "0905" to the eight-digit day, so date becomes twelve digits.
                            date = date + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                                    + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));

                            // Shown text is the day label, a space, then HH:mm; the same example
                            // shows "<label> 09:05".
                            String tx = options1Items.get(options1) + " "
                                    + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1))) + ":"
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
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel positions to the select
                                // listener above, so the finish button must call it before
                                // dismiss.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .build();
        // Passing all three lists links the wheels, so changing the day reloads the hour wheel
        // from options2Items for that index.
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);

        // alertDialog

        View alertView = LayoutInflater.from(context).inflate(R.layout.alert_lrecycleview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A back key event with repeat count 0 is consumed, so pressing back does not close the
        // frequent-route dialog; other keys pass through.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }).setView(alertView);
        alertDialog = builder.create();

        lRecyclerView = (LRecyclerView) alertView.findViewById(R.id.alert_lrecyclerview);
        // The inner adapter reads offenList directly with keys toName, toFrom and toTo, so each
        // change to the list needs the notifyDataSetChanged in requestData.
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
                .setHeight(R.dimen.dp_10)
                .setColorResource(R.color.COLOR_eeeeee)
                .build();
        lRecyclerView.addItemDecoration(dividerDecoration);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Only paging forward is allowed; the list is refreshed from start 0 only by the first
        // load in onCreate.
        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset equals the number of rows held, so after two full pages of 10 the
                // next request asks from 20.
                requestData(offenList.size());
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Choosing a route overwrites both endpoints, including any address picked
                // earlier, then closes the dialog.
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
        findViewById(R.id.pp_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 1 and 2 pair with the switch in onActivityResult, which picks the
                // departure or destination fields by them.
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "出发地点");
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
            }
        });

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
            public void onClick(View v) {
                pvCustomOptions.show();
            }
        });

        findViewById(R.id.seat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seat count is kept only as the view's text and parsed on each tap. Add stops
                // at 7 and subtract at 0, so tapping add at 7 leaves 7.
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat < 7) {
                    siteView.setText((++seat) + "");
                }
            }
        });

        findViewById(R.id.seat_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int seat = Integer.parseInt(siteView.getText().toString());
                if (seat > 0) {
                    siteView.setText((--seat) + "");
                }
            }
        });

        findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps all four departure and destination values as one set through temporaries,
                // so coordinates stay with their address.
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

                // After a swap either side may be empty, so each label falls back to its
                // placeholder string instead of showing an empty address.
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
                // Taps while a request is pending are ignored with no message.
                if (canClick) {
                    // Checks run in a fixed order and only the first failing one shows a toast:
                    // departure, destination, seats, price, then time.
                    if (StringUtils.isEmpty(fromAddress, fromCity, fromCityLat, fromCityLng)) {
                        ToastUtils.toastShowShort(context, getString(R.string.error_city_from_empty));
                    } else if (StringUtils.isEmpty(toAddress, toCity, toCityLat, toCityLng)) {
                        ToastUtils.toastShowShort(context, getString(R.string.error_city_to_empty));
                    } else if (TextUtils.isEmpty(siteView.getText()) || "0".equals(siteView.getText().toString())) {
                        ToastUtils.toastShowShort(context, getString(R.string.error_site_empty));
                    } else if (TextUtils.isEmpty(priceView.getText())) {
                        ToastUtils.toastShowShort(context, getString(R.string.error_price_empty));
                    } else if (TextUtils.isEmpty(date)) {
                        // The publish_time string itself is used as the prompt to choose a time.
                        ToastUtils.toastShowShort(context, getString(R.string.publish_time));
                    } else {
                        // Cleared before the request is queued so a second tap during the round
                        // trip cannot post the trip twice.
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
                        map.put("date", date);
                        map.put("seat", siteView.getText().toString());
                        map.put("price", priceView.getText().toString());
                        map.put("remark", remarkView.getText().toString());
                        map.put("userId", userId);
                        ServerRequest.requestForMap(context, ServerPath.URL_TRIP_BELONG, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                            @Override
                            public void onResultSuccess(Map<String, String> resultMap) {
                                Intent intent = new Intent(PublishBelongActivity.this, PublishSuccessActivity.class);
                                intent.putExtra("type", "4");
                                intent.putExtra("fromCityLat", fromCityLat);
                                intent.putExtra("fromCityLng", fromCityLng);
                                intent.putExtra("toCityLat", toCityLat);
                                intent.putExtra("toCityLng", toCityLng);
                                // Total shown on the next screen is price times seats to two
                                // decimals; price 25 with 3 seats gives "75.00".
                                double sum = Double.parseDouble(priceView.getText().toString()) * Double.parseDouble(siteView.getText().toString());
                                intent.putExtra("price", String.format("%.2f", sum));
                                startActivity(intent);
                                // The screen finishes after a success, so canClick never needs
                                // resetting on this path.
                                finish();
                            }
                        }, new ServerRequest.RequestReturnFail() {
                            @Override
                            public void onResultFail(String errcode, String errmsg) {
                                // Re-enables the button so the user can fix the input or retry
                                // after the server's message.
                                canClick = true;
                                ToastUtils.toastShowShort(PublishBelongActivity.this, errmsg);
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
        // A null result, such as backing out of the address screen, keeps the current values.
        // resultCode is not checked, so any returned intent for code 1 or 2 is applied.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
                    // The label uses addressShow while the stored address value is what gets
                    // published.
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

    /**
     * Loads a page of the user's frequent routes from offset start. A start of 0 means a fresh
     * first page. A failure only ends the list's loading state, so the title button stays
     * inactive until some load succeeds.
     */
    public void requestData(final int start) {
        // Clearing before the request keeps stale rows out of a fresh load even if the response
        // never arrives.
        if (start == 0) {
            offenList.clear();
        }
        final Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("start", start + "");
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_OFFEN, map, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> resultList) {
                // The title button becomes active here and its listener is set again on each
                // successful page.
                offenLineView.setText(R.string.offen_line);
                offenLineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is shown before its window attributes are read and resized;
                        // on a 1920-pixel-tall screen the height becomes 1536.
                        alertDialog.show();
                        WindowManager m = getWindowManager();
                        Display d = m.getDefaultDisplay();
                        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
                        p.height = (int) (d.getHeight() * 0.8);   //设置dialog的高度为屏幕的0.8
                        p.width = (int) (d.getWidth() * 0.9);    //设置dialog的宽度为屏幕的0.9
                        alertDialog.getWindow().setAttributes(p);     //设置生效
                    }
                });

                // Cleared again when the first page arrives, so that page replaces whatever was in
                // the list at that moment.
                if (start == 0) {
                    offenList.clear();
                }
                offenList.addAll(resultList);
                // The page size is 10: a short page means no more data and turns load-more off,
                // while exactly 10 keeps it on.
                if (resultList.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // Ends the list's loading state with this page's count before the adapter redraws
                // from the updated offenList.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // Ending loading with zero rows lets the list leave its loading state without
                // adding anything.
                lRecyclerView.refreshComplete(0);
            }
        });
    }

    /**
     * Holds the three text views of one frequent-route row, which onBindViewHolder fills from the
     * matching offenList map.
     */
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
