/*
 * Lets the user pick a top-level name, one of its nested names and a color, and returns the three
 * to the caller as one space-separated string. onCreate reads a bundled JSON asset into a list of
 * maps and shows them in a recycler view beside a letter index that jumps to a matching row.
 * Tapping a row opens a popup of that row's nested names, and tapping one of those opens a
 * narrower color popup. Tapping a color sets the result extra "carinfo" and finishes. The chosen
 * names and positions live in fields that the click handlers and adapters share, so each step
 * reads what the step before it stored.
 */
package com.torsavik.homeparnter.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ExitApplication;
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

public class CarInfoActivity extends AppCompatActivity {

    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private RequestQueue requestQueue;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Rows for the main list, one map per top-level JSON entry with keys "name" (a String) and
     * "carList" (a List of maps with a "name" key); row index equals list index.
     */
    private LinkedList<Map<String,Object>> dataList;
    /**
     * Holds the same map objects as dataList, added in the same loop.
     */
    private LinkedList<Map<String,Object>> dataListSave;
    private LRecyclerViewAdapter lRecyclerViewAdapterShort;
    /**
     * Letters shown in the side index; index position maps to a letter here, and the same letters
     * appear in keys.
     */
    private String[] shorts = new String[]{"A","B","C","D","F","G","H","J","K","L","M","N","O","P","Q","R","S","T","W","X","Y","Z"};
    /**
     * Tested with contains() against a row's name: a name found here, such as "C", is styled as a
     * section header rather than an entry.
     */
    private String keys = "ABCDFGHJKLMNOPQRSTWXYZ";
    private LinearLayoutManager linearLayoutManager;
    /**
     * Names and positions picked at each of the three levels; -1 means nothing is picked yet, and
     * the three names are joined for the result.
     */
    private String itemOne;
    private String itemTwo;
    private String itemThree;
    private int itemOnePosition = -1;
    private int itemTwoPosition = -1;
    private int itemThreePosition = -1;
    private LRecyclerView lRecyclerViewShort;
    /**
     * Anchor for both popups, which drop down below it and are shifted right by fractions of the
     * screen width.
     */
    private TextView topview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_info);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        requestQueue = Volley.newRequestQueue(this);
        dataList = new LinkedList<>();
        dataListSave = new LinkedList<>();
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Expected asset shape: an object with a "carList" array whose items have "name" and an
        // optional nested "carList" of objects with "name".
        InputStreamReader isr = null;
        try{
            isr = new InputStreamReader(getAssets().open("carjson.json"),"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless for JSON because line breaks
            // are only whitespace.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();

            JSONObject jsonObject = new JSONObject(builder.toString());
            JSONArray array = jsonObject.getJSONArray("carList");
            for(int i = 0;i < array.length();i++){
                JSONObject role = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                map.put("name",role.getString("name"));
                if(role.has("carList")){
                    JSONArray arraySub =  role.getJSONArray("carList");
                    List<Map<String, String>> subList = new ArrayList<>();
                    // An empty nested array still yields an empty list, so every map ends up with
                    // a non-null "carList".
                    if(arraySub.length() > 0){
                        for (int j = 0;j < arraySub.length();j++){
                            JSONObject jsonObjectSub =  arraySub.getJSONObject(j);
                            Map<String,String> mapSub = new HashMap<>();
                            mapSub.put("name",jsonObjectSub.getString("name"));
                            subList.add(mapSub);
                        }
                    }
                    map.put("carList",subList);
                }else{
                    // Missing nested lists get an empty list too, so the popup code can cast and
                    // bind without a null check.
                    map.put("carList",new ArrayList<>());
                }
                dataList.add(map);
                dataListSave.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // These run after parsing so the adapters see the filled dataList on their first layout.
        setTitle();
        bindView();
        initView();
        bindClick();

        ExitApplication.getInstance().addActivity(this);
    }

    private void choiseCitySuccess(String city) {
        Intent intent = new Intent();
        intent.putExtra("city",city);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Both the title area and the cancel text finish without setting a result.
     */
    private void setTitle(){
        ((TextView)findViewById(R.id.title_back)).setText(R.string.car_type);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleOptView = ((TextView)findViewById(R.id.title_opt));
        titleOptView.setText(R.string.cancle);
        titleOptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindView() {
        lRecyclerView = findViewById(R.id.lrecycleview);
        lRecyclerViewShort = findViewById(R.id.lrecycleview_short);
        topview = findViewById(R.id.topview);
    }

    private void initView(){
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.car_info_item,viewGroup,false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                ItemHolder itemHolder = (ItemHolder) viewHolder;
                Map<String,Object> map = dataList.get(i);
                // Header rows get the shaded background and hide the image; every other row is
                // white and shows it.
                if(keys.contains(map.get("name").toString())){
                    itemHolder.itemLayout.setBackgroundColor(getResources().getColor(R.color.COLOR_f0f4f2));
                    itemHolder.imageView.setVisibility(View.GONE);
                }else{
                    itemHolder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    itemHolder.imageView.setVisibility(View.VISIBLE);
                }
                // Only the last tapped row is drawn in the theme color; the click handler changes
                // itemOnePosition and then refreshes the whole list.
                if(itemOnePosition == i){
                    itemHolder.nameView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                }else{
                    itemHolder.nameView.setTextColor(getResources().getColor(R.color.TEXT_COLOR));
                }
                itemHolder.nameView.setText(map.get("name").toString());

            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });
        linearLayoutManager = new LinearLayoutManager(context);
        lRecyclerView.setLayoutManager(linearLayoutManager);
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                    // The tapped position and name are stored before the popup opens, so the
                    // result string can use itemOne later.
                    itemOnePosition = position;
                Map<String,Object> map = dataList.get(position);
                    itemOne = map.get("name").toString();
                    lRecyclerViewAdapter.notifyDataSetChanged();
                // Any row, header rows included, opens a popup, built from this row's nested list,
                // which may be empty.
                List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("carList");
                View contentView = LayoutInflater.from(context).inflate(R.layout.car_info_items_list,null);
                ListView listView = contentView.findViewById(R.id.car_listview);

                SimpleAdapter simpleAdapter = new SimpleAdapter(context,list,R.layout.textview_item_left
                        ,new String[]{"name"},new int[]{R.id.textView}){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if(convertView == null){
                            convertView = LayoutInflater.from(context).inflate(R.layout.textview_item_left,null);
                        }
                        Map<String,Object> map = list.get(position);
                        TextView textView = convertView.findViewById(R.id.textView);
                        textView.setText(map.get("name").toString());
                        if(itemTwoPosition == position){
                            textView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                        }else{
                            textView.setTextColor(getResources().getColor(R.color.TEXT_COLOR));
                        }
                        return convertView;
                    }
                };
                listView.setAdapter(simpleAdapter);

                // Popup sizes come from the display width; with w = 1080 this popup is 720 wide at
                // x offset 360, filling the right two thirds.
                int w = getWindowManager().getDefaultDisplay().getWidth();
                // The fourth argument makes the popup focusable; a new popup and list are built on
                // each row tap.
                final PopupWindow popupWindow = new PopupWindow(contentView,2*w/3,ViewGroup.LayoutParams.MATCH_PARENT,true);
                popupWindow.setContentView(contentView);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing this popup in any way clears the second-level choice, so a stale
                        // pick never carries into the next row's popup.
                        itemTwoPosition = -1;
                        itemTwo = "";
                    }
                });
                showAsDropDown(popupWindow,topview,w/3,0);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Map<String,Object> map = list.get(position);
                        // Stored before the color popup opens so the final result can read
                        // itemTwo.
                        itemTwoPosition = position;
                        itemTwo = map.get("name").toString();
                        simpleAdapter.notifyDataSetChanged();

                        View contentView = LayoutInflater.from(context).inflate(R.layout.car_info_items_list,null);
                        ListView listView = contentView.findViewById(R.id.car_listview);
                                // The color labels and the oval drawables below pair up by index,
                                // so both arrays must keep the same length and order.
                                String[] colors = new String[]{"白色","红色","黑色","银色","香槟色","灰色","蓝色","黄色","绿色","咖啡色","橙色","其他"};
                                int[] ovals = new int[]{R.drawable.border_oval_ffffff,R.drawable.border_oval_f2060e
                                ,R.drawable.border_oval_000000,R.drawable.border_oval_cccccc,R.drawable.border_oval_e3ca78
                                ,R.drawable.border_oval_c3c2c7,R.drawable.border_oval_527cb8
                                ,R.drawable.border_oval_feef34,R.drawable.border_oval_60a56e
                                ,R.drawable.border_oval_936c05,R.drawable.border_oval_fe700a,R.drawable.border_oval_f7f7f7};
                        List<Map<String,Object>> colorsList = new ArrayList<>();
                        for(int j = 0;j < colors.length;j++){
                            Map<String,Object> colorItem = new HashMap<>();
                            colorItem.put("color",colors[j]);
                            colorItem.put("image",ovals[j]);
                            colorsList.add(colorItem);
                        }

                        // SimpleAdapter puts each "color" label in the TextView and shows the
                        // Integer "image" value as a drawable resource in colorview.
                        SimpleAdapter simpleAdapterColor = new SimpleAdapter(context,colorsList,R.layout.car_info_colors_item
                                ,new String[]{"color","image"},new int[]{R.id.textView,R.id.colorview});
                        listView.setAdapter(simpleAdapterColor);

                        // With w = 1080 this popup is 360 wide at offset 720 (w/3*2 is 360*2), the
                        // right third, on top of the first popup.
                        final PopupWindow popupWindowColor = new PopupWindow(contentView,w/3, ViewGroup.LayoutParams.MATCH_PARENT,true);
                        popupWindowColor.setContentView(contentView);
                        showAsDropDown(popupWindowColor,topview,w/3*2,0);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                itemThreePosition = position;
                                itemThree = colorsList.get(position).get("color").toString();
                                simpleAdapterColor.notifyDataSetChanged();
                                Intent intent = new Intent();
                                // The result is built before the popups close, since closing the
                                // first popup runs its dismiss listener, which sets itemTwo to
                                // empty.
                                intent.putExtra("carinfo",itemOne+" "+itemTwo+" "+itemThree);
                                setResult(RESULT_OK,intent);
                                popupWindowColor.dismiss();
                                // Both popups are closed before finish so none is left attached to
                                // the finishing activity's window.
                                popupWindow.dismiss();
                                finish();
                            }
                        });
                    }
                });
            }
        });

        lRecyclerViewAdapterShort = new LRecyclerViewAdapter(new RecyclerView.Adapter(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_short,viewGroup,false);
                ItemHolderShort itemHolder = new ItemHolderShort(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                ItemHolderShort itemHolder = (ItemHolderShort) viewHolder;
                // Shows the letter at this index; the index list always has shorts.length rows.
                itemHolder.nameView.setText(shorts[i]);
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
                String shouzimu = shorts[position];
                // Finds the row whose name equals the tapped letter; the loop does not stop early,
                // so if several rows match, the last match wins, and with none nothing scrolls.
                for (int i=0;i < dataList.size();i++){
                    Map<String,Object> map = dataList.get(i);
                    if(shouzimu.equals(map.get("name").toString())){
                        // The scroll target is the data index plus one, with zero offset so the
                        // row lands at the top.
                        linearLayoutManager.scrollToPositionWithOffset(i+1, 0);
                    }
                }
            }
        });
    }

    // On API 24+ the popup height is set explicitly to the space below the anchor.
    public static void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Height is the screen height minus the anchor's bottom edge on screen; with 1920
            // pixels and a bottom at 300 the popup gets 1620.
            int  height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            pw.setHeight(height);
            pw.showAsDropDown(anchor, xoff, yoff);
        } else {
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * Holds the single letter label of one index row.
     */
    class ItemHolderShort extends LRecyclerViewAdapter.ViewHolder{

        private TextView nameView;

        private ItemHolderShort(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
        }
    }

    /**
     * Holds the name, image and background layout of one main-list row; onBindViewHolder switches
     * these between the header and entry looks.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder{

        private TextView nameView;
        private ImageView imageView;
        private LinearLayout itemLayout;

        private ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            imageView = itemView.findViewById(R.id.item_image);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }

    /**
     * List adapter over plain strings that highlights the row at itemThreePosition in the theme
     * color.
     */
    class ItemAdapter extends BaseAdapter{

        private List<String> itemlist;

        public ItemAdapter(List<String> list){
            this.itemlist = list;
        }

        @Override
        public int getCount() {
            return itemlist.size();
        }

        @Override
        public Object getItem(int position) {
            return itemlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Rows are inflated without a parent, and recycled views are reused as they are.
                convertView = LayoutInflater.from(context).inflate(R.layout.car_info_colors_item,null);
            }
            TextView textView = convertView.findViewById(R.id.textView);
            textView.setText(itemlist.get(position));
            if(itemThreePosition == position){
                textView.setTextColor(getResources().getColor(R.color.THEME_COLOR));
            }else{
                textView.setTextColor(getResources().getColor(R.color.TEXT_COLOR));
            }
            return convertView;
        }
    }

    private void bindClick(){

    }
}
