/*
 * Address picker screen: the user types a keyword, and each edit runs an asynchronous AMap POI
 * search limited to the city shown in cityView. The results replace the contents of dataList,
 * which the wrapped RecyclerView adapter reads directly, so the search callback and the adapter
 * share that one list. Tapping a result returns its address, coordinates and city to the caller,
 * with a result code chosen from the caller's "type" extra. Tapping the city row opens
 * CityChoiseActivity, whose returned city replaces the label and reruns the search.
 */
package com.torsavik.homeparnter.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressInputActivity extends AppCompatActivity{
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private Context context;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Backs the adapter. It is only cleared and refilled in place, so the adapter keeps reading
     * the same list object.
     */
    private List<PoiItem> dataList;
    private EditText cityEditText;
    private TextView cityView;
    private LinearLayout cityLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_input);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        context=this;
        requestQueue= Volley.newRequestQueue(AddressInputActivity.this);
        // Preferences file named after the package, read only for the currently selected city.
        sharedPreferences=getSharedPreferences(getPackageName(),MODE_PRIVATE);
        dataList=new ArrayList<>();
        // Order matters: bindView fills the view fields that initView and bindClick use, and
        // initView creates the adapter before bindClick installs the watcher whose mapSearch calls
        // notifyDataSetChanged on it.
        setTitle();
        bindView();
        initView();
        bindClick();
        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        TextView titleMainView=(TextView)findViewById(R.id.title_back);
        titleMainView.setText(getIntent().getStringExtra("title"));
        // Both this row and the option view finish without setResult, so the caller receives
        // RESULT_CANCELED with no data.
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressInputActivity.this.finish();
            }
        });
        TextView titleOptView=(TextView)findViewById(R.id.title_opt);
        titleOptView.setText(R.string.cancle);
        titleOptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView(){
        lRecyclerView=(LRecyclerView) findViewById(R.id.lrecycleview);
        cityEditText=(EditText)findViewById(R.id.city_edittext);
        cityView=(TextView)findViewById(R.id.city_name);
        cityLayout=(LinearLayout)findViewById(R.id.city_layout);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView(){
        // A missing key gives "", which keeps the layout's text in cityView, and that text then
        // becomes the search city.
        String curSelectCity=sharedPreferences.getString(LocalInfo.CURRENT_SELECT_CITY,"");
        if(!TextUtils.isEmpty(curSelectCity)){
            cityView.setText(curSelectCity);
        }
        lRecyclerViewAdapter=new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_item,viewGroup,false);
                ItemHolder itemHolder=new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
                ItemHolder itemHolder=(ItemHolder)viewHolder;
                PoiItem poiItem=dataList.get(pos);
                itemHolder.nameView.setText(poiItem.getTitle());
                // Shows the district once when it equals the snippet, otherwise joins them with no
                // separator, e.g. adName "B" and snippet "C St" give "BC St".
                if(poiItem.getAdName().equals(poiItem.getSnippet())){
                    itemHolder.nameSubView.setText(poiItem.getAdName());
                } else {
                    itemHolder.nameSubView.setText(poiItem.getAdName()+poiItem.getSnippet());
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more and pull-to-refresh are off, so the list changes only when a search response
        // arrives.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent=new Intent();
                PoiItem item=dataList.get(i);
                // City, district, "·" and title, e.g. "A", "B", "C" give "AB·C"; the same string
                // goes into both addressShow and address.
                String address=item.getCityName()+item.getAdName()+"·"+item.getTitle();
                intent.putExtra("addressShow",address);
                intent.putExtra("address",address);
                // Coordinates are passed as strings by concatenating with "", so the caller must
                // parse them.
                intent.putExtra("lat",""+item.getLatLonPoint().getLatitude());
                intent.putExtra("lng",""+item.getLatLonPoint().getLongitude());
                intent.putExtra("city",item.getCityName()+item.getAdName());
                // The result code mirrors the caller's "type" extra: "1" gives 1, "2" gives 2, and
                // anything else, including a missing extra, gives 3.
                if("1".equals(getIntent().getStringExtra("type"))){
                    setResult(1,intent);
                }else if("2".equals(getIntent().getStringExtra("type"))){
                    setResult(2,intent);
                }else {
                    setResult(3,intent);
                }
                finish();
            }
        });

    }

    private void bindClick(){
        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A new search runs after every edit, one request per change.
                mapSearch();
            }
        });
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,CityChoiseActivity.class);
                // Request code 1. onActivityResult checks neither the request code nor the result
                // code, so any non-null returned intent is applied.
                startActivityForResult(intent,1);
            }
        });
    }

    private void mapSearch(){
        // Empty input clears the list locally and skips the search.
        if(TextUtils.isEmpty(cityEditText.getText())){
            dataList.clear();
            lRecyclerViewAdapter.notifyDataSetChanged();
            return;
        }
        // Keyword from the edit box, an empty type, and the city from cityView's current text;
        // setCityLimit keeps results inside that city.
        PoiSearch.Query query=new PoiSearch.Query(cityEditText.getText().toString(),"",cityView.getText().toString());
        query.setCityLimit(true);
        PoiSearch poiSearch = new PoiSearch(AddressInputActivity.this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                dataList.clear();
                if(poiResult!=null&&poiResult.getPois()!=null){
                    dataList.addAll(poiResult.getPois());
                }else {
                    ToastUtils.toastShowShort(context,"未找到结果");
                }
                lRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // Returns at once; onPoiSearched later replaces dataList and refreshes the adapter.
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent leaves both the city label and the current results unchanged.
        if(intent!=null){
            cityView.setText(intent.getStringExtra("city"));
            mapSearch();
        }

    }

    /**
     * Caches the two text views of an address_item row for onBindViewHolder.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView nameView;
        private TextView nameSubView;
        private ItemHolder(View itemView) {
            super(itemView);
            nameView=(TextView)itemView.findViewById(R.id.item_name);
            nameSubView=(TextView)itemView.findViewById(R.id.item_name_sub);
        }
    }
}
