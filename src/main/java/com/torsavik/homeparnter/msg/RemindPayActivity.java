/*
 * Payment-reminder list screen built on the shared common_lrecycleview layout, with its title
 * taken from R.string.remind_pay. onCreate sets up the custom title bar with a back tap, binds the
 * LRecyclerView, installs a wrapped adapter and registers with ExitApplication; onDestroy stops
 * this screen's own Volley queue. The adapter inflates remind_pay_item for every row, wraps it in
 * ItemHolder, and reports a fixed four rows.
 */
package com.torsavik.homeparnter.msg;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 缴费提醒页面
 */

public class RemindPayActivity  extends AppCompatActivity{
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private RequestQueue requestQueue;
    private Context context;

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

        setTitle();//设置标题栏
        bindView();//关联布局
        initView();//控件初始化参数设置
        bindClick();//事件触发

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate so nothing queued is sent after the screen closes.
        requestQueue.stop();
    }

    private void setTitle(){
        TextView titleView = (TextView) findViewById(R.id.title_back);
        // This title is a string resource, so it follows the locale-specific resource values.
        titleView.setText(R.string.remind_pay);

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindPayActivity.this.finish();
            }
        });
    }

    private void bindView(){
        // Only the list is bound; the empty and loading panels that common_lrecycleview also holds
        // are left as the layout defines them.
        lRecyclerView = (LRecyclerView)findViewById(R.id.common_lrecycleview);
    }

    private void initView(){
        // LRecyclerViewAdapter wraps a plain adapter with one view type, so every row uses
        // ItemHolder.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                //创建Item对象的地方
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remind_pay_item, parent, false);
                // The row was inflated with attachToRoot false, so it keeps the list's layout
                // params and RecyclerView adds it itself.
                ItemHolder viewHolder = new ItemHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                //Item对象和数据绑定的地方
                ItemHolder itemHolder = (ItemHolder)holder;
            }

            // Reports a fixed count, so four remind_pay_item rows are shown.
            @Override
            public int getItemCount() {
                //获取item的数量
                return 4;
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more is off from the start and nothing here switches it on.
        lRecyclerView.setLoadMoreEnabled(false);

        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
    }

    private void bindClick(){

    }

    /**
     * 查询数据
     */
    private void requestData(){
        Map<String,String> params = new HashMap<>();
        ServerRequest.requestForMap(context, "", params, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {

            }
        },new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // Only errmsg reaches the user, as a short toast; errcode is not shown.
                ToastUtils.toastShowShort(context,errmsg);
            }
        });
    }

    /**
     * Holder for one remind_pay_item row; it keeps no view references, so each row shows its
     * layout's own content.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder{
        private ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
