/*
 * Hosts the lost-goods screen as two tabs, add and list, above one container R.id.content.
 * onCreate sets a custom title bar whose back area finishes the activity, binds the tab labels and
 * underlines, wires their clicks and then shows a LostAddFragment as the starting tab. Tapping a
 * label gives it the theme color and the other the detail color, shows its underline, hides the
 * other and replaces the container with a new fragment of that tab. The activity registers with
 * ExitApplication and stops its own Volley queue in onDestroy.
 */
package com.torsavik.homeparnter.service;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class LostMainActivity extends AppCompatActivity {

    private View addLine;
    private View listLine;
    private TextView addTextView;
    private TextView listTextView;

    private RequestQueue requestQueue;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_main);
        //添加标题栏
        ActionBar actionBar = getSupportActionBar();
        // setTitle looks up title_back and title_layout from this custom bar, so it must run after
        // setCustomView.
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        requestQueue = Volley.newRequestQueue(this);
        setTitle();
        bindView();
        initView();
        bindClick();

        // Uses the framework FragmentManager, matching the android.app.Fragment subclasses placed
        // in the container.
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LostAddFragment lostAddFragment = new LostAddFragment();
        // This runs on every onCreate, recreation included, so the add tab's fragment is shown
        // afterwards whatever fragment was restored.
        fragmentTransaction.replace(R.id.content, lostAddFragment);
        // commit is asynchronous; the fragment is attached later on the main thread.
        fragmentTransaction.commit();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the activity's queue dispatchers when the activity is destroyed.
        requestQueue.stop();
    }

    private void setTitle(){
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText(R.string.goods_lost);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        addTextView = (TextView) findViewById(R.id.add_textview);
        listTextView = (TextView) findViewById(R.id.list_textview);
        addLine = findViewById(R.id.add_line);
        listLine = findViewById(R.id.list_line);
    }

    private void initView() {

    }

    private void bindClick() {
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text color and underline visibility mark the selected tab; the list handler
                // below sets the same four properties the other way round.
                addTextView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                listTextView.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
                addLine.setVisibility(View.VISIBLE);
                listLine.setVisibility(View.GONE);
                android.app.FragmentManager fragmentManager = getFragmentManager();
                android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // A new fragment is built on every tap, so tapping the current tab again replaces
                // it with a fresh instance; no back-stack entry is added, so Back leaves the
                // activity rather than returning to the previous tab.
                LostAddFragment lostAddFragment = new LostAddFragment();
                fragmentTransaction.replace(R.id.content, lostAddFragment);
                fragmentTransaction.commit();
            }
        });

        listTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextView.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
                listTextView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                addLine.setVisibility(View.GONE);
                listLine.setVisibility(View.VISIBLE);
                android.app.FragmentManager fragmentManager = getFragmentManager();
                android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                LostListFragment lostListFragment = new LostListFragment();
                fragmentTransaction.replace(R.id.content, lostListFragment);
                fragmentTransaction.commit();
            }
        });
    }

    private void requestData(){
        String url = "";
        Map<String, String> params = new HashMap<String, String>();
        // Posts through ServerRequest.requestForMap on the activity's queue; failures show the
        // returned message as a toast.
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
}
