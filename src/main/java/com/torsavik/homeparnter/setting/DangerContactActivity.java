/*
 * Lets the user view and edit an emergency contact's name and phone number. onCreate reads the
 * stored user id and wires up the views. It then calls requestData, which fetches the saved
 * contact for that cuUser and fills both fields. Tapping dc_save runs updateData, which checks
 * that neither field is empty before sending cuUser, cuName and cuPhone. The activity's Volley
 * queue is stopped in onDestroy.
 */
package com.torsavik.homeparnter.setting;

import android.content.Context;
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
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class DangerContactActivity extends AppCompatActivity {
    private Context context;
    private String userId;

    private EditText dcNameView,dcPhoneView;
    
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.danger_contact);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.title_back);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context = this;
        this.requestQueue = Volley.newRequestQueue(this);
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // The id falls back to "" when none is stored, and that empty value is still sent as
        // cuUser.
        this.userId = sharedPreferences.getString(LocalInfo.USER_ID,"");
        this.setTitle();
        //绑定视图
        this.bindView();
        //初始化
        this.initView();
        //绑定按钮事件
        this.bindClick();
        // requestData runs after bindView, so its success callback can write into dcNameView and
        // dcPhoneView.
        this.requestData();
        //添加到监听中
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in onCreate, so its dispatcher threads end with the activity.
        requestQueue.stop();
    }

    private void setTitle(){
        ((TextView) this.findViewById(R.id.title_back)).setText("紧急联系人");
        this.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DangerContactActivity.this.finish();
            }
        });
    }

    private void bindView(){
        this.dcNameView = (EditText) this.findViewById(R.id.dc_name);
        this.dcPhoneView = (EditText) this.findViewById(R.id.dc_phone);
    }

    private void initView(){

    }
    
    private void bindClick(){
        this.findViewById(R.id.dc_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DangerContactActivity.this.updateData();
            }
        });
    }

    private void requestData(){
        String url = ServerPath.URL_FIND_CONTACT_URGENCY;
        Map<String,String> params = new HashMap<String, String>();
        params.put("cuUser",this.userId);
        ServerRequest.requestForMap(this.context, url, params, this.requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> dataMap) {
                // Map.get returns null for a missing key, and TextView.setText treats null as
                // empty text, so a missing cuName or cuPhone leaves that field blank.
                DangerContactActivity.this.dcNameView.setText(dataMap.get("cuName"));
                DangerContactActivity.this.dcPhoneView.setText(dataMap.get("cuPhone"));
            }
        }, new ServerRequest.RequestReturnFail() {
            @Override
            public void onResultFail(String errcode, String errmsg) {
            }
        });
    }

    private void updateData(){
        String url = ServerPath.URL_UPDATE_CONTACT_URGENCY;
        Map<String,String> params = new HashMap<String, String>();
        // cuUser is added before validation, but the map is sent only from the final branch.
        params.put("cuUser",this.userId);
        // TextUtils.isEmpty checks length only, so a name made only of spaces passes; the name is
        // checked before the phone, and only the first failure is toasted.
        if(TextUtils.isEmpty(this.dcNameView.getText())){
            ToastUtils.toastShowShort(this.context,"请输入姓名");
        }else if(TextUtils.isEmpty(this.dcPhoneView.getText())){
            ToastUtils.toastShowShort(this.context,"请输入手机号");
        }else {
            params.put("cuName",this.dcNameView.getText().toString());
            params.put("cuPhone",this.dcPhoneView.getText().toString());
            ServerRequest.requestForMap(context, url, params, this.requestQueue, new ServerRequest.RequestReturnMapSuccess() {
                @Override
                public void onResultSuccess(Map<String, String> dataMap) {
                    ToastUtils.toastShowShort(DangerContactActivity.this.context, "保存成功");
                    // Focus is cleared on both fields after a successful save; the text in them is
                    // left as the user entered it.
                    DangerContactActivity.this.dcNameView.clearFocus();
                    DangerContactActivity.this.dcPhoneView.clearFocus();
                }
            }, new ServerRequest.RequestReturnFail() {
                @Override
                public void onResultFail(String errcode, String errmsg) {
                    ToastUtils.toastShowShort(context, errmsg);
                }
            });
        }
    }

}
