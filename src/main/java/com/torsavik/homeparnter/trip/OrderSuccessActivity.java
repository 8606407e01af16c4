/*
 * Shows the result of a placed order: start and end markers on an AMap map from coordinates passed
 * as string extras, plus a line with the straight-line distance and the price. The map view is
 * forwarded the activity lifecycle calls it needs. Each of the two buttons trims the activity
 * stack through ExitApplication before opening MainActivity or MyTripsActivity.
 */
package com.torsavik.homeparnter.trip;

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
import com.torsavik.homeparnter.person.MyTripsActivity;
import com.torsavik.homeparnter.utils.ExitApplication;

import java.util.ArrayList;

/**
 * 类功能描述：同城坐车--下单成功
 */
public class OrderSuccessActivity extends AppCompatActivity {

    private MapView mMapView;
    private AMap aMap;

    private TextView infoView;

    /**
     * Filled in onCreate from the coordinates before initView puts it in the info text.
     */
    private String distance = "";
    private String type;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.order_success);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        type = getIntent().getStringExtra("type");
        setTitle();
        bindView();

        mMapView.onCreate(bundle);// 此方法必须调用
        aMap = mMapView.getMap();
        aMap.getUiSettings().setLogoBottomMargin(-50);// 隐藏logo

        // All four coordinate extras must be present and numeric; Double.parseDouble throws on
        // null or non-numeric text.
        double fromCityLat = Double.parseDouble(getIntent().getStringExtra("fromCityLat"));
        double fromCityLng = Double.parseDouble(getIntent().getStringExtra("fromCityLng"));
        double toCityLat = Double.parseDouble(getIntent().getStringExtra("toCityLat"));
        double toCityLng = Double.parseDouble(getIntent().getStringExtra("toCityLng"));
        // distanceBetween writes the distance in metres into meters[0]; e.g. 12345 m is formatted
        // as "12.3公里" with one decimal.
        float[] meters = new float[1];
        Location.distanceBetween(fromCityLat, fromCityLng, toCityLat, toCityLng, meters);
        distance = String.format("%.1f公里", meters[0] / 1000);
        LatLng fromLatlng = new LatLng(fromCityLat, fromCityLng);
        MarkerOptions fromMarkerOptions = new MarkerOptions();
        fromMarkerOptions.position(fromLatlng);
        fromMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.start)));
        fromMarkerOptions.setFlat(true);

        LatLng toLatlng = new LatLng(toCityLat, toCityLng);
        MarkerOptions toMarkerOptions = new MarkerOptions();
        toMarkerOptions.position(toLatlng);
        toMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.end)));
        toMarkerOptions.setFlat(true);

        ArrayList<MarkerOptions> markerList = new ArrayList<>();
        markerList.add(fromMarkerOptions);
        markerList.add(toMarkerOptions);
        // The true flag has the map move its camera to show both markers.
        aMap.addMarkers(markerList, true);

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // After the map loads, zooms out one step over 100 ms so the markers sit away from
                // the edges.
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 100, null);
            }
        });

        // Must run after distance is computed above.
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle() {
        TextView title = (TextView)findViewById(R.id.title_back);
        title.setText(R.string.result_publish);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView() {
        infoView = (TextView)findViewById(R.id.success_info);
        mMapView = (MapView)findViewById(R.id.aMapView);
    }

    private void initView() {
        infoView.setText("直线距离：" + distance + "，行程总金额：" + getIntent().getStringExtra("price") + "元");
    }

    private void bindClick() {
        findViewById(R.id.knowit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes all tracked activities before starting MainActivity.
                ExitApplication.getInstance().removeAllActivity();
                Intent intent = new Intent(OrderSuccessActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.mytrip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the tracked activities except the main one, then opens MyTripsActivity.
                ExitApplication.getInstance().removeActivityElseMain();
                Intent intent = new Intent(OrderSuccessActivity.this, MyTripsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }
}
