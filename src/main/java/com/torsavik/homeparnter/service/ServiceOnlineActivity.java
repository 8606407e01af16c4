/*
 * Shows a chat-style list screen under the shared back-title action bar. onCreate reads the stored
 * user id, then runs setTitle, bindView, initView and bindClick in that order, because initView
 * uses the LRecyclerView that bindView looks up. initView wraps a plain RecyclerView adapter in an
 * LRecyclerViewAdapter and hands the wrapper to the LRecyclerView. Rows alternate between a left
 * and a right chat layout, each with its own view holder class. Last, the activity registers
 * itself with the ExitApplication singleton.
 */
package com.torsavik.homeparnter.service;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;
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

public class ServiceOnlineActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Starts as an empty string, and stays empty when no USER_ID is stored, because getString
     * falls back to "".
     */
    private String userId = "";

    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView lRecyclerView;
    private List<Map<String,String>> dataList;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private RequestQueue requestQueue;

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; onCreateViewHolder tests
     * only ITEM_TYPE_LEFT, so any other value gets the right-hand layout.
     */
    private  int ITEM_TYPE_LEFT=1;
    private int ITEM_TYPE_RIGHT=2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_online);
        ActionBar actionbar = getSupportActionBar();
        // setTitle looks up title_back and title_layout through the activity, so it relies on this
        // custom view already being attached to the action bar.
        actionbar.setCustomView(R.layout.title_back);
        // setDisplayOptions replaces every display flag, so only the custom view shows and the
        // default title and home items are hidden.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<Map<String, String>>();
        // The preferences file is named after the package and opened in private mode; the settings
        // activities read USER_ID from the same file.
        this.sharedPreferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        this.userId = this.sharedPreferences.getString(LocalInfo.USER_ID, "");

        //标题
        this.setTitle();
        //绑定视图
        this.bindView();
        //初始化
        this.initView();
        //绑定按钮事件
        this.bindClick();
        //添加到监听中
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        ((TextView) this.findViewById(R.id.title_back)).setText("在线客服");
        // The click goes on the whole title area, not just its text, and finishing the activity
        // returns to the screen below it.
        this.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceOnlineActivity.this.finish();
            }
        });
    }

    private void bindView(){
        this.lRecyclerView = (LRecyclerView) this.findViewById(R.id.common_lrecycleview);
        this.novalueLayout = (LinearLayout) this.findViewById(R.id.novalue);
        this.novalueInfoView = (TextView) this.findViewById(R.id.novalue_info);
        this.avLoadingIndicatorView = (AVLoadingIndicatorView) this.findViewById(R.id.av_loading);
        // The loading indicator starts out hidden.
        this.avLoadingIndicatorView.hide();
    }

    private void initView(){
        // The inner adapter decides the row count and the row layouts; the LRecyclerViewAdapter
        // built after it wraps it for the LRecyclerView.
        final RecyclerView.Adapter mDataAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Both holder classes extend LRecyclerViewAdapter.ViewHolder, which fits the
                // RecyclerView.ViewHolder return type.
                LRecyclerViewAdapter.ViewHolder viewHolder=null;
                if (viewType==ITEM_TYPE_LEFT){

                    // attachToRoot is false because RecyclerView attaches the row itself, while
                    // passing parent lets the layout params in chat_left take effect.
                    View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left,parent,false);

                    viewHolder=new ItemHolderLeft(view);

                }else {

                    View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right,parent,false);

                    viewHolder=new ItemHolderRight(view);

                }

                return viewHolder;
            }

            // Nothing is bound, so each row shows the content that chat_left or chat_right has
            // when inflated.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                // A fixed count of five: with the rule in getItemViewType, positions 0, 2 and 4
                // use the left layout and positions 1 and 3 use the right.
                return 5;
            }

            @Override
            public int getItemViewType(int position) {
                // Odd positions go right and even ones go left; for example, 3 % 2 == 1 gives
                // ITEM_TYPE_RIGHT, and 0 gives ITEM_TYPE_LEFT.
                if(position %2==1){

                    return ITEM_TYPE_RIGHT;

                }else{

                    return ITEM_TYPE_LEFT;
                }

            }
        };

        this.lRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);

        // A vertical LinearLayoutManager stacks the chat rows one under another.
        this.lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置adapter
        this.lRecyclerView.setAdapter(this.lRecyclerViewAdapter);
        //禁止分页
        this.lRecyclerView.setLoadMoreEnabled(false);

        // 设置请求数据的监听
        this.lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //没有分页
            }
        });
        // 设置刷新监听
        this.lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        this.lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
    }




    //绑定点击
    private void bindClick(){
    }

    private void requestData(){
        String url = "";
        Map<String,String> params = new HashMap<String, String>();
        // The request goes through the activity's own Volley queue, and ServerRequest reports the
        // outcome through one of the two callbacks below.
        ServerRequest.requestForMap(this.context, url, params, this.requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
                // On failure the server's errmsg is shown as a short toast.
                ToastUtils.toastShowShort(ServiceOnlineActivity.this.context,errmsg);
            }
        });
    }

    /**
     * Both holders look up chat_image and chat_text, so chat_left and chat_right must each define
     * those ids.
     */
    class ItemHolderLeft extends LRecyclerViewAdapter.ViewHolder{
        private ImageView imageView;
        private TextView textView;

        /**
         * The constructor is private, but the enclosing activity's adapter can still call it
         * because the class is nested.
         */
        private ItemHolderLeft(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView.findViewById(R.id.chat_image);
            this.textView = (TextView)itemView.findViewById(R.id.chat_text);
        }
    }

    class ItemHolderRight extends LRecyclerViewAdapter.ViewHolder {
        private ImageView imageView;
        private TextView textView;

        private ItemHolderRight(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.chat_image);
            this.textView = (TextView) itemView.findViewById(R.id.chat_text);
        }
    }


}
