/*
 * Shows a three-page introduction in a ViewPager. The first two pages are plain images, and the
 * last is inflated from a layout with a button. That button stores the welcome flag as true in the
 * package-named preferences, which LaunchActivity reads on later starts to choose MainActivity
 * instead of this screen. It then opens MainActivity and finishes. The back key cannot dismiss the
 * guide.
 */
package com.torsavik.homeparnter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;

public class GuideActivity extends AppCompatActivity {
    /**
     * Only indices 0 and 1 are shown as images, because page three comes from a layout instead.
     */
    private int images[];
    private View[] itemViews;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        images = new int[]{
                R.mipmap.guide1,
                R.mipmap.guide2,
                R.mipmap.guide3
        };
        // Fixed at three slots to match the pages that initView fills, and getCount returns this
        // length.
        itemViews = new View[3];
        bindView();
        // This must run after bindView, because it sets the adapter on the viewPager that bindView
        // finds.
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void bindView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initView() {
        ImageView imageView1 = new ImageView(GuideActivity.this);
        imageView1.setImageResource(images[0]);
        itemViews[0] = imageView1;
        ImageView imageView2 = new ImageView(GuideActivity.this);
        imageView2.setImageResource(images[1]);
        itemViews[1] = imageView2;
        LinearLayout lastPager = (LinearLayout) LayoutInflater.from(GuideActivity.this).inflate(R.layout.activity_guide_last,null);
        lastPager.findViewById(R.id.toMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(),
                        MODE_PRIVATE);
                // commit() writes synchronously, so the flag is saved before MainActivity starts
                // and this activity finishes.
                sharedPreferences.edit().putBoolean(LocalInfo.IS_WELCOME,true).commit();
                Intent mainIntent = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
        itemViews[2] = lastPager;
        // Each page view is built once and kept in itemViews, so the adapter attaches and detaches
        // the same view objects. A view can be attached again only after destroyItem has removed
        // it from the pager.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(itemViews[position]);
                return itemViews[position];
            }

            // Removing the view is required, because the same instance is added again when the
            // page comes back into range.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View)object);
            }
        });

    }

    private void bindClick() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user stays on the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
