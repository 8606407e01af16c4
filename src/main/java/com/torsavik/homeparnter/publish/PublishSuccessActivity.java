/*
 * Shows the result of a publish: it reads start and end coordinates and a price from the launching
 * Intent, computes the straight-line distance between the two points, puts start and end markers
 * on an AMap map and writes the distance and price into a text line. onCreate must find the
 * MapView through bindView before forwarding onCreate to it, and the lifecycle overrides forward
 * onResume, onPause, onDestroy and onSaveInstanceState to the map view so the map follows the
 * activity. The confirm button calls removeAllActivity on ExitApplication, then opens
 * MainActivity.
 */
package com.torsavik.homeparnter.publish;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.main.MainActivity;
import com.torsavik.homeparnter.utils.ExitApplication;

import java.util.ArrayList;

public class PublishSuccessActivity extends AppCompatActivity {
    private MapView mMapView;
    private AMap aMap;

    private TextView infoView;

    private String distance = "";

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passenger_success);
        //添加标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        type = getIntent().getStringExtra("type");
        setTitle();
        // bindView assigns mMapView, so it has to run before the map view is used just below.
        bindView();
        //获取地图控件引用
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        //设置地图logo距离屏幕底部距离
        aMap.getUiSettings().setLogoBottomMargin(-50);
        // The coordinates arrive as strings, so a missing extra makes parseDouble throw
        // NullPointerException and a non-numeric one throws NumberFormatException; all four extras
        // must be present.
        double fromCityLat = Double.parseDouble(getIntent().getStringExtra("fromCityLat"));
        double fromCityLng = Double.parseDouble(getIntent().getStringExtra("fromCityLng"));
        double toCityLat = Double.parseDouble(getIntent().getStringExtra("toCityLat"));
        double toCityLng = Double.parseDouble(getIntent().getStringExtra("toCityLng"));
        // distanceBetween writes the distance in meters into results[0]; a one-element array asks
        // for the distance only, since longer arrays also receive bearings.
        float[] meters = new float[1];
        Location.distanceBetween(fromCityLat, fromCityLng, toCityLat, toCityLng, meters);
        // Meters are divided by 1000 and formatted to one decimal, e.g. 12345.6 m gives 12.3456
        // and prints as "12.3公里"; String.format uses the default locale, so the decimal separator
        // can differ.
        distance = String.format("%.1f公里", meters[0] / 1000);

        LatLng fromLatlng = new LatLng(fromCityLat , fromCityLng);
        MarkerOptions fromMarkerOptions = new MarkerOptions();
        fromMarkerOptions.position(fromLatlng);
        fromMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.start)));
        // A flat marker lies on the map surface and turns and tilts with the map instead of facing
        // the screen.
        fromMarkerOptions.setFlat(true);

        LatLng toLatlng = new LatLng(toCityLat,toCityLng);
        MarkerOptions toMarkerOptions = new MarkerOptions();
        toMarkerOptions.position(toLatlng);
        toMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.end)));
        toMarkerOptions.setFlat(true);

        ArrayList<MarkerOptions> markerList = new ArrayList<>();
        markerList.add(fromMarkerOptions);
        markerList.add(toMarkerOptions);
        // The true flag asks the map to move its camera so that both markers are in view.
        aMap.addMarkers(markerList, true);

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // 视图调整
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 100, null);
            }
        });

        // initView reads distance, so it must run after distance is computed above.
        initView();
        bindClick();
        // Registers the activity so that a later removeAllActivity call also covers it.
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(R.id.title_back);
        title.setText(R.string.result_publish);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        infoView = (TextView) findViewById(R.id.success_info);
        mMapView = (MapView) findViewById(R.id.aMapView);
    }

    private void initView() {
        // The price extra is inserted as given; if it is missing, string concatenation shows
        // "null".
        infoView.setText("直线距离：" + distance + "，行程总金额：" + getIntent().getStringExtra("price") + "元");
    }

    private void bindClick() {
        findViewById(R.id.knowit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the activities registered through addActivity, this one included, before
                // MainActivity is started.
                ExitApplication.getInstance().removeAllActivity();
                Intent intent = new Intent(PublishSuccessActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    //每次onDestroy的时候回调该方法。
    // 该方法实现销毁地图和mapview的onDestroy。
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    //每次onResume的时候回调该方法。
    // 该方法实现激活地图和mapview的onResume。
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    //每次onPause的时候回调该方法。
    // 该方法实现暂停地图和mapview的onPause。
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

}
