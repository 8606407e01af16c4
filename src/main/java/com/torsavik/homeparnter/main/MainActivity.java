/*
 * Home screen with two bottom tabs, trip and me, each backed by its own fragment container.
 * onCreate looks up the views, adds each tab's fragment once, wires the tab clicks and registers
 * with ExitApplication. After that, tab taps only flip container visibility and tab colours, so
 * both fragments stay attached while hidden.
 */
package com.torsavik.homeparnter.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;

/**
 * 首页：底部栏切换"行程"和"我的"两个标签
 */
public class MainActivity extends AppCompatActivity {

    private TextView tabTripView;
    private TextView tabMeView;
    private View tripContentView;
    private View meContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindView();
        initView();
        bindClick();
        // Registering here is what lets ExitApplication spare this screen when it closes all the
        // others.
        ExitApplication.getInstance().addActivity(this);
    }

    private void bindView() {
        tabTripView = (TextView) findViewById(R.id.main_tab_trip);
        tabMeView = (TextView) findViewById(R.id.main_tab_me);
        tripContentView = findViewById(R.id.main_trip_content);
        meContentView = findViewById(R.id.main_me_content);
    }

    /**
     * 行程标签是 support Fragment，"我的"标签是系统 Fragment，各用自己的 FragmentManager 放进自己的容器
     */
    private void initView() {
        // The null checks stop a recreated activity, whose managers restore the earlier fragments,
        // from adding a second copy into each container.
        if (getSupportFragmentManager().findFragmentById(R.id.main_trip_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_trip_content, new FragmentOneTrip()).commit();
        }
        if (getFragmentManager().findFragmentById(R.id.main_me_content) == null) {
            getFragmentManager().beginTransaction().add(R.id.main_me_content, new FragmentFour()).commit();
        }
    }

    private void bindClick() {
        tabTripView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTab(true);
            }
        });
        tabMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTab(false);
            }
        });
    }

    /**
     * 切换标签：两个标签各占一个容器，只显示选中的那个
     */
    private void mainTab(boolean trip) {
        // The selected container is shown and the other is taken out of layout with GONE. The
        // selected tab label takes the theme colour and the other takes the detail colour.
        tripContentView.setVisibility(trip ? View.VISIBLE : View.GONE);
        meContentView.setVisibility(trip ? View.GONE : View.VISIBLE);
        tabTripView.setTextColor(getResources().getColor(trip ? R.color.THEME_COLOR : R.color.DETAIL_COLOR));
        tabMeView.setTextColor(getResources().getColor(trip ? R.color.DETAIL_COLOR : R.color.THEME_COLOR));
    }
}
