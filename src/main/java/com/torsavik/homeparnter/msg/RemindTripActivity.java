/*
 * Sets up a screen with the shared back-title bar and a pull-to-refresh list built from an
 * LRecyclerView wrapping a plain RecyclerView adapter. onCreate runs setTitle, bindView and
 * initView in that order, because initView configures the list view that bindView looks up. After
 * that it registers the activity with ExitApplication. Each activity instance creates its own
 * Volley queue and stops it in onDestroy. The list reports a fixed count of four rows inflated
 * from the item layout, and load-more starts disabled. requestData sends an empty parameter map
 * through ServerRequest and shows the server's message as a short toast on failure.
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

public class RemindTripActivity extends AppCompatActivity {

    private Context context;
    private RequestQueue requestQueue;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_lrecycleview);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        // The queue belongs to this activity alone and is stopped in onDestroy, so queued requests
        // are not dispatched once the screen has closed.
        requestQueue = Volley.newRequestQueue(this);

        // Order matters here: initView calls methods on lRecyclerView, which stays null until
        // bindView has run.
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.remind_trip);
        // The click listener sits on the whole title layout, so a tap anywhere on it closes the
        // screen, not only a tap on the text.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView() {
        lRecyclerView = (LRecyclerView) findViewById(R.id.common_lrecycleview);
    }

    private void initView() {
        // LRecyclerViewAdapter wraps this inner adapter. Rows are inflated with attachToRoot false
        // so that the RecyclerView adds them itself.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.remind_trip_item,
                        parent, false);
                ItemHolder holder = new ItemHolder(itemView);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                ItemHolder holder = (ItemHolder)viewHolder;
            }

            @Override
            public int getItemCount() {
                // The row count is fixed at four and does not depend on any server data, so the
                // list shows four item views.
                return 4;
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more is switched off from the start, so reaching the end of the list does not call
        // the load-more listener below.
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

    private void bindClick() {

    }

    private void requestData() {
        Map<String, String> paraMap = new HashMap<String, String>();

        ServerRequest.requestForMap(context, "", paraMap, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> response) {
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String msgCode, String msgInfo) {
                // The failure text from ServerRequest is shown directly as a short toast; msgCode
                // is not used.
                ToastUtils.toastShowShort(context,msgInfo);
            }
        });
    }

    /**
     * Keeps no view references, so each row is shown exactly as it was inflated.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {

        private ItemHolder(View view) {
            super(view);
        }
    }
}
