/*
 * Changes the login password. The commit button checks the old, new and confirm fields in a fixed
 * order and shows the first failing check as a toast. If all pass, it sends MD5 digests of the new
 * and old passwords, with the user id, to URL_EDIT_PWD. On success it stores the new digest under
 * USER_PWD in the package-named preferences and finishes; on failure it shows the server's
 * message. The Volley queue lives as long as the activity and is stopped in onDestroy.
 */
package com.torsavik.homeparnter.setting;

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
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.MD5Code;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PwdChangeActivity extends AppCompatActivity {
    private RequestQueue requestQueue;
    private EditText pwdNewView,pwdOldView,pwdConfirmView;
    private SharedPreferences sharedPreferences;
    /**
     * Read from USER_ID in onCreate, and "" when nothing is stored.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwd_change);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.title_back);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.requestQueue = Volley.newRequestQueue(this);
        this.sharedPreferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        this.userId = this.sharedPreferences.getString(LocalInfo.USER_ID, "");
        this.setTitle();
        //绑定视图
        this.bindView();
        //绑定按钮事件
        this.bindClick();
        //添加到监听中
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, so its dispatcher threads do not outlive the
        // activity.
        requestQueue.stop();
    }

    private void setTitle(){
        ((TextView) this.findViewById(R.id.title_back)).setText(R.string.up_pwd);
        this.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwdChangeActivity.this.finish();
            }
        });
    }

    private void bindView(){
        this.pwdNewView = (EditText) this.findViewById(R.id.pwd_new);
        this.pwdOldView = (EditText) this.findViewById(R.id.pwd_old);
        this.pwdConfirmView = (EditText) this.findViewById(R.id.pwd_confirm);
    }


    private void bindClick(){
        this.findViewById(R.id.pwd_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first failure; for example, with the old password filled
                // in and a new password that StringUtils.isPwd rejects, error_newpwd is shown and
                // the confirm field is never checked.
                if(TextUtils.isEmpty(PwdChangeActivity.this.pwdOldView.getText())){
                    ToastUtils.toastShowShort(PwdChangeActivity.this,PwdChangeActivity.this.getString(R.string.error_oldpwd));
                }else if(TextUtils.isEmpty(PwdChangeActivity.this.pwdNewView.getText())){
                    ToastUtils.toastShowShort(PwdChangeActivity.this,PwdChangeActivity.this.getString(R.string.error_newpwd));
                }else if(!StringUtils.isPwd(PwdChangeActivity.this.pwdNewView.getText().toString())) {
                    ToastUtils.toastShowShort(PwdChangeActivity.this,PwdChangeActivity.this.getString(R.string.error_newpwd));
                }else if(TextUtils.isEmpty(PwdChangeActivity.this.pwdConfirmView.getText())){
                    ToastUtils.toastShowShort(PwdChangeActivity.this,PwdChangeActivity.this.getString(R.string.error_confirmpwd));
                }else {
                    // oldPwd and newPwd are final because the anonymous success callback reads
                    // newPwd after the request returns.
                    final String oldPwd = PwdChangeActivity.this.pwdOldView.getText().toString();
                    final String newPwd = PwdChangeActivity.this.pwdNewView.getText().toString();
                    String confirmPwd = PwdChangeActivity.this.pwdConfirmView.getText().toString();
                    // String.equals is exact, so case and spaces count: "Abc123" against "abc123"
                    // shows the confirm error.
                    if(!newPwd.equals(confirmPwd)){
                        ToastUtils.toastShowShort(PwdChangeActivity.this,PwdChangeActivity.this.getString(R.string.error_confirmpwd));
                    }else {
                        Map<String,String> paramsMap = new HashMap<String,String>();
                        // Both passwords leave the device only as MD5Code digests, never as the
                        // typed text.
                        paramsMap.put("pwd", MD5Code.MD5(newPwd));
                        paramsMap.put("old", MD5Code.MD5(oldPwd));
                        paramsMap.put("userId",PwdChangeActivity.this.userId);
                        ServerRequest.requestForMap(PwdChangeActivity.this, ServerPath.URL_EDIT_PWD, paramsMap, PwdChangeActivity.this.requestQueue,new ServerRequest.RequestReturnMapSuccess() {
                            @Override
                            public void onResultSuccess(Map<String, String> userMap) {
                                ToastUtils.toastShowShort(PwdChangeActivity.this, PwdChangeActivity.this.getString(R.string.success_edit_pwd));
                                // The digest is recomputed from newPwd, so the stored value
                                // matches the pwd parameter sent; commit() writes synchronously
                                // before finish runs.
                                PwdChangeActivity.this.sharedPreferences.edit().putString(LocalInfo.USER_PWD, MD5Code.MD5(newPwd)).commit();
                                // The activity closes only on success; after a failure the fields
                                // stay filled, so the user can correct them and submit again.
                                PwdChangeActivity.this.finish();
                            }
                        }, new ServerRequest.RequestReturnFail() {
                            @Override
                            public void onResultFail(String errcode, String errmsg) {
                                // The failure toast shows errmsg exactly as the server returned
                                // it.
                                ToastUtils.toastShowShort(PwdChangeActivity.this, errmsg);
                            }
                        });
                    }
                }
            }
        });
    }
}
