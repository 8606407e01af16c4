/*
 * Shows the about screen with a custom action bar title and the app version. Tapping the title bar
 * returns to the previous screen, and the screen registers with ExitApplication so it can be
 * closed in bulk.
 */
package com.torsavik.homeparnter.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.PhoneInfoUtils;

/**
 * 关于我们：应用名称和版本
 */

public class AboutUsActivity extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// Needs a theme with an action bar; getSupportActionBar returns null otherwise.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.title_back);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		TextView titleView = (TextView) findViewById(R.id.title_back);
		titleView.setText(R.string.about_us);
		findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回上个Activity
				finish();
			}
		});
		TextView versionView = (TextView) findViewById(R.id.about_version);
		// The version name gets a V prefix, so a version name of 1.2 shows as V1.2.
		versionView.setText("V" + PhoneInfoUtils.getAppVersionName(this));
		ExitApplication.getInstance().addActivity(this);
	}
}
