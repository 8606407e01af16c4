/*
 * Fragment shown on the add tab of LostMainActivity. onCreateView inflates lost_add_fragment,
 * takes the hosting activity as context, creates its own Volley queue, then runs bindView,
 * initView and bindClick in that order before returning the view. The queue is stopped in
 * onDestroyView. requestData sends a parameter map through ServerRequest.requestForMap and shows
 * the failure message as a toast.
 */
package com.torsavik.homeparnter.service;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LostAddFragment extends Fragment {

    private Context context;
    private View rootView;

    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lost_add_fragment, container, false);
        // The fragment is attached while onCreateView runs, so getActivity returns the host here.
        context = getActivity();
        // A new queue is made on every view creation, and each one is stopped again in
        // onDestroyView.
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
        // Stops the queue's dispatcher threads once the view is gone; the next onCreateView builds
        // a new queue.
        requestQueue.stop();
    }

    private void bindView() {
    }

    private void initView(){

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
                        // Failures report through a toast on the stored host context.
                        ToastUtils.toastShowShort(context, message);
                    }
                });
    }
}
