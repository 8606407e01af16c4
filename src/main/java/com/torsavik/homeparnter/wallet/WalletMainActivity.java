/*
 * Shows the wallet screen as a pull-to-refresh list whose first row is a header with a coupon
 * entry, followed by nine plain item rows, ten in all. Position 0 gets view type 1 and the header
 * layout, and every other position gets type 2 and the item layout. When the header is bound, its
 * coupon area is wired to open CouponMainActivity. onCreate reads the user id once from the app's
 * private preferences, and each refresh sends it with a start offset through ServerRequest. A pull
 * calls requestData(0), which clears dataList first; either callback then ends the refresh.
 */
package com.torsavik.homeparnter.wallet;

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
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletMainActivity extends AppCompatActivity {

    private Context context;

    /**
     * One Volley queue per activity instance, made in onCreate and used by every requestData call.
     */
    private RequestQueue requestQueue;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView lRecyclerView;
    private SharedPreferences sharedPreferences;
    /**
     * Read only once in onCreate, so a change to the stored id is not picked up until the activity
     * is created again.
     */
    private String userId;
    /**
     * Must be created in onCreate before any refresh, because requestData clears it when start is
     * 0.
     */
    private List<Map<String, String>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new ArrayList<>();
        // The preference file is named after the app's package and opened in private mode; USER_ID
        // is looked up in it on the next line.
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.wallet);

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletMainActivity.this.finish();
            }
        });
    }

    private void bindView() {
        lRecyclerView = (LRecyclerView) findViewById(R.id.lrecycleview);
    }

    private void initView() {
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;
                // Type 1 is returned by getItemViewType only for position 0, so exactly one header
                // is inflated, at the top.
                if (viewType == 1) {
                    View headerView = LayoutInflater.from(context).inflate(R.layout.wallet_list_header, parent, false);
                    viewHolder = new ItemHolderHeader(headerView);
                } else {
                    View view = LayoutInflater.from(context).inflate(R.layout.wallet_list_item, parent, false);
                    viewHolder = new ItemHolder(view);
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Only the header gets any binding; item rows keep their inflated layout
                // unchanged.
                if (holder instanceof ItemHolderHeader) {
                    ItemHolderHeader headerHolder = (ItemHolderHeader) holder;
                    // A new listener is set on every bind and replaces the previous one, so a
                    // recycled header never holds two listeners.
                    headerHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CouponMainActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // A fixed ten rows: position 0 is the header and positions 1 to 9 are items.
                return 10;
            }

            @Override
            public int getItemViewType(int position) {
                // For example, position 0 returns 1 and becomes the header, while position 3
                // returns 2 and becomes an item.
                if (position == 0) {
                    return 1;
                }
                return 2;
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from offset 0, which also empties dataList before the
                // request goes out.
                requestData(0);
            }
        });
    }

    private void bindClick() {
    }

    private void requestData(final int start) {
        // Start 0 means a fresh load, so earlier entries are dropped; any other offset keeps them.
        if (start == 0) {
            dataList.clear();
        }
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        // The offset goes as a decimal string, so start 0 is sent as "0".
        param.put("start", start + "");
        ServerRequest.requestForList(context, "", param, requestQueue, new ServerRequest.RequestReturnListSuccess() {
            @Override
            public void onResultSuccess(List<Map<String, String>> dataList) {
                // This parameter shadows the field, so dataList.size() here is the size of the
                // list the server returned.
                lRecyclerView.refreshComplete(dataList.size());
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errCode, String errString) {
                // A failure ends the refresh with a count of 0, leaves the list as it is, and
                // shows the error text in a short toast.
                lRecyclerView.refreshComplete(0);
                ToastUtils.toastShowShort(context, errString);
            }
        });
    }


    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemHolderHeader extends RecyclerView.ViewHolder {

        /**
         * Looked up once in the constructor and reused each time the header is bound.
         */
        private LinearLayout couponLayout;

        public ItemHolderHeader(View itemView) {
            super(itemView);
            couponLayout = (LinearLayout) itemView.findViewById(R.id.coupon_layout);
        }
    }
}
