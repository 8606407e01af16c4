/*
 * Shows the points-history entries of the user whose id is stored in shared preferences, as a
 * pull-to-refresh list that can page in more rows. onCreate reads that id, binds and configures
 * the views, then calls requestData(0); pull-to-refresh calls it again with 0 and load-more calls
 * it with the current row count. The success callback fills dataList, which the inner adapter
 * reads directly, so that list is the one piece of state shared between network and UI. The
 * failure callback shows a tap-to-retry panel when the list is empty and a toast otherwise.
 */
package com.torsavik.homeparnter.member;

import android.content.Context;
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
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralActivity extends AppCompatActivity {

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Empty-state panel: shown only after a failed request with no rows loaded, and then it also
     * acts as the retry button.
     */
    private LinearLayout novalueLayout;
    /**
     * Loading panel; hidden by either request callback and made visible again only by the retry
     * tap.
     */
    private LinearLayout loadingLayout;
    private TextView novalueInfoView;//无数据信息提示

    private AVLoadingIndicatorView avLoadingIndicatorView;//加载提示view

    private RequestQueue requestQueue;
    private Context context;

    private SharedPreferences sharedPreferences;
    /**
     * The adapter reads this list directly. Rows are removed only by a successful offset-0
     * request, so a failed refresh leaves the old rows on screen.
     */
    private List<Map<String,String>> dataList;//用来存列表单信息的list
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_lrecycleview);
        /********************设置自定义标题栏*********************/
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.context = this;
        requestQueue = Volley.newRequestQueue(this);
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // An empty string when no id has been stored, and then sent as-is in every request.
        userId = sharedPreferences.getString(LocalInfo.USER_ID,"");
        dataList = new ArrayList<>();

        setTitle();//设置标题栏
        bindView();//关联布局
        initView();//控件初始化参数设置
        bindClick();//事件触发
        // First page from offset 0; the loading panel stays up until one of the callbacks hides
        // it.
        requestData(0);//查询数据

        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        TextView titleView = (TextView) findViewById(R.id.title_back);
        titleView.setText("积分详细");

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralActivity.this.finish();
            }
        });
    }

    private void bindView(){
        lRecyclerView = (LRecyclerView)findViewById(R.id.common_lrecycleview);
        novalueLayout = (LinearLayout)findViewById(R.id.novalue);
        novalueInfoView = (TextView)findViewById(R.id.novalue_info);
        avLoadingIndicatorView = (AVLoadingIndicatorView)findViewById(R.id.av_loading);
        loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
    }

    private void initView(){
        // The plain adapter indexes dataList by position, so its row count is always
        // dataList.size(); LRecyclerViewAdapter wraps it for LRecyclerView.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                //创建Item对象的地方
                View view = LayoutInflater.from(context).inflate(R.layout.integral_item, parent, false);
                ItemHolder viewHolder = new ItemHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                //Item对象和数据绑定的地方
                ItemHolder itemHolder = (ItemHolder)holder;
                Map<String,String> map = dataList.get(position);
                itemHolder.typeView.setText(map.get("ihType"));
                // Operator text and amount are concatenated, e.g. "+" and "20" give "+20"; a
                // missing key appears as the text null.
                itemHolder.valueView.setText(map.get("ihOpt")+map.get("ihIntegral"));
                itemHolder.timeView.setText(DateUtils.showTime(map.get("ihTime")));
            }

            @Override
            public int getItemCount() {
                //获取item的数量
                return dataList.size();
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more starts off and is turned on only after a page of 10 or more rows arrives.
        lRecyclerView.setLoadMoreEnabled(false);

        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(0);
            }
        });

        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page begins at the current row count: after two full pages of 10 it
                // requests start=20.
                requestData(dataList.size());
            }
        });
    }

    private void bindClick(){

    }

    /**
     * 查询数据
     */
    private void requestData(final int start){
        Map<String,String> params = new HashMap<>();
        params.put("userId",userId);
        // start is sent as a decimal string, 0 for a refresh or the row count for a following
        // page.
        params.put("start",""+start);

        ServerRequest.requestForList(context, ServerPath.URL_INTEGRAL, params, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> resultList) {
                // Only an offset-0 result replaces the list; clearing here instead of before
                // sending keeps the old rows visible until new ones arrive.
                if(start == 0){
                    dataList.clear();
                }
                novalueLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                dataList.addAll(resultList);

                // Fewer than 10 rows is taken as the last page and turns load-more off; 10 or more
                // leaves it on, so a page of 7 ends paging while a page of 10 allows one more
                // request.
                if(resultList.size()<10){
                    lRecyclerView.setLoadMoreEnabled(false);
                }else{
                    lRecyclerView.setLoadMoreEnabled(true);
                }
                // Passes the number of rows this request added so the view can end its refresh or
                // load-more state.
                lRecyclerView.refreshComplete(resultList.size());
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // Ends the pending refresh or load-more with zero new rows before the error is
                // shown.
                lRecyclerView.refreshComplete(0);
                loadingLayout.setVisibility(View.GONE);
                // With nothing listed, the error text goes into the empty panel, which becomes a
                // retry button; with rows already shown they stay and the error is only toasted.
                if(dataList.size() == 0){
                    novalueLayout.setVisibility(View.VISIBLE);
                    novalueInfoView.setText(errmsg);
                    // Set again on each such failure, replacing the previous listener.
                    novalueLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The loading view is shown while the retry runs. Either callback hides
                            // it again.
                            loadingLayout.setVisibility(View.VISIBLE);
                            novalueLayout.setVisibility(View.GONE);
                            requestData(0);
                        }
                    });
                }else{//给出错误提示
                    ToastUtils.toastShowShort(context,errmsg);
                }
            }
        });
    }

    /**
     * Keeps the three text views of one integral_item row so each bind only sets text.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        private TextView typeView;
        private TextView valueView;
        private TextView timeView;

        public ItemHolder(View view) {
            super(view);
            typeView = (TextView)view.findViewById(R.id.item_type);
            valueView = (TextView)view.findViewById(R.id.item_value);
            timeView = (TextView)view.findViewById(R.id.item_time);
        }
    }
}
