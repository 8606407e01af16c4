/*
 * Shows the user agreement under a custom action bar title. Tapping the title bar closes the
 * screen, and the screen registers with ExitApplication so it can be closed together with other
 * screens.
 */
package com.torsavik.homeparnter.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;

/**
 * 用户协议
 */
public class AgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // Relies on the theme providing an action bar; without one this is null.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((TextView) findViewById(R.id.title_back)).setText(R.string.agreement);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ExitApplication.getInstance().addActivity(this);
    }
}
