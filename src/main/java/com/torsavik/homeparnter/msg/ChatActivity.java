/*
 * Chat screen whose list alternates left and right message bubbles under a fixed title. onCreate
 * reads the stored user id, sets up the custom title bar and the list, and registers with
 * ExitApplication; onDestroy stops the screen's own Volley queue. The inner adapter picks each
 * row's side in getItemViewType, then onCreateViewHolder inflates chat_left or chat_right and
 * wraps it in ItemHolderLeft or ItemHolderRight to match. With the count of 5 it reports,
 * positions 0, 2 and 4 are left bubbles and 1 and 3 are right.
 */
package com.torsavik.homeparnter.msg;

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

/**
 * 会话界面，即聊天的界面
 */

public class ChatActivity extends AppCompatActivity {

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private RequestQueue requestQueue;
    private Context context;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;//无数据信息提示

    private SharedPreferences sharedPreferences;
    private List<Map<String,String>> dataList;//用来存列表单信息的list
    /**
     * Starts empty and is replaced in onCreate by the stored id, which is also an empty string
     * when none was saved.
     */
    private String userId = "";
    private AVLoadingIndicatorView avLoadingIndicatorView;

    /**
     * View-type codes passed from getItemViewType to onCreateViewHolder; only ITEM_TYPE_LEFT is
     * tested there, so any other value gets the right-side layout.
     */
    private int ITEM_TYPE_LEFT = 1;//左侧Item
    private int ITEM_TYPE_RIGHT = 2;//右侧Item

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        /********************设置自定义标题栏*********************/
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<>();
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID,"");

        setTitle();//设置标题栏
        bindView();//关联布局
        initView();//控件初始化参数设置
        bindClick();//事件触发

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's own queue so no queued request is sent after the activity is gone.
        requestQueue.stop();
    }

    private void setTitle(){
        TextView titleView = (TextView) findViewById(R.id.title_back);
        titleView.setText("路人甲");

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
    }

    private void bindView(){
        lRecyclerView = (LRecyclerView)findViewById(R.id.common_lrecycleview);
        novalueLayout = (LinearLayout)findViewById(R.id.novalue);
        novalueInfoView = (TextView)findViewById(R.id.novalue_info);
        avLoadingIndicatorView = (AVLoadingIndicatorView)findViewById(R.id.av_loading);
        // The loading indicator is hidden as soon as it is bound, so the list shows without a
        // spinner.
        avLoadingIndicatorView.hide();
    }

    private void initView(){
        // LRecyclerViewAdapter wraps a plain adapter that supplies two view types, so RecyclerView
        // keeps separate recycled pools for left and right rows.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                //创建Item对象的地方
                RecyclerView.ViewHolder holder;
                if(viewType == ITEM_TYPE_LEFT){
                    // Inflating from the parent's context with attachToRoot false gives the row
                    // the list's layout params while RecyclerView adds it itself.
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left, parent, false);
                    holder = new ItemHolderLeft(view);
                }else{
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right, parent, false);
                    holder = new ItemHolderRight(view);
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            // Returns a fixed count of 5, independent of dataList.
            @Override
            public int getItemCount() {
                //获取item的数量
                return 5;
            }

            // Odd positions go right, even go left: 0 is left, 1 right, 2 left.
            @Override
            public int getItemViewType(int position) {
                //返回每个item的类型
                return position%2 == 1 ? ITEM_TYPE_RIGHT:ITEM_TYPE_LEFT;
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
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
                // Only errmsg reaches the user, as a short toast.
                ToastUtils.toastShowShort(context,errmsg);
            }
        });
    }

    /**
     * Holds one left bubble's image and text; both holders look up chat_image and chat_text, so
     * the two layouts must share those ids.
     */
    class ItemHolderLeft extends LRecyclerViewAdapter.ViewHolder{
        private TextView textView;
        private ImageView imageView;
        /**
         * Private, but still callable from the adapter because Java lets the enclosing class reach
         * private members of its inner classes.
         */
        private ItemHolderLeft(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.chat_image);
            textView = (TextView)itemView.findViewById(R.id.chat_text);
        }
    }

    /**
     * Right-bubble counterpart of ItemHolderLeft; it differs only in the layout it is created for.
     */
    class ItemHolderRight extends LRecyclerViewAdapter.ViewHolder{
        private ImageView imageView;
        private TextView textView;
        private ItemHolderRight(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.chat_image);
            textView = (TextView)itemView.findViewById(R.id.chat_text);
        }
    }
}
