/*
 * Shows a paged list of published trips that the server returns for request type "2", with an
 * optional filter by departure city, arrival city and time range. onCreate wires the views, the
 * adapter and the click handlers, then loads the first page. requestData is the single path to the
 * server: offset 0 replaces the list, while a larger offset appends the next page. The six filter
 * fields are shared state: FilterActivity receives and returns them, the close button clears them,
 * and every request is built from them. onActivityResult applies a returned filter, redraws the
 * filter bar and reloads from the first page.
 */
package com.torsavik.homeparnter.trip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.main.FilterActivity;
import com.torsavik.homeparnter.publish.PublishActivity;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each row is a Map from server field names to string values, and the adapter reads those fields
 * directly by key.
 */
public class PassengerListActivity extends AppCompatActivity {

    private Context context;
    private TextView filterCityView;
    private TextView filterTimeView;
    private ImageView filterCloseView;
    private LinearLayout filterLayout;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;
    private TextView novalueAddView;
    /**
     * Rows currently shown, in server order; its size doubles as the offset for the next page
     * request.
     */
    private List<Map<String, String>> dataList;
    private RequestQueue requestQueue;
    /**
     * The fields start as empty strings so that an unfiltered request omits these keys; after a
     * filter result they may hold null, which TextUtils.isEmpty also treats as empty.
     */
    private String fromCity = "";
    private String toCity = "";
    /**
     * dateStart and dateEnd are the values sent to the server, while the matching Show fields are
     * only the labels displayed in the filter bar; both pairs travel together to and from
     * FilterActivity.
     */
    private String dateStart = "";
    private String dateEnd = "";
    private String dateStartShow = "";
    private String dateEndShow = "";
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private SharedPreferences sharedPreferences;
    private LinearLayout loadingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_list_common);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_main);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        // Holds a Volley queue owned by this activity; every list request in requestData is posted
        // to it.
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<>();
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        setTitle();
        bindView();
        initView();
        bindClick();
        // Loads the first page as soon as the views are bound, because requestData needs
        // lRecyclerViewAdapter, loadingLayout and novalueLayout to be set.
        requestData(0);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from offset 0 each time the activity comes back to the foreground, so rows added
        // or changed on other screens appear; any loaded extra pages are dropped.
        requestData(0);
    }

    private void setTitle() {
        TextView titleBack = (TextView) findViewById(R.id.title_back);
        titleBack.setText("人找车");
        // The whole title area acts as a back button and closes this screen.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        filterCityView = (TextView) findViewById(R.id.filter_city_view);
        filterTimeView = (TextView) findViewById(R.id.filter_time_view);
        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        filterCloseView = (ImageView) findViewById(R.id.filter_delete);
        lRecyclerView = (LRecyclerView) findViewById(R.id.common_lrecyclerview);
        novalueLayout = (LinearLayout) findViewById(R.id.novalue);
        novalueInfoView = (TextView) findViewById(R.id.novalue_info);
        novalueAddView = (TextView) findViewById(R.id.novalue_add);
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

    }

    private void initView() {
        // The inner adapter owns the row layout and binding, and LRecyclerViewAdapter wraps it so
        // that LRecyclerView can add its refresh header and load-more footer.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_trip_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ItemHolder itemHolder = (ItemHolder) holder;
                // position indexes dataList directly, so the list and the adapter must be notified
                // together whenever dataList changes.
                Map<String, String> map = dataList.get(position);
                // tpDate is converted by DateUtils into a display form before it is shown.
                itemHolder.timeView.setText(DateUtils.changeTimeFormatChinese(map.get("tpDate")));
                itemHolder.fromView.setText(map.get("tpFrom"));
                itemHolder.toView.setText(map.get("tpTo"));
                // The goods and remark rows collapse entirely with GONE when their field is empty,
                // so recycled holders do not keep a previous row's text.
                if (!StringUtils.isEmpty(map.get("tpGoods"))) {
                    itemHolder.goodsView.setText(map.get("tpGoods"));
                    itemHolder.goodsLayout.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.goodsLayout.setVisibility(View.GONE);
                }
                String type = map.get("tpType");
                // tpType chooses the price and seat text. Type "1" shows a per-person price and
                // the remaining seats; for example tpAllSeat "4" and tpSeat "1" give 4 - 1 = 3.
                // Type "2" shows a per-person price and the raw tpAllSeat count. Any other type
                // shows a plain price and clears the seat text.
                if ("1".equals(type)) {
                    // tpAllSeat must be a numeric string for type "1" rows, and tpSeat too when it
                    // is present, because Integer.parseInt throws on anything else.
                    int seat = Integer.parseInt(map.get("tpAllSeat"));
                    String bookSeat = map.get("tpSeat");
                    if (!StringUtils.isEmpty(bookSeat)) {
                        seat = seat - Integer.parseInt(bookSeat);
                    }
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText("余座：" + seat + "个");
                } else if ("2".equals(type)) {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText(map.get("tpAllSeat") + "人");
                } else {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元");
                    itemHolder.seatView.setText("");
                }
                itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                String remark = map.get("tpRemark");
                if (!StringUtils.isEmpty(remark)) {
                    itemHolder.remarkLayout.setVisibility(View.VISIBLE);
                    itemHolder.remarkView.setText(remark);
                } else {
                    itemHolder.remarkLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

        });
        // Inserts a gap of dimension dp_10 between rows, filled with the BG_COLOR resource.
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColor(getResources().getColor(R.color.BG_COLOR))
                .build();
        lRecyclerView.addItemDecoration(dividerDecoration);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more stays off until a first page comes back full; requestData turns it on or off
        // after every response.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passes the count of rows already loaded as the offset. For example, after one
                // full page of 10 rows the next request asks for start=10.
                requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from offset 0, which clears the list and shows the
                // loading layout.
                requestData(0);
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bun = new Bundle();
                // Passes the row's tpId under the key "tripId" to the detail screen, which
                // LoginInterceptor opens by its class name.
                bun.putString("tripId", dataList.get(position).get("tpId"));
                LoginInterceptor.interceptorLoginAndCarAuth(context, "com.torsavik.homeparnter.trip.PassengerDetailActivity", bun, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 saves a returned city under LocalInfo.CURRENT_SELECT_CITY in this app's
        // private preferences; it does not change the list filter.
        if (requestCode == 1) {
            if (data != null && data.hasExtra("city")) {
                String selectCity = data.getStringExtra("city");
                sharedPreferences.edit().putString(LocalInfo.CURRENT_SELECT_CITY, selectCity).commit();
            }
        } else if (requestCode == 2) {
            // Request code 2 is FilterActivity's result. A null Intent leaves the current filter
            // untouched, while a non-null one overwrites all six fields, including with null for
            // extras that are missing.
            if (data != null) {
                filterLayout.setVisibility(View.VISIBLE);
                fromCity = data.getStringExtra("fromCity");
                toCity = data.getStringExtra("toCity");
                dateStart = data.getStringExtra("dateStart");
                dateEnd = data.getStringExtra("dateEnd");
                dateStartShow = data.getStringExtra("dateStartShow");
                dateEndShow = data.getStringExtra("dateEndShow");
                // When every shown filter value is empty, the bar is hidden and the method returns
                // without its own reload. The first page is still fetched again by onResume, which
                // runs after onActivityResult.
                if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity) && StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                    filterLayout.setVisibility(View.GONE);
                    return;
                } else {
                    filterLayout.setVisibility(View.VISIBLE);
                }
                // These two early hides are provisional, because the if/else chains below set the
                // final visibility of both views in every branch.
                if (StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                    filterCityView.setVisibility(View.GONE);
                }
                if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                    filterTimeView.setVisibility(View.GONE);
                }
                // Picks the city label from which ends are set. From only gives a departure label,
                // To only gives an arrival label, and both give "from — to".
                if (!StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                    filterCityView.setVisibility(View.VISIBLE);
                    filterCityView.setText("出发城市：" + fromCity);
                } else if (StringUtils.isEmpty(fromCity) && !StringUtils.isEmpty(toCity)) {
                    filterCityView.setVisibility(View.VISIBLE);
                    filterCityView.setText("到达城市：" + toCity);
                } else if (!StringUtils.isEmpty(fromCity) && !StringUtils.isEmpty(toCity)) {
                    filterCityView.setVisibility(View.VISIBLE);
                    filterCityView.setText(fromCity + " — " + toCity);
                } else {
                    filterCityView.setVisibility(View.GONE);
                }

                // Picks the time label in the same way. Start only gives "start onward", End only
                // gives "now — end", and both give "start — end".
                if (!StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                    filterTimeView.setVisibility(View.VISIBLE);
                    filterTimeView.setText(dateStartShow + " 以后");
                } else if (StringUtils.isEmpty(dateStartShow) && !StringUtils.isEmpty(dateEndShow)) {
                    filterTimeView.setVisibility(View.VISIBLE);
                    filterTimeView.setText("当前 — " + dateEndShow);
                } else if (!StringUtils.isEmpty(dateStartShow) && !StringUtils.isEmpty(dateEndShow)) {
                    filterTimeView.setVisibility(View.VISIBLE);
                    filterTimeView.setText(dateStartShow + " — " + dateEndShow);
                } else {
                    filterTimeView.setVisibility(View.GONE);
                }
                // Reloads from the first page so that the list matches the new filter.
                requestData(0);
            }
        }
    }

    private void bindClick() {
        findViewById(R.id.title_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublishActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.title_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current filter to FilterActivity so it opens pre-filled; request code
                // 2 routes its result to the filter branch of onActivityResult.
                Intent intent = new Intent(context, FilterActivity.class);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("toCity", toCity);
                intent.putExtra("dateStartShow", dateStartShow);
                intent.putExtra("dateEndShow", dateEndShow);
                intent.putExtra("dateStart", dateStart);
                intent.putExtra("dateEnd", dateEnd);
                startActivityForResult(intent, 2);
            }
        });

        // Tapping the filter bar opens the same filter screen with the same extras as the title
        // filter button.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FilterActivity.class);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("toCity", toCity);
                intent.putExtra("dateStartShow", dateStartShow);
                intent.putExtra("dateEndShow", dateEndShow);
                intent.putExtra("dateStart", dateStart);
                intent.putExtra("dateEnd", dateEnd);
                startActivityForResult(intent, 2);
            }
        });
        // Clearing the filter resets all six fields to empty strings rather than null and reloads,
        // so the next request falls back to the defaults in requestData.
        filterCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                fromCity = "";
                toCity = "";
                dateStart = "";
                dateEnd = "";
                dateStartShow = "";
                dateEndShow = "";
                requestData(0);
            }
        });
    }


    public void requestData(final int start) {
        // A first-page request clears the rows at once and shows the loading layout, so stale rows
        // are not visible while the request is in flight.
        if (start == 0) {
            dataList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.VISIBLE);
            novalueLayout.setVisibility(View.GONE);
        }
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(fromCity)) {
            map.put("fromCity", fromCity);
        }
        if (!TextUtils.isEmpty(toCity)) {
            map.put("toCity", toCity);
        }
        if (!TextUtils.isEmpty(dateStart)) {
            map.put("dateStart", dateStart);
        } else {
            // With no start date chosen, the current time in yyyyMMddHHmm format is sent, so by
            // default the server is asked for trips from now on; dateEnd is sent only when it is
            // set.
            map.put("dateStart", DateUtils.getCurTime("yyyyMMddHHmm"));
        }
        if (!TextUtils.isEmpty(dateEnd)) {
            map.put("dateEnd", dateEnd);
        }
        // type is always "2" here, and start carries the row offset as a decimal string.
        map.put("type", "2");
        map.put("start", start + "");
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_PUBLISH_LIST, map, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> resultList) {
                // The list is cleared again on success because several first-page requests can
                // overlap, for example those sent from onCreate and onResume. Each clear keeps
                // only the latest response's rows instead of appending one first page after
                // another.
                if (start == 0) {
                    dataList.clear();
                }
                novalueLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                dataList.addAll(resultList);

                // A page is treated as 10 rows. Fewer than 10 means the server has nothing
                // further, so load-more is turned off; exactly 10 leaves it on for another
                // request.
                if (resultList.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // Tells LRecyclerView how many rows arrived so it can end its refresh or load-more
                // state before the adapter redraws.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // Passing 0 ends any pending refresh or load-more animation even though no rows
                // were added.
                lRecyclerView.refreshComplete(0);
                loadingLayout.setVisibility(View.GONE);
                // A failed first page shows the empty-state layout with the server's message; a
                // failed later page keeps the loaded rows and only shows a toast.
                if (start == 0) {
                    novalueLayout.setVisibility(View.VISIBLE);
                    novalueInfoView.setText(errmsg);
                    // The add button opens the passenger publish screen through LoginInterceptor,
                    // by class name and with an empty Bundle.
                    novalueAddView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishPassengerActivity", new Bundle());
                        }
                    });
                    // Tapping the empty-state area retries the first page, with the loading layout
                    // shown again in its place.
                    novalueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            novalueLayout.setVisibility(View.GONE);
                            requestData(0);
                        }
                    });
                } else {
                    ToastUtils.toastShowShort(context, errmsg);
                }
            }
        });
    }

    /**
     * Caches the row's child views once per inflated view, so onBindViewHolder can rebind recycled
     * rows without repeated findViewById calls.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView timeView;
        private TextView fromView;
        private TextView toView;
        private TextView goodsView;
        private TextView priceView;
        private TextView seatView;
        private TextView clickView;
        private TextView remarkView;
        private LinearLayout goodsLayout;
        private LinearLayout remarkLayout;

        private ItemHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            fromView = (TextView) itemView.findViewById(R.id.item_from);
            toView = (TextView) itemView.findViewById(R.id.item_to);
            goodsView = (TextView) itemView.findViewById(R.id.item_goods);
            goodsLayout = (LinearLayout) itemView.findViewById(R.id.item_goods_layout);
            priceView = (TextView) itemView.findViewById(R.id.item_price);
            seatView = (TextView) itemView.findViewById(R.id.item_seat);
            clickView = (TextView) itemView.findViewById(R.id.item_click);
            remarkLayout = (LinearLayout) itemView.findViewById(R.id.item_remark_layout);
            remarkView = (TextView) itemView.findViewById(R.id.item_remark);
        }
    }

}
