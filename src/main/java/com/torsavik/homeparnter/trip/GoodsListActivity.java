/*
 * Shows a paged list of trip postings requested with type "3", narrowed by an optional from/to
 * city and date range that FilterActivity returns. requestData(start) builds the query from the
 * filter fields and either replaces the list (start 0) or appends a page to it. The adapter binds
 * rows from the shared dataList, whose size is both the item count and the offset for the next
 * page. Filter fields are set by onActivityResult for request code 2 and cleared by the close
 * icon, and each change reloads from offset zero. Tapping a row passes its tpId to
 * LoginInterceptor to open a detail screen.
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
 * 类功能描述： 同城坐车 货车列表
 */

public class GoodsListActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; used for the divider, starting activities and every server
     * request.
     */
    private Context context;

    /**
     * One Volley queue per activity instance, passed to each ServerRequest call.
     */
    private RequestQueue requestQueue;
    /**
     * Filter state, where an empty value means no filter on that field; dateStart and dateEnd go
     * to the server, while the Show variants are only displayed in the filter bar and handed back
     * to FilterActivity.
     */
    private String fromCity = "";
    private String toCity = "";
    private String dateStart = "";
    private String dateEnd = "";
    private String dateStartShow = "";
    private String dateEndShow = "";
    /**
     * Only written in onActivityResult for request code 1, storing the chosen city under
     * LocalInfo.CURRENT_SELECT_CITY.
     */
    private SharedPreferences sharedPreferences;

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Rows as returned by the server, keyed by names such as tpDate, tpType and tpPrice; shared by
     * the adapter and requestData, and its size is used as the next page offset.
     */
    private List<Map<String, String>> dataList;

    private LinearLayout loadingLayout;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    private LinearLayout filterLayout;
    private ImageView filterCloseView;
    private TextView filterCityView;
    private TextView filterTimeView;

    private LinearLayout novalueLayout;
    private TextView novalueInfoView;
    private TextView novalueAddView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trip_list_common);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_main);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<>();

        sharedPreferences = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);

        // bindView must run before initView and bindClick, which use the views it looks up, and
        // requestData needs the adapter created in initView.
        setTitle();
        bindView();
        initView();
        bindClick();
        requestData(0);
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView title = (TextView)findViewById(R.id.title_back);
        title.setText("货找车");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reloads from offset zero each time the screen comes back to the front, so the list is
     * refetched after returning from the publish, filter or detail screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestData(0);
    }

    private void bindView() {
        filterCityView = (TextView)findViewById(R.id.filter_city_view);
        filterTimeView = (TextView)findViewById(R.id.filter_time_view);
        filterLayout = (LinearLayout)findViewById(R.id.filter_layout);
        filterCloseView = (ImageView)findViewById(R.id.filter_delete);
        lRecyclerView = (LRecyclerView)findViewById(R.id.common_lrecyclerview);
        novalueLayout = (LinearLayout)findViewById(R.id.novalue);
        novalueInfoView = (TextView)findViewById(R.id.novalue_info);
        novalueAddView = (TextView)findViewById(R.id.novalue_add);
        avLoadingIndicatorView = (AVLoadingIndicatorView)findViewById(R.id.av_loading);
        loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
    }

    private void initView() {
        // The inner adapter reads straight from dataList; the LRecyclerViewAdapter wrapper is what
        // the LRecyclerView and the item click listener work with.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_trip_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(item);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ItemHolder itemHolder = (ItemHolder)holder;
                final Map<String, String> map = dataList.get(position);
                itemHolder.timeView.setText(DateUtils.changeTimeFormatChinese(map.get("tpDate")));
                itemHolder.fromView.setText(map.get("tpFrom"));
                itemHolder.toView.setText(map.get("tpTo"));

                // Holders are recycled, so both branches set visibility; otherwise a reused row
                // would keep the goods line of an earlier row.
                if (!StringUtils.isEmpty(map.get("tpGoods"))) {
                    itemHolder.goodsView.setText(map.get("tpGoods"));
                    itemHolder.goodsLayout.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.goodsLayout.setVisibility(View.GONE);
                }

                // tpType picks the pricing layout: "1" shows a per-person price and remaining
                // seats, "2" a per-person price with tpAllSeat as a head count, anything else a
                // flat price with no seat text.
                String type = map.get("tpType");
                if ("1".equals(type)) {
                    // Remaining seats are tpAllSeat minus tpSeat; e.g. tpAllSeat "4" and tpSeat
                    // "1" give "余座：3个".
                    int tpAllSeat = Integer.parseInt(map.get("tpAllSeat"));
                    String tpSeat = map.get("tpSeat");
                    if (!StringUtils.isEmpty(tpSeat)) {
                        // An empty or missing tpSeat leaves every seat counted as remaining.
                        tpAllSeat -= Integer.parseInt(tpSeat);
                    }
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText("余座：" + tpAllSeat + "个");
                } else if ("2".equals(type)) {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText(map.get("tpAllSeat") + "人");
                } else {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元");
                    // Cleared explicitly so a recycled row does not show seat text from a type 1
                    // or 2 row.
                    itemHolder.seatView.setText("");
                }

                itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Same visibility pattern as the goods line: shown with text when tpRemark is
                // non-empty, hidden otherwise.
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

        // Puts a 10dp gap in the background colour between cards.
        DividerDecoration divider = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColor(getResources().getColor(R.color.BG_COLOR))
                .build();
        lRecyclerView.addItemDecoration(divider);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more starts off; requestData turns it on only after a page of 10 or more rows
        // arrives.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The current row count is the next offset; e.g. after two full pages of 10 rows
                // the request goes out with start 20.
                requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from offset zero, clearing the list first.
                requestData(0);
            }
        });

        // Passes the row's tpId in a Bundle under tripId, and names the target screen by its class
        // string.
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bun = new Bundle();
                bun.putString("tripId", dataList.get(position).get("tpId"));
                LoginInterceptor.interceptorCarAuth(context, "com.torsavik.homeparnter.trip.GoodsDetailActivity", bun);
            }
        });
    }

    /**
     * Request code 1 carries a city extra that is saved to preferences; request code 2 carries the
     * full filter from FilterActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null && data.hasExtra("city")) {
                String city = data.getStringExtra("city");
                sharedPreferences.edit().putString(LocalInfo.CURRENT_SELECT_CITY, city).commit();
            }
        } else if (requestCode == 2) {
            // A result without data leaves the current filter and list untouched.
            if (data != null) {
                filterLayout.setVisibility(View.VISIBLE);

                // All six fields are replaced; an absent extra becomes null, which
                // TextUtils.isEmpty in requestData treats as empty, so that parameter is dropped.
                fromCity = data.getStringExtra("fromCity");
                toCity = data.getStringExtra("toCity");
                dateStart = data.getStringExtra("dateStart");
                dateEnd = data.getStringExtra("dateEnd");
                dateStartShow = data.getStringExtra("dateStartShow");
                dateEndShow = data.getStringExtra("dateEndShow");

                // With no city and no displayed date the bar is hidden and no reload happens in
                // this branch.
                if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)
                    && StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);
                    if (StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                        filterCityView.setVisibility(View.GONE);
                    }
                    if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                        filterTimeView.setVisibility(View.GONE);
                    }

                    // City label: only from gives "出发城市：X", only to gives "到达城市：Y", both give "X —
                    // Y", neither hides the label.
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

                    // Time label: only a start gives "start 以后", only an end gives "当前 — end",
                    // both give "start — end", neither hides the label.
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
                    // Reload from offset zero so the list reflects the new filter.
                    requestData(0);
                }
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

        // Both the filter title button and the filter bar open FilterActivity pre-filled with all
        // six current values, under request code 2 so onActivityResult applies what comes back.
        findViewById(R.id.title_filter).setOnClickListener(new View.OnClickListener() {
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

        // Clears every filter field and reloads; requestData then falls back to the current time
        // for dateStart.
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
     * start is the row offset; 0 clears the list and shows the loading view at once, any other
     * value appends the next page to dataList.
     */
    public void requestData(final int start) {
        if (start == 0) {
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
            // The query always carries a dateStart, defaulting to the current time in yyyyMMddHHmm
            // form when none is set.
            map.put("dateStart", DateUtils.getCurTime("yyyyMMddHHmm"));
        }

        if (!TextUtils.isEmpty(dateEnd)) {
            map.put("dateEnd", dateEnd);
        }

        // type is fixed at "3"; start goes as a decimal string.
        map.put("type", "3");
        map.put("start", start + "");

        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_PUBLISH_LIST, map, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String,String>> resultList) {
                // Cleared again on success so a first page replaces any rows that arrived between
                // the request and this response.
                if (start == 0) {
                    dataList.clear();
                }
                novalueLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                dataList.addAll(resultList);

                // Fewer than 10 rows is taken as the last page; e.g. 7 rows turn load-more off, 10
                // rows keep it on.
                if (resultList.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // Ends the refresh or load-more state of the LRecyclerView with the number of rows
                // received.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // The refresh state is ended on failure too.
                lRecyclerView.refreshComplete(0);
                loadingLayout.setVisibility(View.GONE);
                // A failed first page shows the empty view with the server message; its add button
                // opens PublishGoodsActivity through LoginInterceptor and tapping the view
                // retries. A failed later page only shows a toast and keeps the rows already
                // loaded.
                if (start == 0) {
                    novalueLayout.setVisibility(View.VISIBLE);
                    novalueInfoView.setText(errmsg);
                    novalueAddView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishGoodsActivity", new Bundle());
                        }
                    });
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
     * Any message sent to this handler reloads the list from offset zero on the thread whose
     * looper it was created on, the main thread here.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            requestData(0);
            super.handleMessage(msg);
        }
    };

    /**
     * Caches the views of one main_trip_item row, looked up once when the row is inflated.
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
            timeView = (TextView)itemView.findViewById(R.id.item_time);
            fromView = (TextView)itemView.findViewById(R.id.item_from);
            toView = (TextView)itemView.findViewById(R.id.item_to);
            goodsView = (TextView)itemView.findViewById(R.id.item_goods);
            goodsLayout = (LinearLayout)itemView.findViewById(R.id.item_goods_layout);
            priceView = (TextView)itemView.findViewById(R.id.item_price);
            seatView = (TextView)itemView.findViewById(R.id.item_seat);
            clickView = (TextView)itemView.findViewById(R.id.item_click);

            remarkLayout = (LinearLayout)itemView.findViewById(R.id.item_remark_layout);
            remarkView = (TextView)itemView.findViewById(R.id.item_remark);
        }
    }
}
