/*
 * Shows a trip on an AMap map. It places a start marker and an end marker, and when the intent
 * carries a serialized list it adds one marker per passenger at that passenger's current position.
 * onCreate reads coordinates and addresses from intent string extras, builds one MarkerOptions
 * list in that order, adds all markers in one call, and zooms out one step once the map has
 * loaded. Each activity lifecycle callback forwards to the matching MapView method, which AMap's
 * MapView needs in order to create, draw, pause and free the map.
 */
package com.torsavik.homeparnter.location;

import android.graphics.BitmapFactory;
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
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.SeralizableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapLocationActivity extends AppCompatActivity{

    private MapView mMapView = null ;
    private AMap aMap;
    /**
     * Holds the start marker, then the end marker, then the passengers in list order; it is filled
     * only in onCreate.
     */
    private ArrayList<MarkerOptions> markerList;
    /**
     * Each map needs tpeCurLat and tpeCurLng as numeric strings, plus tpeUserName for the marker
     * title and tpeCurAddress for its snippet.
     */
    private List<Map<String,String>> passengerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_location);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        setTitle();

        // bindView must run before mMapView.onCreate, because mMapView stays null until
        // findViewById assigns it here.
        bindView();

        mMapView.onCreate(savedInstanceState);

        // getMap is read only after mMapView.onCreate has been given the saved state.
        aMap = mMapView.getMap();
        aMap.getUiSettings().setLogoBottomMargin(-50);//隐藏高德logo

        // Double.parseDouble throws on a missing or non-numeric extra, so all four coordinate
        // extras must be present as numeric strings.
        double fromCityLat = Double.parseDouble(getIntent().getStringExtra("fromCityLat"));
        double fromCityLng = Double.parseDouble(getIntent().getStringExtra("fromCityLng"));
        double toCityLat = Double.parseDouble(getIntent().getStringExtra("toCityLat"));
        double toCityLng = Double.parseDouble(getIntent().getStringExtra("toCityLng"));

        LatLng fromLatlng = new LatLng(fromCityLat,fromCityLng);
        MarkerOptions fromMarkerOptions = new MarkerOptions();
        fromMarkerOptions.position(fromLatlng);
        fromMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.start)));
        fromMarkerOptions.setFlat(true);
        fromMarkerOptions.title("起点");
        // The snippet keeps only the part of the address after its first '·'; getImportInfo does
        // the cut.
        fromMarkerOptions.snippet(getImportInfo(getIntent().getStringExtra("fromAddress")));

        LatLng toLatlng = new LatLng(toCityLat,toCityLng);
        MarkerOptions toMarkerOptions = new MarkerOptions();
        toMarkerOptions.position(toLatlng);
        toMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.end)));
        toMarkerOptions.setFlat(true);
        toMarkerOptions.title("终点");
        toMarkerOptions.snippet(getImportInfo(getIntent().getStringExtra("toAddress")));

        markerList = new ArrayList<>();
        markerList.add(fromMarkerOptions);
        markerList.add(toMarkerOptions);

        // Without the list extra, only the start and end markers are shown.
        if (getIntent().hasExtra("list")) {
            passengerList =((SeralizableList) getIntent().getSerializableExtra("list")).getList();
            if (passengerList!=null&&passengerList.size()>0){
                for (Map<String, String> itemmap: passengerList){
                    double plat = Double.parseDouble(itemmap.get("tpeCurLat"));
                    double plng = Double.parseDouble(itemmap.get("tpeCurLng"));
                    LatLng pLatlng = new LatLng(plat,plng);
                    MarkerOptions pMarkerOptions = new MarkerOptions();
                    pMarkerOptions.position(pLatlng);
                    pMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.person_location)));
                    pMarkerOptions.setFlat(true);
                    pMarkerOptions.title(itemmap.get("tpeUserName"));
                    pMarkerOptions.snippet(getImportInfo(itemmap.get("tpeCurAddress")));
                    pMarkerOptions.visible(true);

                    markerList.add(pMarkerOptions);
                }
            }
        }

        // Passing true asks AMap to move the camera so that every marker in the list is in view.
        aMap.addMarkers(markerList,true); // 设置多个点位。
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Runs after loading, zooming out one level from the fitted view over 100 ms, so
                // the outermost markers are not drawn right at the map's edge.
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 100, null);//地图加载完成后向外缩小地图
            }
        });

        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Returns the text after the first '·'. For "City·Main Street", indexOf gives 4 and
     * substring(5) gives "Main Street". With no '·', indexOf gives -1 and substring(0) returns the
     * whole address.
     */
    private String getImportInfo(String address){
        int start = address.indexOf("·");
        return address.substring(start+1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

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

    /**
     * Puts the map_location string in the custom action bar and lets a tap anywhere on
     * title_layout close this screen.
     */
    private void setTitle(){
        TextView titleBack = (TextView) findViewById(R.id.title_back);
        titleBack.setText(R.string.map_location);

        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void bindView(){
        mMapView = (MapView)findViewById(R.id.aMapView);
    }
}
