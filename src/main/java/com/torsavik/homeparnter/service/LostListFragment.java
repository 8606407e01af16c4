/*
 * Fragment for the list tab of LostMainActivity: it shows an LRecyclerView with pull-to-refresh,
 * where an inner RecyclerView.Adapter creates rows from lost_list_fragment_item and
 * LRecyclerViewAdapter wraps it for the view. onCreateView inflates the layout, creates a Volley
 * queue, then runs bindView, initView and bindClick in order. Pulling down calls requestData(0),
 * which posts through ServerRequest.requestForMap and toasts any failure message. The queue is
 * stopped in onDestroyView.
 */
package com.torsavik.homeparnter.service;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class LostListFragment extends Fragment {

    private Context context;
    private View rootView;

    private RequestQueue requestQueue;

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lost_list_fragment, container, false);
        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        bindView();
        initView();
        bindClick();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }

    private void bindView() {
        // bindView must come before initView, which configures this view.
        lRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrecycleview);
    }

    private void initView(){
        // The inner adapter supplies the rows; LRecyclerViewAdapter wraps it and is the adapter
        // LRecyclerView receives.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row itself; parent only
                // supplies layout parameters.
                View view = LayoutInflater.from(context).inflate(R.layout.lost_list_fragment_item,parent, false);
                ItemHolder viewHolder = new ItemHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // LinearLayoutManager lays rows out vertically by default.
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // With load-more off, a pull-down refresh is the only path that triggers requestData here.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always passes 0 as start.
                requestData(0);
            }
        });

    }

    private void bindClick() {
    }

    private void requestData(final int start) {
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        ServerRequest.requestForMap(context, url, params, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {
                    @Override
                    public void onResultSuccess(Map<String, String> data) {

                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String code, String message) {
                        ToastUtils.toastShowShort(context, message);
                    }
                });
    }

    /**
     * Inner (non-static) holder that keeps only the item view handed to it.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
