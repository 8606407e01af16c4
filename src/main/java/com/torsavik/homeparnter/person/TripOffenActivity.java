/*
 * Shows the signed-in user's saved routes in a pull-to-refresh list, loads them from the server a
 * page at a time, and lets each row be edited or deleted from a small popup. onCreate reads the
 * stored user id and builds the adapter over dataList. onResume calls requestData(0), so the list
 * reloads every time the screen comes back, including after the add or edit screen finishes.
 * requestData with start 0 clears the list and shows the loading view, while a nonzero start
 * appends the next page. Edit passes the row's map to TripOffenAddActivity, and delete posts the
 * row's toId and then reloads from 0.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.SeralizableMap;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用线路页面
 */
public class TripOffenActivity extends AppCompatActivity {
    /**
     * Kept so the anonymous listeners and the popup inflater can reach the activity.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * One Volley queue, created in onCreate and shared by the list request and the delete request.
     */
    private RequestQueue requestQueue;

    /**
     * Read from shared preferences in onCreate; when no id is stored it is the empty string, and
     * it is sent as is.
     */
    private String userId;
    /**
     * Backing data for the adapter; each map is one route, keyed by toName, toFrom, toTo, toId and
     * the other fields the edit screen reads. Only requestData fills or clears it.
     */
    private List<Map<String, String>> dataList;

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LinearLayout loadingLayout;
    private LinearLayout novalueLayout;
    private TextView novalueInfoView;

    /**
     * A new popup is built on every tap of a row's more button; the edit and delete listeners
     * dismiss whichever one was built last.
     */
    private PopupWindow popupWindow;
    /**
     * Natural size of the popup content, measured before showing so it can be placed beside the
     * button.
     */
    private int mShowMorePopupWindowWidth;
    private int mShowMorePopupWindowHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_offen);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);// 自定义布局
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 实现自定义
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        dataList = new ArrayList<>();

        // bindView must run before initView, which uses lRecyclerView. The first requestData comes
        // from onResume, which runs after onCreate, so the adapter it notifies already exists.
        setTitle();
        bindView();
        initView();
        bindClick();

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate makes routes added or edited on the other screen
        // appear on return.
        requestData(0);
    }

    // 标题栏
    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.offen_line);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        lRecyclerView = (LRecyclerView) findViewById(R.id.common_lrecyclerview);
        novalueLayout = (LinearLayout) findViewById(R.id.novalue);
        novalueInfoView = (TextView) findViewById(R.id.novalue_info);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    }

    private void initView() {
        // The plain adapter is wrapped in LRecyclerViewAdapter, which LRecyclerView needs to add
        // its refresh header and load-more footer around the rows.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_offen_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final ItemHolder itemHolder = (ItemHolder) holder;
                // Captured as final so the popup's edit and delete listeners, created later, still
                // act on this row's data.
                final Map<String, String> map = dataList.get(position);
                itemHolder.nameView.setText(map.get("toName"));
                itemHolder.fromView.setText(map.get("toFrom"));
                itemHolder.toView.setText(map.get("toTo"));
                itemHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View contentView = LayoutInflater.from(context)
                                .inflate(R.layout.popupwindow_tripoffen_opt, null);
                        popupWindow = new PopupWindow(contentView,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, true);
                        popupWindow.setContentView(contentView);
                        // Both arguments are 0, which is MeasureSpec.UNSPECIFIED, so the content
                        // reports its natural size before it is ever laid out on screen.
                        contentView.measure(0,0);
                        mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
                        mShowMorePopupWindowHeight = contentView.getMeasuredHeight();

                        // 弹窗显示在更多按钮左侧，并与按钮垂直居中
                        int height = itemHolder.moreView.getHeight();
                        // The drop-down anchors at the button's bottom-left corner. For example,
                        // with a popup of 200x80 and a button 40 high, x is -200, so the popup
                        // ends at the button's left edge. y is -(80+40)/2 = -60, so the popup's
                        // top sits 20 above the button's top and the two centres line up; the
                        // division is integer division.
                        popupWindow.showAsDropDown(itemHolder.moreView, -mShowMorePopupWindowWidth,
                                -(mShowMorePopupWindowHeight + height) / 2);

                        contentView.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The row is wrapped in SeralizableMap under "map"; the presence
                                // of that extra is what puts the add screen into edit mode.
                                Intent intent = new Intent(context, TripOffenAddActivity.class);
                                SeralizableMap seralizableMap = new SeralizableMap();
                                seralizableMap.setMap(map);
                                intent.putExtra("map", seralizableMap);
                                startActivity(intent);
                                popupWindow.dismiss();
                            }
                        });

                        contentView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // toId is the only value sent to identify the route to delete.
                                deletedata(map.get("toId"));
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load more starts off and is switched on only once a full page has arrived.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The current row count is the offset of the next page; for example, with 10 rows
                // shown the request uses start=10.
                requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(0);
            }
        });
    }

    private void bindClick() {
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TripOffenAddActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Holds the three text views and the more button of one row, looked up once per inflated row.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView nameView;
        private TextView fromView;
        private TextView toView;
        private LinearLayout moreView;

        private ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            fromView = (TextView) itemView.findViewById(R.id.item_from);
            toView = (TextView) itemView.findViewById(R.id.item_to);
            moreView = (LinearLayout) itemView.findViewById(R.id.item_more);
        }
    }

    /**
     * Sends userId and the offset start, then either replaces the list (start 0) or appends to it.
     * On failure, a first-page error fills the empty view and a later-page error only shows a
     * toast.
     */
    public void requestData(final int start){
        if(start == 0){
            // Clearing and notifying at once leaves an empty list under the loading view while the
            // request runs.
            dataList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            loadingLayout.setVisibility(View.VISIBLE);
            novalueLayout.setVisibility(View.GONE);
        }

        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("start", start + "");

        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_OFFEN, map, requestQueue,
                new ServerRequest.RequestReturnListSuccess() {
                    @Override
                    public void onResultSuccess(List<Map<String, String>> resultList) {
                        // A page-0 result replaces whatever the list holds when it arrives, so
                        // rows appended in the meantime are not kept alongside it.
                        if(start == 0) dataList.clear();
                        novalueLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        dataList.addAll(resultList);
                        // 不足一页（10条）时关闭加载更多
                        if(resultList.size() < 10){
                            lRecyclerView.setLoadMoreEnabled(false);
                        }else{
                            lRecyclerView.setLoadMoreEnabled(true);
                        }
                        // Ends LRecyclerView's refresh or loading state and reports how many rows
                        // this call added.
                        lRecyclerView.refreshComplete(resultList.size());
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        // Also called on failure so the refresh or load indicator stops.
                        lRecyclerView.refreshComplete(0);
                        loadingLayout.setVisibility(View.GONE);
                        // With no rows shown, the error goes into the empty view, and tapping it
                        // retries from 0. With rows already shown, they stay and only a toast
                        // appears.
                        if(start == 0){
                            novalueLayout.setVisibility(View.VISIBLE);
                            novalueInfoView.setText(errmsg);
                            novalueLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestData(0);
                                }
                            });
                        }else{
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    }
                }
        );
    }

    /**
     * Posts the route id. On success it reloads the whole list from start 0 rather than removing
     * the row locally. On failure it shows the server message and leaves the list as it was.
     */
    public void deletedata(String toId){
        Map<String, String> map = new HashMap<>();
        map.put("toId", toId);
        ServerRequest.requestForMap(context, ServerPath.URL_DEL_TRIP_OFFEN, map, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {
                    @Override
                    public void onResultSuccess(Map<String, String> resultMap) {
                        ToastUtils.toastShowShort(context, "删除成功");
                        requestData(0);
                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        ToastUtils.toastShowShort(context, errmsg);
                    }
                }
        );
    }
}
