/*
 * Form that creates a saved route, or edits one when the launching intent carries a SeralizableMap
 * under "map". The start and end points are picked in AddressInputActivity with request codes 1
 * and 2. onActivityResult stores the returned city, address and coordinates in fields, and those
 * fields, prefilled from the map in edit mode, are what save sends. Save checks the name, start
 * city and end city in that order, then posts to the add or edit URL. On success the screen
 * finishes, and the list screen reloads in its onResume.
 */
package com.torsavik.homeparnter.person;

import android.content.Context;
import android.content.Intent;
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
import com.torsavik.homeparnter.location.AddressInputActivity;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.SeralizableMap;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增或编辑常用线路页面
 */
public class TripOffenAddActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;

    private EditText addNameView;
    private TextView addFromAddressView;
    private TextView addEndAddressView;

    /**
     * Sent only when adding; an edit sends toId instead.
     */
    private String userId;
    /**
     * Start-point values are empty until a place is picked or prefilled from the map; fromCity is
     * the one the save checks test.
     */
    private String fromCity = "";
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";
    private String toCity = "";
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";
    /**
     * Server id of the route being edited; stays empty when adding.
     */
    private String toId = "";

    /**
     * Non-null means edit mode; both initView and the save button branch on it.
     */
    private SeralizableMap seralizableMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_offen_add);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);// 自定义布局
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 实现自定义
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");

        // getSerializableExtra returns null when no "map" extra was put, which is the case when
        // launched from the add button.
        seralizableMap = (SeralizableMap) getIntent().getSerializableExtra("map");

        setTitle();
        bindView();
        initView();
        bindClick();

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, since this screen owns the queue.
        requestQueue.stop();
    }

    // 标题栏
    private void setTitle() {
        ((TextView) findViewById(R.id.title_back)).setText(R.string.offen_line);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        addNameView = (EditText) findViewById(R.id.to_name_view);
        addFromAddressView = (TextView) findViewById(R.id.to_start_city_textview);
        addEndAddressView = (TextView) findViewById(R.id.to_end_city_textview);
    }

    private void initView() {
        // map.get returns null for any missing key, so these fields can hold null instead of the
        // empty-string defaults.
        if(seralizableMap != null){
            Map<String, String> map = seralizableMap.getMap();
            addNameView.setText(map.get("toName"));
            // The prefilled labels show the stored address itself, whereas a fresh pick shows the
            // picker's addressShow text.
            addFromAddressView.setText(map.get("toFrom"));
            addEndAddressView.setText(map.get("toTo"));

            toId = map.get("toId");
            fromCity = map.get("toFromCity");
            fromCityLat = map.get("toFromLat");
            fromCityLng = map.get("toFromLng");
            fromAddress = map.get("toFrom");

            toCity = map.get("toToCity");
            toCityLat = map.get("toToLat");
            toCityLng = map.get("toToLng");
            toAddress = map.get("toTo");
        }

    }

    private void bindClick() {
        findViewById(R.id.to_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddressInputActivity.class);
                // The title and type tell the picker which point is being chosen; request code 1
                // routes its result into the start fields in onActivityResult.
                intent.putExtra("title", "出发地点");
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.to_end_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddressInputActivity.class);
                intent.putExtra("title", "到达地点");
                intent.putExtra("type", "2");
                // Request code 2 routes the picked place into the end fields.
                startActivityForResult(intent, 2);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button saves in both modes; the mode was fixed when the screen was
                // opened.
                if(seralizableMap != null){
                    editTripOffen();
                }else{
                    addTripOffen();
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closes without setting a result, and the earlier values are
        // then kept. The result code is not examined; only the presence of data decides.
        if(data != null){
            switch (requestCode) {
                case 1:
                    // All four start values are replaced together, so the city, address and
                    // coordinates always come from the same pick.
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
                    // The label shows addressShow while fromAddress keeps the plain address that
                    // is sent to the server.
                    addFromAddressView.setText(data.getStringExtra("addressShow"));
                    break;
                case 2:
                    toAddress = data.getStringExtra("address");
                    toCity = data.getStringExtra("city");
                    toCityLat = data.getStringExtra("lat");
                    toCityLng = data.getStringExtra("lng");
                    addEndAddressView.setText(data.getStringExtra("addressShow"));
                    break;
            }
        }
    }

    /**
     * Only the first failing check is reported. The name check tests for zero length, so a name
     * made only of spaces passes. Cities rather than addresses are checked because both are set by
     * the same pick.
     */
    private void addTripOffen(){
        if(TextUtils.isEmpty(addNameView.getText())){
            ToastUtils.toastShowShort(context, "输入名称");
        }else if(StringUtils.isEmpty(fromCity)) {
            ToastUtils.toastShowShort(context, "请输入出发地点");
        }else if(StringUtils.isEmpty(toCity)){
            ToastUtils.toastShowShort(context, "请输入到达地点");
        }else{
            Map<String, String> map = new HashMap<>();
            map.put("toName", addNameView.getText().toString());
            map.put("toFromCity", fromCity);
            map.put("toFrom", fromAddress);
            map.put("toFromLat", fromCityLat);
            map.put("toFromLng", fromCityLng);
            map.put("toToCity", toCity);
            map.put("toTo", toAddress);
            map.put("toToLat", toCityLat);
            map.put("toToLng", toCityLng);
            // userId ties the new route to the signed-in account.
            map.put("userId", userId);

            ServerRequest.requestForMap(context, ServerPath.URL_ADD_TRIP_OFFEN, map, requestQueue,
                    new ServerRequest.RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> resultMap) {
                            ToastUtils.toastShowShort(context, "新增成功");
                            // Finishing returns to the list screen, whose onResume reloads from 0
                            // and shows the new route.
                            finish();
                        }
                    }, new ServerRequest.RequestReturnFail() {
                        @Override
                        public void onResultFail(String errcode, String errmsg) {
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    }
            );
        }
    }

    /**
     * Same checks and the same route fields as adding, but it sends toId instead of userId and
     * posts to the edit URL.
     */
    private void editTripOffen(){
        if(TextUtils.isEmpty(addNameView.getText())){
            ToastUtils.toastShowShort(context, "输入名称");
        }else if(StringUtils.isEmpty(fromCity)) {
            ToastUtils.toastShowShort(context, "请输入出发地点");
        }else if(StringUtils.isEmpty(toCity)){
            ToastUtils.toastShowShort(context, "请输入到达地点");
        }else{
            Map<String, String> map = new HashMap<>();
            map.put("toName", addNameView.getText().toString());
            map.put("toFromCity", fromCity);
            map.put("toFrom", fromAddress);
            map.put("toFromLat", fromCityLat);
            map.put("toFromLng", fromCityLng);
            map.put("toToCity", toCity);
            map.put("toTo", toAddress);
            map.put("toToLat", toCityLat);
            map.put("toToLng", toCityLng);
            // toId comes from the map passed in by the list screen and is never changed on this
            // screen.
            map.put("toId", toId);

            ServerRequest.requestForMap(context, ServerPath.URL_EDIT_TRIP_OFFEN, map, requestQueue,
                    new ServerRequest.RequestReturnMapSuccess() {
                        @Override
                        public void onResultSuccess(Map<String, String> resultMap) {
                            ToastUtils.toastShowShort(context, "修改成功");
                            finish();
                        }
                    }, new ServerRequest.RequestReturnFail() {
                        @Override
                        public void onResultFail(String errcode, String errmsg) {
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    }
            );
        }
    }
}
