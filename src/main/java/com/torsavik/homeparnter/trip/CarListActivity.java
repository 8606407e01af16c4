/*
 * Shows a pull-to-refresh list of trip posts of type "1" loaded from the server, filtered by route
 * and date values picked in a filter screen. onCreate builds the views, adapter and click
 * handlers, then calls requestData. onResume, pull-to-refresh, a new filter result, the filter
 * close icon and the handler all reload from offset zero, while load-more passes the current row
 * count as the offset. The six filter strings are the shared state: they are sent to the filter
 * screen, replaced from its result in onActivityResult, and turned into request parameters.
 * dataList backs the adapter and is emptied on every offset-zero load.
 */
package com.torsavik.homeparnter.trip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 车找人
 */
public class CarListActivity extends AppCompatActivity {
    /**
     * Holds this activity so that anonymous listeners can pass it to intents, requests and toasts.
     */
    private Context context;

    private TextView filterCityView;
    private TextView filterTimeView;
    private LinearLayout filterLayout;
    private ImageView filterCloseView;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private LinearLayout loadingLayout;

    /**
     * Preferences file named after the package and private to the app; this class writes to it
     * only for request code 1 in onActivityResult.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Volley queue created once in onCreate and reused by every requestData call.
     */
    private RequestQueue requestQueue;
    private LRecyclerView lRecyclerView;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;
    private TextView novalueAddView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Rows for the adapter, each a map of server fields such as tpDate, tpType and tpPrice;
     * emptied on offset-zero loads and appended to on load-more.
     */
    private List<Map<String, String>> dataList;

    /**
     * All six filter values start empty, are sent to the filter screen, are overwritten from its
     * result and are reset to empty by the close icon.
     */
    private String fromCity = ""; // 车找人 - 出发城市
    private String toCity = ""; // 车找人 - 到达城市
    /**
     * Only dateStart and dateEnd are sent to the server; the two Show fields below are only text
     * for the filter bar.
     */
    private String dateStart = ""; // 车找人 - 开始日期
    private String dateEnd = ""; // 车找人 - 结束日期
    private String dateStartShow = ""; // 车找人 - 开始日期
    private String dateEndShow = ""; // 车找人 - 结束日期

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_list_common);

        // The theme must provide an action bar, because the result is used without a null check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_main);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<>();
        sharedPreferences = this.getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // Order matters: bindView fills the view fields that initView and bindClick use, and
        // requestData(0) needs lRecyclerViewAdapter from initView because it notifies the adapter
        // straight away.
        this.setTitle();
        this.bindView();
        this.initView();
        this.bindClick();
        this.requestData(0);

        // 管理activity
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.title_back);
        titleTextView.setText("车找人");
        // Tapping anywhere in the title area closes this screen.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarListActivity.this.finish();
            }
        });
    }

    // 回到页面时刷新数据
    public void onResume() {
        // Reloads from offset zero every time the screen returns to the foreground, so the list
        // picks up any changes made while another screen was open.
        super.onResume();
        this.requestData(0);
    }

    /**
     * Looks up views in trip_list_common; must run before initView and bindClick, which
     * dereference these fields.
     */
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
        // Inner adapter that reads dataList directly; it is wrapped by LRecyclerViewAdapter below,
        // and the wrapper is what gets notified and receives item clicks.
        RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_trip_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ItemHolder itemHolder = (ItemHolder) holder;

                final Map<String, String> map = dataList.get(position);
                // tpDate is reformatted through DateUtils before display.
                itemHolder.timeView.setText(DateUtils.changeTimeFormatChinese(map.get("tpDate")));
                itemHolder.fromView.setText(map.get("tpFrom"));
                itemHolder.toView.setText(map.get("tpTo"));

                // 展示货物信息
                if (!StringUtils.isEmpty(map.get("tpGoods"))) {
                    // The else branch must hide the goods row, because recycled holders would
                    // otherwise keep a previous row's goods visible.
                    itemHolder.goodsView.setText(map.get("tpGoods"));
                    itemHolder.goodsLayout.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.goodsLayout.setVisibility(View.GONE);
                }

                // tpType chooses the price and seat labels. For "1", the remaining seats are
                // tpAllSeat minus tpSeat: tpAllSeat "4" and tpSeat "1" show 余座：3个, and an empty
                // tpSeat leaves the full count. Integer.parseInt throws NumberFormatException if
                // tpAllSeat is empty or not a number.
                String type = map.get("tpType");
                if ("1".equals(type)) {
                    int tpAllSeat = Integer.parseInt(map.get("tpAllSeat"));
                    String tpSeat = map.get("tpSeat");
                    if (!StringUtils.isEmpty(tpSeat)) {
                        tpAllSeat = tpAllSeat - Integer.parseInt(tpSeat);
                    }
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText("余座：" + tpAllSeat + "个");
                } else if ("2".equals(type)) {
                    // For "2", tpAllSeat is shown as a count of people, with no subtraction.
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText(map.get("tpAllSeat") + "人");
                } else {
                    // Any other type shows a price for the whole trip and clears the seat text, so
                    // a recycled row does not show an old count.
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元");
                    itemHolder.seatView.setText("");
                }

                itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // 展示备注信息
                String tpRemark = map.get("tpRemark");
                // Hidden in the else branch for the same recycling reason as the goods row.
                if (!StringUtils.isEmpty(tpRemark)) {
                    itemHolder.remarkLayout.setVisibility(View.VISIBLE);
                    itemHolder.remarkView.setText(tpRemark);
                } else {
                    itemHolder.remarkLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };

        // 添加分割线
        DividerDecoration divider = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColor(getResources().getColor(R.color.BG_COLOR))
                .build();
        lRecyclerView.addItemDecoration(divider);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The assignment inside the call stores the wrapper in lRecyclerViewAdapter, which
        // requestData notifies and which receives the item click listener.
        lRecyclerView.setAdapter(lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter));

        // Load-more starts off; requestData turns it on only after a page returns 10 or more rows.
        lRecyclerView.setLoadMoreEnabled(false); // 不开启 load more 功能
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page's offset is the number of rows already held, so it is 10 after one
                // full page.
                CarListActivity.this.requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                CarListActivity.this.requestData(0);
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bun = new Bundle();
                // Passes the row's tpId as tripId to the detail screen, which LoginInterceptor
                // opens by class name.
                bun.putString("tripId", dataList.get(position).get("tpId"));
                LoginInterceptor.interceptor(CarListActivity.this.context, "com.torsavik.homeparnter.trip.CarDetailActivity",bun);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 saves the returned city in preferences under
        // LocalInfo.CURRENT_SELECT_CITY and does not reload the list.
        if (requestCode == 1) {
            if (data != null && data.hasExtra("city")) {
                String cityName = data.getStringExtra("city");
                // commit writes the value synchronously before it returns.
                sharedPreferences.edit().putString(LocalInfo.CURRENT_SELECT_CITY, cityName).commit();
            }
        } else if (requestCode == 2) {
            // A null Intent leaves the current filters and list unchanged.
            if (data != null) {
                filterLayout.setVisibility(View.VISIBLE);

                // All six filter values are replaced from the result; getStringExtra returns null
                // for any extra that is absent.
                fromCity = data.getStringExtra("fromCity");
                toCity = data.getStringExtra("toCity");
                dateStart = data.getStringExtra("dateStart");
                dateEnd = data.getStringExtra("dateEnd");
                dateStartShow = data.getStringExtra("dateStartShow");
                dateEndShow = data.getStringExtra("dateEndShow");

                // 如果没有选择筛选内容，目前暂时不展示顶部筛选数据
                // 如果有过筛选数据，但又点击了重置，则要隐藏过滤框
                if (StringUtils.isEmpty(fromCity)
                        && StringUtils.isEmpty(toCity)
                        && StringUtils.isEmpty(dateStartShow)
                        && StringUtils.isEmpty(dateEndShow)) {
                    // All four display values are empty, as after a reset in the filter screen, so
                    // the bar is hidden; no reload is made in this branch.
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                        filterCityView.setVisibility(View.GONE);
                    }

                    if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                        filterTimeView.setVisibility(View.GONE);
                    }

                    // The city label has three forms: from only, to only, or both joined by a
                    // dash, so fromCity A and toCity B give "A — B".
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

                    // The time label shows a start alone as "start 以后", an end alone as "当前 —
                    // end", and both as "start — end".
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

                    // Reloads from offset zero with the new filters applied.
                    requestData(0);
                }
            }
        }
    }

    /**
     * Any message posted to this handler reloads from offset zero; what the message contains is
     * ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            CarListActivity.this.requestData(0);
            super.handleMessage(msg);
        }
    };

    private void bindClick() {
        findViewById(R.id.title_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PublishActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.title_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current filters so that the filter screen opens with them filled in;
                // its result comes back through onActivityResult with request code 2.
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

        // 筛选条件
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the title filter button, so tapping the visible filter bar reopens the
                // editor with the active filters.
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

        filterCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every filter and reloads; with dateStart empty, requestData then falls
                // back to the current time.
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

    // 请求首页数据
    public void requestData(final int start) {
        // An offset of 0 means a fresh load: the list is emptied and redrawn at once, and the
        // loading view is shown with the empty view hidden until a response arrives.
        if (start == 0) {
            dataList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.VISIBLE);
            novalueLayout.setVisibility(View.GONE);
        }

        // An empty filter is left out of the parameters completely rather than sent as an empty
        // string.
        Map<String, String> param = new HashMap<>();

        // 筛选条件: 有才加上筛选条件
        if (!TextUtils.isEmpty(fromCity)) {
            param.put("fromCity", fromCity);
        }

        if (!TextUtils.isEmpty(toCity)) {
            param.put("toCity", toCity);
        }

        // When no start date is chosen, the current time in yyyyMMddHHmm format is sent, so every
        // request carries a start bound.
        if (!TextUtils.isEmpty(dateStart)) {
            param.put("dateStart", dateStart);
        } else {
            param.put("dateStart", DateUtils.getCurTime("yyyyMMddHHmm"));
        }

        if (!TextUtils.isEmpty(dateEnd)) {
            param.put("dateEnd", dateEnd);
        }

        // start is sent as a decimal string and gives the offset into the server's results.
        param.put("type", "1"); // 车找人
        param.put("start", start + "");
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_PUBLISH_LIST, param, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> resultList) {
                // Cleared again when the response arrives, so any rows appended since the request
                // began are dropped before this page is added.
                if (start == 0) {
                    dataList.clear();
                }
                novalueLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                dataList.addAll(resultList);

                // 判断 load more 是否有效
                if (resultList.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }

                // The list view is told the page size to end its refresh or load-more indicator,
                // then the wrapper is notified after dataList has changed.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // Ends any pull-to-refresh or load-more indicator with zero new rows.
                lRecyclerView.refreshComplete(0);
                loadingLayout.setVisibility(View.GONE);
                if (start == 0) { // 首次加载或下拉刷新失败
                    // The server's errmsg is shown in the empty view in place of the list.
                    novalueLayout.setVisibility(View.VISIBLE);
                    novalueInfoView.setText(errmsg);
                    // The add button in the empty view opens the car publish screen through
                    // LoginInterceptor's car-auth check.
                    novalueAddView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginInterceptor.interceptorCarAuth(context, "com.torsavik.homeparnter.publish.PublishCarActivity", new Bundle());
                        }
                    });

                    // Tapping the empty view itself retries the first page.
                    novalueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            novalueLayout.setVisibility(View.GONE);
                            requestData(0);
                        }
                    });
                } else {
                    // A failed load-more keeps the rows already shown and only shows a short
                    // toast.
                    ToastUtils.toastShowShort(context, errmsg);
                }
            }
        });
    }

    /**
     * Looks up the row's views once for each inflated main_trip_item, so onBindViewHolder only
     * sets text and visibility.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView timeView;
        private TextView fromView;
        private TextView toView;
        private TextView goodsView;
        private LinearLayout goodsLayout;
        private TextView priceView;
        private TextView seatView;
        private TextView clickView;
        private LinearLayout remarkLayout;
        private TextView remarkView;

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
