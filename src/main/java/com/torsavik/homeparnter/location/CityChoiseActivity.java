/*
 * Lets the user pick a city and hands it back to the caller as the "city" extra with RESULT_OK.
 * onCreate parses a bundled JSON asset into one ordered list of letter-heading rows and city rows,
 * some with sub-cities, and keeps it twice: dataListSave as the full list and dataList as what the
 * main list shows. The main adapter puts a header with the located, current and recently chosen
 * cities before the dataList rows. A side index of letters scrolls the main list, and the keyword
 * box rebuilds dataList from dataListSave. Picking a row from the main list also records it in a
 * "#"-joined recent-cities preference.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.widget.GridViewForScrollView;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityChoiseActivity extends AppCompatActivity {
    private Context context;
    private LRecyclerView lRecyclerView;
    private LRecyclerView lRecyclerViewShort;
    private EditText cityKeyWordView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapterShort;
    private RequestQueue requestQueue;
    /**
     * Rows currently shown by the main adapter, each at adapter position index+1 because position
     * 0 is the header; the search filter clears and refills this same instance.
     */
    private LinkedList<Map<String, Object>> dataList;
    /**
     * Complete parsed list in file order; it holds the same map objects as dataList, and the
     * filter both reads from it and restores from it.
     */
    private LinkedList<Map<String, Object>>  dataListSave;

    /**
     * Entries of the side index in display order; "#" jumps to the header, and the other 22
     * entries are the letters in keys, matched against heading-row names.
     */
    private String[] shorts={"#", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    private LinearLayoutManager linearLayoutManager;

    /**
     * Private preference file named after the package; read when binding the header and written
     * when a main-list row is picked.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Used with String.contains to tell letter-heading rows from city rows, so it is a substring
     * test: any name that occurs inside this string counts as a heading.
     */
    private String keys="ABCDEFGHJKLMNPQRSTWXYZ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_choise);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context=this;
        requestQueue = Volley.newRequestQueue(this);

        dataList=new LinkedList<>();
        dataListSave=new LinkedList<>();

        sharedPreferences=getSharedPreferences(getPackageName(),MODE_PRIVATE);

        // The asset is read line by line and joined without line breaks, which the JSON parser
        // tolerates. On any failure the exception is only printed, so the lists keep whatever
        // entries were parsed before it and the screen still opens.
        try {
            InputStreamReader isr = new InputStreamReader(getAssets().open("cityjson.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            JSONArray array = new JSONObject(builder.toString()).getJSONArray("cityList");
            for(int i=0;i<array.length();i++){
                JSONObject role = array.getJSONObject(i);
                Map<String,Object> map=new HashMap<>();
                map.put("id",role.getString("id"));
                map.put("name",role.getString("name"));
                // Entries with "pinyin" carry a nested "cityList" of sub-cities, each read as id,
                // name, pinyin and shouzimu. Entries without it get empty pinyin, shouzimu and
                // sub-list, so later code can call toString and size on them without null checks.
                if(role.has("pinyin")){
                    map.put("pinyin",role.getString("pinyin"));
                    map.put("shouzimu",role.getString("shouzimu"));
                    JSONArray arraySub=role.getJSONArray("cityList");
                    List<Map<String,String>> subList=new ArrayList<>();
                    if(arraySub.length()>0){
                        for(int j=0;j<arraySub.length();j++){
                            JSONObject jsonObjectSub=arraySub.getJSONObject(j);
                            Map<String,String> mapSub=new HashMap<>();
                            mapSub.put("id",jsonObjectSub.getString("id"));
                            mapSub.put("name",jsonObjectSub.getString("name"));
                            mapSub.put("pinyin",jsonObjectSub.getString("pinyin"));
                            mapSub.put("shouzimu",jsonObjectSub.getString("shouzimu"));
                            subList.add(mapSub);
                        }
                    }
                    map.put("cityList",subList);
                }else{
                    map.put("pinyin","");
                    map.put("shouzimu","");
                    map.put("cityList",new ArrayList<>());
                }
                dataList.add(map);

                // The same map object goes into both lists, so the full list and the shown list
                // share their entries.
                dataListSave.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bindView must run before initView and bindClick, which use the views it looks up.
        setTitle();
        bindView();
        initView();
        bindClick();

        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in onCreate once the activity is destroyed.
        requestQueue.stop();
    }

    /**
     * Shared exit for picks made in the header and in sub-city grids. Unlike a main-list row
     * click, it leaves the recent-city preference untouched.
     */
    private void choiseCitySuccess(String city){
        Intent intent=new Intent();
        intent.putExtra("city",city);
        setResult(RESULT_OK,intent);
        //关闭Activity
        finish();
    }

    /**
     * Both the back area of the custom title bar and the cancel text finish without calling
     * setResult, so the caller receives the default canceled result.
     */
    private void setTitle(){
        TextView titleView=findViewById(R.id.title_back);
        titleView.setText("选择城市");
        View view=findViewById(R.id.title_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleOptView=findViewById(R.id.title_opt);
        titleOptView.setText(R.string.cancle);
        titleOptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindView(){
        lRecyclerView=findViewById(R.id.lrecycleview);
        lRecyclerViewShort=findViewById(R.id.lrecycleview_short);
        cityKeyWordView=findViewById(R.id.city_keyword);
    }

    private void initView(){
        // Inner adapter of the main list: view type 1 at position 0 is the header and type 2 is
        // every other row. getItemCount adds one for that header, so data row i lives at position
        // i+1.
        lRecyclerViewAdapter=new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                RecyclerView.ViewHolder holder;
                if(type==1){
                    View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.city_choise_header,parent,false);
                    holder=new ItemHolderHeadder(view);
                }else{
                    View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.city_choise_city,parent,false);
                    holder=new ItemHolder(view);
                }
                return holder;
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                if(holder instanceof  ItemHolder) {
                    final ItemHolder itemHolder = (ItemHolder) holder;
                    final Map<String, Object> map = dataList.get(position-1);
                    // Heading rows get a shaded background. The sub-city toggle visibility set
                    // here is overridden further down by the sub-list size check.
                    if(keys.contains(map.get("name").toString())){
                        itemHolder.cityLayout.setBackgroundColor(getResources().getColor(R.color.COLOR_f0f4f2));
                        itemHolder.citySubLayout.setVisibility(View.GONE);
                    }else{
                        itemHolder.cityLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        itemHolder.citySubLayout.setVisibility(View.VISIBLE);
                    }
                    itemHolder.cityView.setText(map.get("name").toString());

                    // The stored value is really a List<Map<String,String>>. The unchecked cast
                    // still works at run time because generics are erased and only toString is
                    // called on the values.
                    final List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("cityList");
                    // With empty from/to arrays SimpleAdapter binds nothing itself; the overridden
                    // getView inflates or reuses a cell and sets only the sub-city name.
                    SimpleAdapter simpleAdapter=new SimpleAdapter(context,list,R.layout.city_choise_gridview, new String[]{}, new int[]{}){
                        @Override
                        public View getView(int i, View convertView, ViewGroup viewGroup) {
                            if (convertView == null) {
                                convertView = LayoutInflater.from(context).inflate(R.layout.city_choise_gridview,null);
                            }
                            TextView textView=convertView.findViewById(R.id.item_names);
                            textView.setText(list.get(i).get("name").toString());
                            return convertView;
                        }
                    };
                    itemHolder.gridViewForScrollView.setAdapter(simpleAdapter);
                    // A reused row starts collapsed, whichever city it showed before.
                    itemHolder.gridViewForScrollView.setVisibility(View.GONE);
                    itemHolder.downView.setImageResource(R.mipmap.date_down);
                    // Tapping a sub-city returns its own name through choiseCitySuccess, so
                    // sub-cities are never added to the recent cities.
                    itemHolder.gridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Map<String, Object> itemMap = list.get(position);
                            choiseCitySuccess(itemMap.get("name").toString());
                        }
                    });
                    // The toggle flips the grid between shown and hidden and swaps the arrow to
                    // match. Because binding always resets the row to collapsed, a rebind loses
                    // any expansion.
                    itemHolder.citySubLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(itemHolder.gridViewForScrollView.getVisibility()==View.VISIBLE){
                                itemHolder.gridViewForScrollView.setVisibility(View.GONE);
                                itemHolder.downView.setImageResource(R.mipmap.date_down);
                            }else{
                                itemHolder.gridViewForScrollView.setVisibility(View.VISIBLE);
                                itemHolder.downView.setImageResource(R.mipmap.date_up);
                            }
                        }
                    });
                    // This check decides the toggle's final visibility. Heading rows, whose list
                    // is empty, and cities without sub-cities show no expand arrow.
                    if(list.size()>0){
                        itemHolder.citySubLayout.setVisibility(View.VISIBLE);
                    }else{
                        itemHolder.citySubLayout.setVisibility(View.GONE);
                    }
                }else{
                    final ItemHolderHeadder itemHolderHeadder=(ItemHolderHeadder)holder;
                    // The current selection is written only when non-empty; otherwise the header
                    // keeps the text from its layout.
                    String curSelectCity=sharedPreferences.getString(LocalInfo.CURRENT_SELECT_CITY,"");
                    if(!TextUtils.isEmpty(curSelectCity)){
                        itemHolderHeadder.cityCurSelectView.setText(curSelectCity);
                    }

                    // OFFEN_CITY holds up to three names joined by "#", newest first. Slots are
                    // filled in order and slots beyond the count are left untouched: "X#Y" fills
                    // slots 1 and 2 only. With no stored value, the container's visibility is not
                    // changed here.
                    String offenCity=sharedPreferences.getString(LocalInfo.OFFEN_CITY,"");
                    if(!"".equals(offenCity)){
                        itemHolderHeadder.cityCurLayout.setVisibility(View.VISIBLE);
                        String[] offenCitys=offenCity.split("#");
                        if(offenCitys.length>=1){
                            itemHolderHeadder.cityCur1View.setText(offenCitys[0]);
                            itemHolderHeadder.cityCur1View.setBackground(getResources().getDrawable(R.drawable.border_dddddd));
                            itemHolderHeadder.cityCur1View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    choiseCitySuccess(itemHolderHeadder.cityCur1View.getText().toString());
                                }
                            });
                        }
                        if(offenCitys.length>=2) {
                            itemHolderHeadder.cityCur2View.setText(offenCitys[1]);
                            itemHolderHeadder.cityCur2View.setBackground(getResources().getDrawable(R.drawable.border_dddddd));
                            itemHolderHeadder.cityCur2View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    choiseCitySuccess(itemHolderHeadder.cityCur2View.getText().toString());
                                }
                            });
                        }
                        if(offenCitys.length>=3) {
                            itemHolderHeadder.cityCur3View.setText(offenCitys[2]);
                            itemHolderHeadder.cityCur3View.setBackground(getResources().getDrawable(R.drawable.border_dddddd));
                            itemHolderHeadder.cityCur3View.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    choiseCitySuccess(itemHolderHeadder.cityCur3View.getText().toString());
                                }
                            });
                        }
                    }

                    // The district entry appears only when a city was located and the stored
                    // district ends with 县. With no city the failure text is shown, and the
                    // district view's visibility is left as it was.
                    String locationCity=sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_CITY,"");
                    String locationDistrict=sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_DISTRICT,"");
                    if(TextUtils.isEmpty(locationCity)){
                        itemHolderHeadder.cityLocationCityView.setText("定位失败");
                    }else{
                        itemHolderHeadder.cityLocationCityView.setText(locationCity);
                        if(!TextUtils.isEmpty(locationDistrict) && locationDistrict.endsWith("县")){
                            itemHolderHeadder.cityLocationDistrictView.setVisibility(View.VISIBLE);
                            itemHolderHeadder.cityLocationDistrictView.setText(locationDistrict);
                        }else{
                            itemHolderHeadder.cityLocationDistrictView.setVisibility(View.GONE);
                        }
                    }
                    itemHolderHeadder.cityLocationCityView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without a located city the entry shows 定位失败, which is no city to pick.
                            if(!TextUtils.isEmpty(locationCity)){
                                choiseCitySuccess(locationCity);
                            }
                        }
                    });

                    // Returns whatever text the district view holds, the located district when it
                    // was shown.
                    itemHolderHeadder.cityLocationDistrictView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            choiseCitySuccess(itemHolderHeadder.cityLocationDistrictView.getText().toString());
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size()+1;
            }

            @Override
            public int getItemViewType(int position) {
                return position==0?1:2;
            }


        });

        linearLayoutManager=new LinearLayoutManager(context);
        lRecyclerView.setLayoutManager(linearLayoutManager);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setPullRefreshEnabled(false);
        // Row clicks ignore position 0, the header, and heading rows. A city row is recorded in
        // the recent cities and then returned to the caller.
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position>0){
                    final String cityName=dataList.get(position-1).get("name").toString();
                    if(!keys.contains(cityName)){
                        // An empty preference becomes just this name. Otherwise the name is
                        // prepended unless the stored string already contains it, and a list of
                        // three drops its last entry: "A#B#C" plus "D" gives "D#A#B", while
                        // picking "B" leaves it unchanged. Because this is a substring test, a
                        // name contained in a longer stored name also counts as present.
                        String offenCity=sharedPreferences.getString(LocalInfo.OFFEN_CITY,"");
                        if(!"".equals(offenCity)){
                            if(!offenCity.contains(cityName)){
                                String[] offenCitys=offenCity.split("#");
                                if(offenCitys.length==3){
                                    sharedPreferences.edit().putString(LocalInfo.OFFEN_CITY,cityName+"#"+offenCitys[0]+"#"+offenCitys[1]).commit();
                                }else{
                                    sharedPreferences.edit().putString(LocalInfo.OFFEN_CITY,cityName+"#"+offenCity).commit();
                                }
                            }
                        }else{
                            sharedPreferences.edit().putString(LocalInfo.OFFEN_CITY,cityName).commit();
                        }
                        Intent intent=new Intent();
                        intent.putExtra("city",cityName);
                        setResult(RESULT_OK,intent);
                        //关闭Activity
                        finish();
                    }
                }
            }
        });

        // Side index adapter: one row per entry of shorts, showing only its text.
        lRecyclerViewAdapterShort =new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.city_short,parent,false);
                ItemHolderShort itemHolderShort=new ItemHolderShort(view);
                return itemHolderShort;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
                final ItemHolderShort itemHolderShort=(ItemHolderShort)holder;
                itemHolderShort.nameView.setText(shorts[i]);
            }

            @Override
            public int getItemCount() {
                return shorts.length;
            }
        });
        lRecyclerViewShort.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerViewShort.setAdapter(lRecyclerViewAdapterShort);
        lRecyclerViewShort.setLoadMoreEnabled(false);
        lRecyclerViewShort.setPullRefreshEnabled(false);
        lRecyclerViewAdapterShort.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String shouzimu=shorts[position];
                if("#".equals(shouzimu)){
                    // Position 0 is where the header sits, so "#" returns to the top of the list.
                    linearLayoutManager.scrollToPosition(0);
                }else{
                    // Looks for the heading row whose name equals the letter in the current
                    // dataList. During a search it therefore jumps within the filtered rows, and
                    // it does nothing if that heading was filtered out. The loop does not break,
                    // so if several rows matched, the last one decides.
                    for(int i=0;i<dataList.size();i++){
                        if(shouzimu.equals(dataList.get(i).get("name").toString())){
                            // Layout positions follow the LRecyclerView's wrapping adapter. i+1 is
                            // the row's position in the inner adapter after its header, and the
                            // second +1 shifts one further row on top of that.
                            linearLayoutManager.scrollToPositionWithOffset(i+1+1,0);
                        }
                    }
                }
            }
        });
    }

    private void bindClick(){
        cityKeyWordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text rebuilds dataList from the full list; clearing the box restores
                // every row.
                if(!TextUtils.isEmpty(editable.toString())){
                    String keyWord=editable.toString();
                    List<Map<String, Object>> newList=new ArrayList<>();
                    // shortMap is the heading of the group being scanned, and newItemList collects
                    // that group's matches. A heading is emitted together with its matches only
                    // when at least one city matched, so empty groups disappear from the results.
                    Map<String, Object> shortMap=null;
                    List<Map<String, Object>> newItemList=new ArrayList<>();
                    for(int i=0;i<dataListSave.size();i++){
                        Map<String,Object> map=dataListSave.get(i);
                        // A heading is a row with id "0" and a name found in keys. Reaching one
                        // flushes the previous group's matches, under that group's heading, before
                        // the new group starts.
                        if("0".equals(map.get("id").toString()) && keys.contains(map.get("name").toString())){
                            if(newItemList.size()>0){
                                newList.add(shortMap);
                                newList.addAll(newItemList);
                                newItemList.clear();
                            }
                            shortMap=map;
                        }else{
                            // sameCity stops one row from being added twice. If the name matches,
                            // sameCity becomes "name,", so the pinyin and shouzimu checks find the
                            // name there and skip the row; a pinyin match likewise blocks the
                            // shouzimu check.
                            String sameCity="";
                            if(map.get("name").toString().contains(keyWord)){
                                newItemList.add(map);
                                sameCity=map.get("name").toString()+",";
                            }
                            // Pinyin is compared with the lowercased keyword and shouzimu with the
                            // uppercased keyword, so letter case in the input does not matter for
                            // those fields. The name check uses the keyword exactly as typed.
                            if(map.get("pinyin").toString().contains(keyWord.toLowerCase()) && !sameCity.contains(map.get("name").toString())){
                                newItemList.add(map);
                                sameCity=map.get("name").toString();
                            }
                            if(map.get("shouzimu").toString().contains(keyWord.toUpperCase()) && !sameCity.contains(map.get("name").toString())){
                                newItemList.add(map);
                            }
                        }
                    }
                    //最后一个字母分组的匹配结果
                    if(newItemList.size()>0){
                        // Flushes the last group, which no following heading would flush, and adds
                        // its heading only if one was seen.
                        if(shortMap!=null){
                            newList.add(shortMap);
                        }
                        newList.addAll(newItemList);
                    }
                    // dataList is refilled in place, so the adapter keeps reading the same
                    // instance. When nothing matches, only the header row remains.
                    dataList.clear();
                    dataList.addAll(newList);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }else{
                    dataList.clear();
                    dataList.addAll(dataListSave);
                    lRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Holds the single text view of one side index entry.
     */
    class ItemHolderShort extends LRecyclerViewAdapter.ViewHolder{
        private TextView nameView;

        private ItemHolderShort(View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.item_name);
        }
    }

    /**
     * Views of one data row: the name, the row background, the expand toggle with its arrow, and
     * the sub-city grid, which starts collapsed.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder{
        private TextView cityView;
        private LinearLayout cityLayout;
        private LinearLayout citySubLayout;
        private ImageView downView;
        private GridViewForScrollView gridViewForScrollView;

        private ItemHolder(View itemView) {
            super(itemView);
            cityView=itemView.findViewById(R.id.item_city);
            cityLayout=itemView.findViewById(R.id.city_layout);
            citySubLayout=itemView.findViewById(R.id.city_sub_layout);
            downView=itemView.findViewById(R.id.item_down);
            gridViewForScrollView=itemView.findViewById(R.id.item_gridview);
        }
    }

    /**
     * Views of the header row: the located city and district, three recent-city slots with their
     * container, and the current selection.
     */
    class ItemHolderHeadder extends LRecyclerViewAdapter.ViewHolder{
        private TextView cityLocationCityView;
        private TextView cityLocationDistrictView;
        private TextView cityCur1View;
        private TextView cityCur2View;
        private TextView cityCur3View;
        private LinearLayout cityCurLayout;
        private TextView cityCurSelectView;

        private ItemHolderHeadder(View itemView) {
            super(itemView);
            cityLocationCityView=itemView.findViewById(R.id.city_location_city);
            cityLocationDistrictView=itemView.findViewById(R.id.city_location_district);
            cityCur1View=itemView.findViewById(R.id.city_cur_1);
            cityCur2View=itemView.findViewById(R.id.city_cur_2);
            cityCur3View=itemView.findViewById(R.id.city_cur_3);
            cityCurLayout=itemView.findViewById(R.id.city_cur_layout);
            cityCurSelectView=itemView.findViewById(R.id.city_cur_select);
        }
    }
}
