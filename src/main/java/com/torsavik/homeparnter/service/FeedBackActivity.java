/*
 * Collects feedback text and an optional contact from two input fields and posts them through
 * ServerRequest, together with the user id read from the package-named SharedPreferences under
 * LocalInfo.USER_ID. Submission is blocked with a toast while the content field is empty. On
 * success both fields are cleared and a toast is shown; on failure the message from the failure
 * callback is shown.
 */
package com.torsavik.homeparnter.service;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends AppCompatActivity {
    private EditText contentView;
    private EditText phoneView;

    private RequestQueue requestQueue;

    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        //添加标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Preferences are read from the file named after the package; when no id has been stored
        // the default empty string is used and is still sent.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");

        // One queue for the activity; every feedback submission goes through it.
        requestQueue = Volley.newRequestQueue(this);
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText(R.string.advice);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentView = (EditText) findViewById(R.id.feedback_text);
        phoneView = (EditText) findViewById(R.id.feedback_connect);
        findViewById(R.id.feedback_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               requestData();
            }
        });
    }

    private void requestData(){
        // Only the content is required, and TextUtils.isEmpty is false for whitespace, so a
        // content of spaces passes; the contact may be empty.
        if (TextUtils.isEmpty(contentView.getText())){
            ToastUtils.toastShowShort(this, "请输入反馈内容");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // Keys userId, fbContent and fbContact form the request sent to URL_ADD_FEEDBACK.
        params.put("userId", userId);
        params.put("fbContent", contentView.getText().toString());
        params.put("fbContact", phoneView.getText().toString());
        ServerRequest.requestForMap(this, ServerPath.URL_ADD_FEEDBACK, params, requestQueue,
                new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> data) {
                ToastUtils.toastShowShort(FeedBackActivity.this, "提交成功，我们会及时处理");
                // The fields are cleared only on success, so after a failure the typed text stays
                // and can be resubmitted.
                contentView.setText("");
                phoneView.setText("");
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String code, String message) {
                // The failure code is ignored; only the message is shown.
                ToastUtils.toastShowShort(FeedBackActivity.this, message);
            }
        });
    }
}
