/*
 * Shows a paged, pull-to-refresh list of trip records fetched from the server, narrowed by
 * optional city and date filters. Every load goes through requestData: a start of 0 clears the
 * shared dataList and shows the loading view, while a nonzero start appends the next page. The
 * inner adapter reads dataList directly and binds each row through ItemHolder. Filter state lives
 * in six string fields; they are set from the FilterActivity result, cleared by the filter bar's
 * close view, sent back to FilterActivity when it reopens, and sent to the server on every
 * request.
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
 * 包车列表
 */
public class BelongListActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;
    private TextView novalueAddView;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private LinearLayout loadingLayout;
    private TextView filterCityView;
    private TextView filterTimeView;
    private LinearLayout filterLayout;
    private ImageView filterCloseView;

    /**
     * Rows from the server, each a map of string fields such as tpDate, tpFrom and tpType; the
     * adapter's item count and every click position index straight into this list, so it is
     * changed only together with notifyDataSetChanged.
     */
    private List<Map<String, String>> dataList;
    /**
     * An empty filter value means no filter, and its key is left out of the request; dateStart is
     * the exception and falls back to the current time.
     */
    private String fromCity = "";
    private String toCity = "";
    private String dateStart = "";
    private String dateEnd = "";
    /**
     * Display forms of the date range, used only for the filter bar text and for prefilling
     * FilterActivity; dateStart and dateEnd are the forms sent to the server.
     */
    private String dateStartShow = "";
    private String dateEndShow = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_list_common);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_main);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<>();
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        setTitle();
        bindView();
        initView();
        bindClick();
        requestData(0);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestData(0);
    }

    /**
     * Sets the title text and makes the whole title area close the screen.
     */
    private void setTitle() {
        TextView title = findViewById(R.id.title_back);
        title.setText("包车");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        filterCityView = findViewById(R.id.filter_city_view);
        filterTimeView = findViewById(R.id.filter_time_view);
        filterLayout = findViewById(R.id.filter_layout);
        filterCloseView = findViewById(R.id.filter_delete);

        lRecyclerView = findViewById(R.id.common_lrecyclerview);
        novalueLayout = findViewById(R.id.novalue);
        novalueInfoView = findViewById(R.id.novalue_info);
        novalueAddView = findViewById(R.id.novalue_add);
        avLoadingIndicatorView = findViewById(R.id.av_loading);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    /**
     * Wraps a plain adapter over dataList in LRecyclerViewAdapter, which provides the refresh
     * header, the load-more footer and item clicks, then wires paging and refresh to requestData.
     */
    private void initView() {
        RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View inflateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_trip_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(inflateView);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ItemHolder itemHolder = (ItemHolder) holder;
                Map<String, String> map = dataList.get(position);

                // tpDate is converted by DateUtils into the Chinese date form before display.
                String time = DateUtils.changeTimeFormatChinese(map.get("tpDate"));
                itemHolder.timeView.setText(time);

                String from = map.get("tpFrom");
                itemHolder.fromView.setText(from);
                String to = map.get("tpTo");
                itemHolder.toView.setText(to);

                String goods = map.get("tpGoods");
                // Goods are optional; when they are empty the whole goods row is hidden rather
                // than shown blank.
                if (!StringUtils.isEmpty(goods)) {
                    itemHolder.goodsView.setText(goods);
                    itemHolder.goodsLayout.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.goodsLayout.setVisibility(View.GONE);
                }

                String type = map.get("tpType");
                // For type "1", remaining seats are tpAllSeat minus tpSeat; for example, 4 and 1
                // show 3. Type "2" shows tpAllSeat as a head count, and both of these types show a
                // per-person price. Any other type shows a total price and clears the seat text.
                if ("1".equals(type)) {
                    // tpAllSeat, and tpSeat when present, must be numeric strings for type "1", or
                    // parseInt throws NumberFormatException.
                    int allSeat = Integer.parseInt(map.get("tpAllSeat"));
                    String passengers = map.get("tpSeat");
                    if (!StringUtils.isEmpty(passengers)) {
                        allSeat = allSeat - Integer.parseInt(passengers);
                    }
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText("余座：" + allSeat + "个");
                } else if ("2".equals(type)) {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText(map.get("tpAllSeat") + "人");
                } else {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元");
                    itemHolder.seatView.setText("");
                }

                itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                String remark = map.get("tpRemark");
                // The remark row follows the same show-or-hide rule as goods.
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
        };


        // Adds a 10dp gap in the background colour between cards.
        DividerDecoration divider = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColor(getResources().getColor(R.color.BG_COLOR))
                .build();
        lRecyclerView.addItemDecoration(divider);

        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);

        // Load-more stays off until a reply brings a full page of 10 rows.
        lRecyclerView.setLoadMoreEnabled(false);//上拉加载
        // 设置下拉刷新和上拉加载监听
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page's offset is the number of rows already loaded; for example, after
                // one full page of 10, start is 10.
                requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(0);
            }
        });

        // 点击监听
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bun = new Bundle();
                bun.putString("tripId", dataList.get(position).get("tpId"));
                LoginInterceptor.interceptorCarAuth(context, "com.torsavik.homeparnter.trip.BelongDetailActivity", bun);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null && data.hasExtra("city")) {
                String city = data.getStringExtra("city");
                sharedPreferences.edit().putString(LocalInfo.CURRENT_SELECT_CITY, city).commit();
            }
        } else if (requestCode == 2) {
            // A null intent means FilterActivity returned nothing, so the filters stay as they
            // were and nothing reloads.
            if (data != null) {
                filterLayout.setVisibility(View.VISIBLE);
                fromCity = data.getStringExtra("fromCity");
                toCity = data.getStringExtra("toCity");
                dateStart = data.getStringExtra("dateStart");
                dateEnd = data.getStringExtra("dateEnd");
                dateStartShow = data.getStringExtra("dateStartShow");
                dateEndShow = data.getStringExtra("dateEndShow");
                // When all four displayed values are empty, the filter bar is hidden, and only the
                // else branch below reloads the list.
                if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity) && StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);

                    if (StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                        filterCityView.setVisibility(View.GONE);
                    }
                    if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                        filterTimeView.setVisibility(View.GONE);
                    }
                    // City text covers three cases: origin only, destination only, or both joined
                    // by a dash.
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
                    // Time text covers three cases: start only, shown as "after start"; end only,
                    // shown as "now to end"; or both, shown as a range.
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
                    // The first page is reloaded with the new filters.
                    requestData(0);
                }
            }
        }
    }

    /**
     * Title buttons open the publish screen or the filter screen. The filter bar reopens the
     * filter screen, and its close view drops all filters.
     */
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
                // Current values, both display and server forms, are passed in so FilterActivity
                // can prefill them; request code 2 routes its result to onActivityResult.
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
        // All six filter fields are reset to empty, so the next request sends only the default
        // start time, type and offset.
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

    /**
     * start is a row offset: 0 means a fresh first-page load that replaces the list, and anything
     * else appends the next page.
     */
    public void requestData(final int start) {
        if (start == 0) {
            // Cleared at once, and the adapter told, so it never shows old rows under the new
            // loading state.
            dataList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.VISIBLE);
            novalueLayout.setVisibility(View.GONE);
        }

        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(fromCity)) {
            map.put("fromCity", fromCity);
        }
        if (!TextUtils.isEmpty(toCity)) {
            map.put("toCity", toCity);
        }
        if (!TextUtils.isEmpty(dateStart)) {
            map.put("dateStart", dateStart);
        } else {
            // With no chosen start date, the current time is sent as a yyyyMMddHHmm string, so
            // results begin from now.
            map.put("dateStart", DateUtils.getCurTime("yyyyMMddHHmm"));
        }
        if (!TextUtils.isEmpty(dateEnd)) {
            map.put("dateEnd", dateEnd);
        }
        // A fixed type value is always sent for this list, together with the offset as a string.
        map.put("type", "4");
        map.put("start", start + "");
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_PUBLISH_LIST, map, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> resultList) {
                // Cleared again on a first-page reply, so it replaces any rows that another reply
                // added after the clear at the start of the call.
                if (start == 0) {
                    dataList.clear();
                }
                novalueLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                dataList.addAll(resultList);
                // A reply with fewer than 10 rows is treated as the last page. For example, 7 rows
                // turn load-more off, while 10 rows keep it on.
                if (resultList.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // Tells the list how many rows arrived, so it can end the refresh or load-more
                // indicator.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // The indicator is stopped and loading hidden for any failure; what follows
                // depends on whether the list was empty.
                lRecyclerView.refreshComplete(0);
                loadingLayout.setVisibility(View.GONE);
                // A failed first page shows the empty view with the server's message. Its add
                // button opens the publish screen through the login check, and tapping the empty
                // view retries from the first page.
                if (start == 0) {
                    novalueLayout.setVisibility(View.VISIBLE);
                    novalueInfoView.setText(errmsg);
                    novalueAddView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishBelongActivity", new Bundle());
                        }
                    });
                    novalueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            novalueLayout.setVisibility(View.GONE);
                            requestData(0);
                        }
                    });
                } else {
                    // A failed later page keeps the rows already shown and only shows the message
                    // as a short toast.
                    ToastUtils.toastShowShort(context, errmsg);
                }
            }
        });
    }

    /**
     * Caches the views of one main_trip_item card, so binding does not look them up again for
     * every row.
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

        /**
         * All lookups are relative to the inflated item, so each holder points only at its own
         * card's views.
         */
        private ItemHolder(View item) {
            super(item);
            timeView = item.findViewById(R.id.item_time);
            fromView = item.findViewById(R.id.item_from);
            toView = item.findViewById(R.id.item_to);
            goodsView = item.findViewById(R.id.item_goods);
            goodsLayout = item.findViewById(R.id.item_goods_layout);
            priceView = item.findViewById(R.id.item_price);
            seatView = item.findViewById(R.id.item_seat);
            clickView = item.findViewById(R.id.item_click);
            remarkLayout = item.findViewById(R.id.item_remark_layout);
            remarkView = item.findViewById(R.id.item_remark);
        }
    }
}
