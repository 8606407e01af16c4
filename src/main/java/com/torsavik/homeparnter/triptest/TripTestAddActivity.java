/*
 * Hosts four publish forms as swipeable tabs under a custom back-title action bar. onCreate builds
 * one fragment per tab title, then sets the title, looks up the tab and pager views, and links
 * them through a FragmentPagerAdapter. Tapping the title area finishes the activity.
 */
package com.torsavik.homeparnter.triptest;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;

public class TripTestAddActivity extends AppCompatActivity {

    private Context context;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Tab labels. Index i names the fragment stored at mFragmentArrays[i], so both arrays must
     * keep the same order and length.
     */
    private String[] mTabTitles = new String[]{"人找车", "车找人", "货找车", "包车"};

    private Fragment[] mFragmentArrays = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_test_add);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        this.context = this;

        // The array is sized from the titles so that getItem and getCount stay in step, and the
        // four assignments below fill every slot.
        mFragmentArrays = new Fragment[mTabTitles.length];
        mFragmentArrays[0] = new TripTestPublishPassengerFragment();
        mFragmentArrays[1] = new TripTestPublishCarFragment();
        mFragmentArrays[2] = new TripTestPublishGoodsFragment();
        mFragmentArrays[3] = new TripTestPublishBelongFragment();
        // The order matters: setTitle needs the custom action bar view set above, and initView
        // uses the tabLayout and viewPager fields that bindView fills.
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText("假数据添加");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        this.tabLayout = (TabLayout) findViewById(R.id.tablayout);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initView() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Returns the fragment built in onCreate instead of creating a new one on each
                // call.
                return mFragmentArrays[position];
            }

            @Override
            public int getCount() {
                return mTabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per adapter page, labels it from getPageTitle, and keeps tab selection
        // and swiping in sync.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindClick() {

    }
}
