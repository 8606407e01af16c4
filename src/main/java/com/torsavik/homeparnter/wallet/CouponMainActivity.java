/*
 * Shows the coupon list screen, with a custom back title bar and a pull-to-refresh list whose
 * adapter reports four rows, each inflated from the coupon item layout. Pulling down sends a map
 * request through ServerRequest on the activity's own Volley queue. Both callbacks end the refresh
 * indicator. onCreate has to set the content view before setTitle, bindView and initView, because
 * they look up views in it, and initView relies on lRecyclerView already having been found by
 * bindView.
 */
package com.torsavik.homeparnter.wallet;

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
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券列表页面
 */

public class CouponMainActivity extends AppCompatActivity {

    private Context context;

    /**
     * Created once in onCreate and reused for every refresh request this screen sends.
     */
    private RequestQueue requestQueue;
    /**
     * Wraps the plain adapter built in initView; the LRecyclerView is given this wrapper rather
     * than the inner adapter.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView lRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_lrecycleview);
        // Assumes the theme supplies a support action bar; if getSupportActionBar returned null,
        // the next line would throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        // Passing only DISPLAY_SHOW_CUSTOM shows the custom title_back view in place of the
        // standard title and home items.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Kept as a field so the anonymous adapter and callbacks can inflate views and show toasts
        // without reaching for the outer instance.
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText("优惠券");

        // A tap anywhere in the title layout, not only on the text, closes this screen and acts as
        // the back action.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponMainActivity.this.finish();
            }
        });
    }

    private void bindView() {
        lRecyclerView = (LRecyclerView) findViewById(R.id.common_lrecycleview);
    }

    private void initView() {
        // The inner adapter creates coupon_item rows; each ItemHolder keeps only the inflated
        // view.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.coupon_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                // The row count is fixed at four and does not depend on any request result.
                return 4;
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // With load-more off, pull-to-refresh is the only path that calls requestData.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
    }

    private void bindClick() {
    }

    private void requestData() {
        Map<String, String> param = new HashMap<>();
        // The parameter map is sent empty, and the success callback does not read the returned
        // map.
        ServerRequest.requestForMap(context, "", param, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> dataMap) {
                // Stops the refresh spinner, passing 0 as the count because nothing is added to
                // the list.
                lRecyclerView.refreshComplete(0);
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errCode, String errString) {
                // A failure ends the pull and shows the server's error text as a short toast. The
                // list is left as it is.
                lRecyclerView.refreshComplete(0);
                ToastUtils.toastShowShort(context, errString);
            }
        });
    }

    /**
     * Holds no child view references, since binding does nothing with the row.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
