/*
 * Lists the signed-in user's trips grouped under status headers, with pull-to-refresh and paged
 * load-more. The user id is read from shared preferences in onCreate. Each onResume reloads from
 * offset 0, so returning from a detail screen shows fresh data. requestData fills two lists:
 * dataList holds only the server rows and sets the paging offset, while dataListShow mixes header
 * maps keyed "title" in with those rows and is what the adapter draws. statusList records which
 * statuses already have a header since the last reset. Tapping a trip row opens a detail screen
 * chosen by the trip's type code.
 */
package com.torsavik.homeparnter.person;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.trip.BelongDetailActivity;
import com.torsavik.homeparnter.trip.CarDetailActivity;
import com.torsavik.homeparnter.trip.GoodsDetailActivity;
import com.torsavik.homeparnter.trip.PassengerDetailActivity;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyTripsActivity extends AppCompatActivity {

    private Context context;
    private RequestQueue requestQueue;
    /**
     * Raw trip rows from every page loaded since the last reset. Its size is the offset sent when
     * the next page is requested.
     */
    private List<Map<String, String>> dataList;
    /**
     * The rows actually displayed: the server rows plus one header map for each distinct status,
     * in arrival order. Adapter positions index into this list.
     */
    private List<Map<String, String>> dataListShow;
    /**
     * Status codes that already have a header in dataListShow, so each header is added only once.
     */
    private List<String> statusList;
    /**
     * The user whose trips are requested. It is set once in onCreate from shared preferences under
     * LocalInfo.USER_ID and defaults to an empty string when nothing is stored.
     */
    private String userId;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LinearLayout loadingLayout;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_lrecycleview);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        requestQueue = Volley.newRequestQueue(this);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID,"");

        dataList = new ArrayList<>();
        dataListShow = new ArrayList<>();
        // All three lists must exist before onResume triggers the first requestData.
        statusList = new LinkedList<>();
        setTitle();
        bindView();
        initView();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, because onResume follows onCreate, so onCreate needs no
        // separate initial load.
        requestData(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.my_trip);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView() {
        lRecyclerView = (LRecyclerView) findViewById(R.id.common_lrecycleview);
        novalueLayout = (LinearLayout) findViewById(R.id.novalue);
        novalueInfoView = (TextView) findViewById(R.id.novalue_info);
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    }

    private void initView() {
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;
                // Type 1 comes from getItemViewType for header maps and uses the title layout;
                // every other type gets the trip row layout.
                if (viewType == 1) {
                    View itemView = LayoutInflater.from(MyTripsActivity.this).inflate(R.layout.trip_item_short_title,
                            parent, false);
                    ItemHolderTitle holder = new ItemHolderTitle(itemView);
                    viewHolder = holder;
                } else {
                    View itemView = LayoutInflater.from(MyTripsActivity.this).inflate(R.layout.trip_item_short,
                            parent, false);
                    ItemHolder holder = new ItemHolder(itemView);
                    viewHolder = holder;
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                Map<String, String> tripMap = dataListShow.get(position);
                // The holder class decides how the row is bound. Trip rows show the formatted
                // date, the type name and both endpoints; headers show only the status name.
                if(viewHolder instanceof  ItemHolder) {
                    ItemHolder holder = (ItemHolder) viewHolder;
                    holder.timeView.setText(DateUtils.changeTimeFormatChinese(tripMap.get("tpDate")));
                    holder.typeView.setText(tripMap.get("tpTypeName"));
                    holder.fromView.setText(tripMap.get("tpFrom"));
                    holder.toView.setText(tripMap.get("tpTo"));
                }else{
                    ItemHolderTitle holder = (ItemHolderTitle)viewHolder;
                    holder.statusView.setText(tripMap.get("name"));
                }
            }

            @Override
            public int getItemCount() {
                return dataListShow.size();
            }

            @Override
            public int getItemViewType(int position) {
                Map<String, String> tripMap = dataListShow.get(position);
                // Only the header maps built in requestData are expected to carry a "title" key. A
                // server row containing that key would be drawn as a header.
                return tripMap.containsKey("title") ? 1 : 2;
            }
        });
        DividerDecoration divider = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColor(getResources().getColor(R.color.BG_COLOR))
                .build();
        lRecyclerView.addItemDecoration(divider);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more stays off until a full page arrives; requestData turns it on when a response
        // has at least 10 rows.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is dataList.size(), not dataListShow.size(), because dataListShow
                // also holds header maps. For example, after one page of 10 trips in two statuses,
                // dataListShow has 12 entries, but the next request sends start=10.
                requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(0);
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions come from dataListShow, so taps on header rows reach this listener
                // too; the "title" check ignores them.
                Map<String, String> tempMap = dataListShow.get(position);
                if (!tempMap.containsKey("title")) {
                    String tripType = tempMap.get("tpType");
                    // The trip type code picks the screen: "1" opens car, "2" passenger, "3" goods
                    // and "4" belong detail, and any other code makes the tap do nothing. Each
                    // screen receives the trip id under "tripId".
                    if ("2".equals(tripType)) {
                        Intent intent = new Intent(context, PassengerDetailActivity.class);
                        intent.putExtra("tripId", tempMap.get("tpId"));
                        startActivity(intent);
                    } else if ("1".equals(tripType)) {
                        Intent intent = new Intent(context, CarDetailActivity.class);
                        intent.putExtra("tripId", tempMap.get("tpId"));
                        startActivity(intent);
                    } else if ("3".equals(tripType)) {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("tripId", tempMap.get("tpId"));
                        startActivity(intent);
                    } else if ("4".equals(tripType)) {
                        Intent intent = new Intent(context, BelongDetailActivity.class);
                        intent.putExtra("tripId", tempMap.get("tpId"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void requestData(int start) {
        // A start of 0 means a full reload. All three lists are cleared together so that headers
        // are rebuilt from scratch. The adapter is notified at once so it stops drawing the
        // removed rows, and the loading view replaces any empty-state view.
        if (start == 0) {
            dataList.clear();
            dataListShow.clear();
            statusList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.VISIBLE);
            novalueLayout.setVisibility(View.GONE);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        // The offset is sent as decimal text, e.g. 20 becomes "20".
        map.put("start", start + "");

        ServerRequest.requestForList(this,ServerPath.URL_MY_TRIP,map,requestQueue,new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> response) {
                novalueLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // Server rows go into dataList before the loop runs; header maps are never added
                // to dataList.
                dataList.addAll(response);
                for(Map<String,String> map:response){
                    String status = map.get("tpStatus");
                    // A header is inserted the first time a status appears since the last reset,
                    // directly before that row. For example, statuses 1, 1, 2 on the first page
                    // give [header 1, row, row, header 2, row]. A status already seen gets no new
                    // header, so rows sit under their matching header only when the server returns
                    // them ordered by status.
                    if(!statusList.contains(status)) {
                        statusList.add(status);
                        Map<String, String> newMap = new HashMap<>();
                        newMap.put("title", status);
                        // Codes "0" through "7" each get a fixed label. Any other status still
                        // gets a header map with "title" set but no "name" entry.
                        if("0".equals(status)){
                            newMap.put("name","待支付");
                        }else if("1".equals(status)){
                            newMap.put("name","待接单");
                        }else if("2".equals(status)){
                            newMap.put("name","待出行");
                        }else if("3".equals(status)){
                            newMap.put("name","出行中");
                        }else if("4".equals(status)){
                            newMap.put("name","已到达");
                        }else if("5".equals(status)){
                            newMap.put("name","已评价");
                        }else if("6".equals(status)){
                            newMap.put("name","已取消");
                        }else if("7".equals(status)){
                            newMap.put("name","已失效");
                        }
                        dataListShow.add(newMap);
                    }
                    dataListShow.add(map);
                }
                // A page of fewer than 10 rows is treated as the last one, so load-more is turned
                // off. A page of 10 or more keeps it on.
                if (response.size() < 10) {
                    lRecyclerView.setLoadMoreEnabled(false);
                } else {
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // refreshComplete ends the pull or load-more indicator with the number of rows
                // just received, and then the whole list is redrawn.
                lRecyclerView.refreshComplete(response.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String msgCode, String msgInfo) {
                // Called with 0 so that the pull or load-more indicator stops even though nothing
                // was added.
                lRecyclerView.refreshComplete(0);
                loadingLayout.setVisibility(View.GONE);
                // When nothing has been loaded, the failure message fills the empty-state view,
                // which then works as a tap-to-retry full reload. When rows are already shown, a
                // toast is used instead so the existing data stays visible.
                if (dataList.size() == 0) {
                    novalueLayout.setVisibility(View.VISIBLE);
                    novalueInfoView.setText(msgInfo);
                    novalueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            novalueLayout.setVisibility(View.GONE);
                            requestData(0);
                        }
                    });
                } else {
                    ToastUtils.toastShowShort(MyTripsActivity.this,msgInfo);
                }
            }
        });
    }

    class ItemHolderTitle extends RecyclerView.ViewHolder {

        private TextView statusView;

        private ItemHolderTitle(View view) {
            super(view);
            // itemView is the view passed to super, so this lookup finds the same view as calling
            // view.findViewById.
            statusView = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView typeView;
        private TextView fromView;
        private TextView toView;

        private ItemHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.item_time);
            typeView = (TextView) view.findViewById(R.id.item_type);
            fromView = (TextView) view.findViewById(R.id.item_from);
            toView = (TextView) view.findViewById(R.id.item_to);
        }
    }
}
