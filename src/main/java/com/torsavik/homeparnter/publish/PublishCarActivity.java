/*
 * Collects a car trip offer (departure and arrival addresses with city and coordinates, a
 * departure time, a seat count, a price and a remark), posts it to the server, then opens
 * PublishSuccessActivity with the coordinates and the total price. The address state lives in
 * eight string fields. They are filled from three places: the stored current location at startup,
 * AddressInputActivity results under request code 1 or 2, and a tapped row of the frequent-routes
 * dialog. onCreate binds views before initView and bindClick, because both read the view fields.
 * The title button opens the routes dialog only after requestData succeeds. The picker's
 * three-level day, hour and minute lists are built once at startup, and the chosen entry becomes a
 * yyyyMMddHHmm string in date.
 */
package com.torsavik.homeparnter.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.AddressInputActivity;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishCarActivity extends AppCompatActivity {

    private TextView timeView;
    private TextView cityFromView;
    private TextView cityToView;
    private TextView siteView;
    private EditText priceView;
    private EditText remarkView;

    /**
     * Title-bar option view. It has no text and no click listener until a requestData call
     * succeeds, so the routes dialog cannot be opened before then.
     */
    private TextView offenLineView;
    private AlertDialog alertDialog;
    private LRecyclerView lRecyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;
    private Context context;
    private String userId;
    /**
     * Frequent-route rows from the server, each keyed toName, toFrom, toTo, toFromCity, toFromLat
     * and so on. The adapter, the item-click handler and load-more all read this list, so list
     * positions must match adapter positions.
     */
    private List<Map<String,String>> offenList;

    /**
     * Stays empty until the time picker is confirmed, and publishing is refused while it is empty.
     * Once set it holds a DateUtils day string followed by a two-digit hour and a two-digit
     * minute.
     */
    private String date = "";
    /**
     * The four from fields and the four to fields are always written as a group. Publishing needs
     * all four fields of each side to be non-empty.
     */
    private String fromCity = "";
    private String fromCityLat = "";
    private String fromCityLng = "";
    private String fromAddress = "";
    private String toCity = "";
    private String toCityLat = "";
    private String toCityLng = "";
    private String toAddress = "";

    private OptionsPickerView pvCustomOptions;
    /**
     * Three aligned levels: day labels, each day's hour labels, and each day-and-hour's minute
     * labels. The picker's index triple (options1, options2, options3) reads back into these lists
     * directly.
     */
    private List<String> options1Items = new ArrayList<>();
    private List<List<String>> options2Items = new ArrayList<>();
    private List<List<List<String>>> options3Items = new ArrayList<>();

    /**
     * Blocks repeat submissions. It is set false when a publish request is sent and set true again
     * only on failure, because on success the activity finishes.
     */
    private boolean canClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_car);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        requestQueue = Volley.newRequestQueue(this);
        context = this;
        sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Falls back to an empty id when none is stored. It is sent with both the publish and the
        // frequent-route requests.
        userId = sharedPreferences.getString(LocalInfo.USER_ID,"");
        offenList = new ArrayList<>();

        setTitle();
        bindView();
        initView();
        bindClick();
        // Loads the first page of frequent routes. Offset 0 also clears any rows already held.
        requestData(0);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so no further queued requests are processed
        // once the activity is gone.
        requestQueue.stop();
    }

    private void setTitle(){
        TextView title = findViewById(R.id.title_back);
        title.setText(R.string.publish_trip_car);
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        offenLineView = findViewById(R.id.title_opt);
    }

    private void bindView(){
        timeView = findViewById(R.id.pc_time);
        cityFromView = findViewById(R.id.pc_start_city_textview);
        cityToView = findViewById(R.id.pc_end_city_textview);
        siteView = findViewById(R.id.publish_seat);
        priceView = findViewById(R.id.publish_price);
        remarkView = findViewById(R.id.publish_remark);
    }

    private void initView(){
        String locationAddress = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_ADDRESS,"");
        // Prefills the departure side only when a stored address exists. fromCity joins the stored
        // city and district strings with no separator.
        if(!StringUtils.isEmpty(locationAddress)){
            fromAddress = locationAddress;
            fromCity = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_CITY,"")
                    +sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_DISTRICT,"");
            fromCityLat = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LAT,"");
            fromCityLng = sharedPreferences.getString(LocalInfo.CURRENT_LOCATION_LNG,"");
            cityFromView.setText(fromAddress);
        }

        //初始化日期选择控件
        final String[] dates= DateUtils.getDayAfter(Constants.DATES_SIZE);
        // dates keeps the full labels. A label containing 年 has its first five characters dropped
        // for display, which removes the leading four-digit year and 年. The year is read back from
        // dates at selection time.
        for(int i=0;i<dates.length;i++){
            String day = dates[i];
            if(day.contains("年")){
                options1Items.add(day.substring(5));
            }else{
                options1Items.add(day);
            }
            List<String> list2 = new ArrayList<>();
            List<List<String>> list3 = new ArrayList<>();
            // Hours depend on the day and minutes depend on the day and hour, so each day gets its
            // own lists. The 点 and 分 suffixes are one character each and are stripped again when a
            // selection is read.
            String[] newHours = DateUtils.getStringsAfterItem(day);
            for(int j=0 ;j<newHours.length;j++){
                list2.add(newHours[j]+"点");
                List<String> list31 = new ArrayList<>();
                String[] newMins = DateUtils.getStringsBetweenItem(day,newHours[j]);
                for(int k=0;k<newMins.length;k++){
                    list31.add(newMins[k]+"分");
                }
                list3.add(list31);
            }
            options2Items.add(list2);
            options3Items.add(list3);
        }
        //条件选择器初始化
        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Any exception while reading the selection is only printed. timeView is then left
                // as it was.
                try{
                    String day = options1Items.get(options1);
                    String hour = options2Items.get(options1).get(options2);
                    String min = options3Items.get(options1).get(options2).get(options3);
                    // The relative labels 今天, 明天 and 后天 map to today, one day after and two days
                    // after. Any other label takes its year from the first four characters of the
                    // unstripped dates entry and reformats "MM月dd日 E" into MMdd.
                    if("今天".equals(day)){
                        date = DateUtils.getCurTime("yyyyMMdd");
                    }else if("明天".equals(day)){
                        date = DateUtils.getDayAfterSingle(1);
                    }else if("后天".equals(day)){
                        date = DateUtils.getDayAfterSingle(2);
                    }else{
                        String curYear = dates[options1].substring(0,4);
                        String monthday = DateUtils.changeTimeFormat(day,"MM月dd日 E","MMdd");
                        date = curYear + monthday;
                    }
                    // Drops the last character and zero-pads. For example, "8点" becomes "08" and
                    // "5分" becomes "05", so date ends in "0805".
                    date += String.format("%02d",Integer.parseInt(hour.substring(0,hour.length()-1)))+String.format("%02d",Integer.parseInt(min.substring(0,min.length()-1)));

                    // The shown text uses the day label and HH:mm. With the values above it would
                    // read the label followed by " 08:05".
                    String tx = options1Items.get(options1)
                            +" "+String.format("%02d",Integer.parseInt(hour.substring(0,hour.length()-1)))
                            +":"+String.format("%02d",Integer.parseInt(min.substring(0,min.length()-1)));
                    timeView.setText(tx);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).setLayoutRes(R.layout.pickerview_timer, new CustomListener() {

            @Override
            public void customLayout(View v) {
                //自定义布局中的控件初始化及事件处理
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pvCustomOptions.dismiss();
                    }
                });
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData passes the wheels' current indexes to onOptionsSelect, which
                        // fills date and timeView before the picker closes.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        }).build();

        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);

        View alertView = LayoutInflater.from(context).inflate(R.layout.alert_lrecycleview,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A back key event with repeat count 0 is consumed, so the back key does not close the
        // routes dialog. Choosing a row dismisses it.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                //如果返回按下
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
                    return true;
                }
                return false;
            }
        })
                .setView(alertView);
        alertDialog = builder.create();

        lRecyclerView = alertView.findViewById(R.id.alert_lrecyclerview);
        // The inner adapter reads offenList directly, so notifyDataSetChanged must follow any
        // change to the list. The wrapper supplies the load-more footer and item clicks.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_trip_offen_item, parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ItemHolder itemHolder = (ItemHolder) holder;
                Map<String,String> map = offenList.get(position);
                itemHolder.nameView.setText(map.get("toName"));
                itemHolder.fromView.setText(map.get("toFrom"));
                itemHolder.toView.setText(map.get("toTo"));
            }

            @Override
            public int getItemCount() {
                return offenList.size();
            }
        });

        DividerDecoration dividerDecoration = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColorResource(R.color.COLOR_eeeeee)
                .build();
        lRecyclerView.addItemDecoration(dividerDecoration);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Only paging is used. Each load-more passes the current row count as the next offset, for
        // example 10 rows held gives start=10.
        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                int start = offenList.size();
                requestData(start);
            }
        });
        // Copies both sides of the chosen route into the from and to fields, replacing any earlier
        // picks, then closes the dialog.
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Map<String,String> map = offenList.get(position);

                fromAddress = map.get("toFrom");
                fromCity = map.get("toFromCity");
                fromCityLat = map.get("toFromLat");
                fromCityLng = map.get("toFromLng");
                cityFromView.setText(map.get("toFrom"));

                toAddress = map.get("toTo");
                toCity = map.get("toToCity");
                toCityLat = map.get("toToLat");
                toCityLng = map.get("toToLng");
                cityToView.setText(map.get("toTo"));

                alertDialog.dismiss();
            }
        });
    }

    private void bindClick(){
        // Request codes 1 and 2 decide which side onActivityResult fills. The type extra tells
        // AddressInputActivity which end is being chosen.
        findViewById(R.id.pc_start_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AddressInputActivity.class);
                intent.putExtra("title","出发地点");
                intent.putExtra("type","1");
                startActivityForResult(intent,1);
            }
        });

        findViewById(R.id.pc_end_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AddressInputActivity.class);
                intent.putExtra("title","到达地点");
                intent.putExtra("type","2");
                startActivityForResult(intent,2);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvCustomOptions.show();
            }
        });
        findViewById(R.id.seat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus and minus buttons step the count by one and keep it between 0 and 7. At
                // 7, plus does nothing.
                int seat = Integer.parseInt(siteView.getText().toString());
                if(seat<7){
                    seat += 1;
                    siteView.setText(""+seat);
                }
            }
        });
        findViewById(R.id.seat_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int seat = Integer.parseInt(siteView.getText().toString());
                if(seat>0){
                    seat -= 1;
                    siteView.setText(""+seat);
                }
            }
        });
        findViewById(R.id.address_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps all four departure fields with the arrival fields through temporaries. A
                // side left empty shows its placeholder text instead of a blank.
                String tempCity = fromCity;
                String tempCityLat = fromCityLat;
                String tempCityLng = fromCityLng;
                String tempAddress = fromAddress;
                fromCity = toCity;
                fromCityLat = toCityLat;
                fromCityLng = toCityLng;
                fromAddress = toAddress;
                toCity = tempCity;
                toCityLat = tempCityLat;
                toCityLng = tempCityLng;
                toAddress = tempAddress;
                if(StringUtils.isEmpty(fromAddress)){
                    cityFromView.setText(R.string.from_address);
                }else{
                    cityFromView.setText(fromAddress);
                }
                if(StringUtils.isEmpty(toAddress)){
                    cityToView.setText(R.string.to_address);
                }else{
                    cityToView.setText(toAddress);
                }

            }
        });

        findViewById(R.id.publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a publish request is pending.
                if(canClick){
                    // Checks run in order and only the first failure is shown. For example,
                    // missing departure coordinates report the departure error even if the price
                    // is also empty.
                    if (StringUtils.isEmpty(fromAddress,fromCity,fromCityLat,fromCityLng)){
                        ToastUtils.toastShowShort(context,getString(R.string.error_city_from_empty));
                    }else if (StringUtils.isEmpty(toAddress,toCity,toCityLat,toCityLng)){
                        ToastUtils.toastShowShort(context,getString(R.string.error_city_to_empty));
                    }else if (TextUtils.isEmpty(siteView.getText())|"0".equals(siteView.getText().toString())) {
                        ToastUtils.toastShowShort(context,getString(R.string.error_site_empty));
                    }else if (TextUtils.isEmpty(priceView.getText())) {
                        ToastUtils.toastShowShort(context,getString(R.string.error_price_empty));
                    }else if (TextUtils.isEmpty(date)) {
                        ToastUtils.toastShowShort(context,getString(R.string.publish_time));
                    }else{
                        canClick = false;
                        Map<String,String> map = new HashMap<>();
                        map.put("fromCity",fromCity);
                        map.put("fromAddress",fromAddress);
                        map.put("fromCityLat",fromCityLat);
                        map.put("fromCityLng",fromCityLng);
                        map.put("toCity",toCity);
                        map.put("toAddress",toAddress);
                        map.put("toCityLat",toCityLat);
                        map.put("toCityLng",toCityLng);
                        map.put("date",date);
                        map.put("seat",siteView.getText().toString());
                        map.put("price",priceView.getText().toString());
                        map.put("remark",remarkView.getText().toString());
                        map.put("userId",userId);
                        ServerRequest.requestForMap(context, ServerPath.URL_TRIP_CAR, map, requestQueue,
                                new ServerRequest.RequestReturnMapSuccess() {
                                    @Override
                                    public void onResultSuccess(Map<String, String> resultMap) {
                                        Intent intent = new Intent(context,PublishSuccessActivity.class);
                                        intent.putExtra("type","2");
                                        intent.putExtra("fromCityLat",fromCityLat);
                                        intent.putExtra("fromCityLng",fromCityLng);
                                        intent.putExtra("toCityLat",toCityLat);
                                        intent.putExtra("toCityLng",toCityLng);
                                        double sum = Double.parseDouble(priceView.getText().toString())*Double.parseDouble(siteView.getText().toString());
                                        intent.putExtra("price",String.format("%.2f",sum));
                                        startActivity(intent);
                                        finish();
                                    }
                                }, new ServerRequest.RequestReturnFail() {
                                    @Override
                                    public void onResultFail(String errcode, String errmsg) {
                                        // Re-enables the publish button so the user can retry
                                        // after reading the server's message.
                                        canClick = true;
                                        ToastUtils.toastShowShort(context,errmsg);
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is tested, so any returned intent overwrites that side's four
        // fields. The view shows addressShow while the field keeps address.
        if(data!=null){
            switch (requestCode){
                case 1:
                    fromAddress = data.getStringExtra("address");
                    fromCity = data.getStringExtra("city");
                    fromCityLat = data.getStringExtra("lat");
                    fromCityLng = data.getStringExtra("lng");
                    cityFromView.setText(data.getStringExtra("addressShow"));
                    break;
                case 2:
                    toAddress = data.getStringExtra("address");
                    toCity = data.getStringExtra("city");
                    toCityLat = data.getStringExtra("lat");
                    toCityLng = data.getStringExtra("lng");
                    cityToView.setText(data.getStringExtra("addressShow"));
                    break;
            }
        }
    }

    /**
     * Holds the three text views of one route row: name, departure and arrival.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {

        private TextView nameView;
        private TextView fromView;
        private TextView toView;

        private ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            fromView = itemView.findViewById(R.id.item_from);
            toView = itemView.findViewById(R.id.item_to);
        }
    }


    /**
     * Fetches one page of frequent routes starting at the given offset. Offset 0 clears the list
     * before the request and again on success, so the first page replaces rather than appends.
     * Later offsets append.
     */
    public void requestData(int start){
        if(start==0){
            offenList.clear();
        }
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("start",""+start);
        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_OFFEN, map, requestQueue,
                new ServerRequest.RequestReturnListSuccess() {
                    @Override
                    public void onResultSuccess(List<Map<String, String>> resultList) {
                        // The title button and its listener are installed on every successful
                        // fetch. Each tap resizes the dialog to 90% of screen width and 80% of
                        // height, for example 972x1536 on a 1080x1920 screen.
                        offenLineView.setText(R.string.offen_line);
                        offenLineView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.show();
                                //获取Dialog的属性，调整大小
                                WindowManager m = getWindowManager();
                                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                                WindowManager.LayoutParams p =alertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                                p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
                                p.width = (int) (d.getWidth() * 0.9);    //宽度设置为屏幕的0.9
                                alertDialog.getWindow().setAttributes(p);     //设置生效
                            }
                        });
                        if(start==0){
                            offenList.clear();
                        }
                        offenList.addAll(resultList);

                        // A page shorter than 10 rows is treated as the last page. For example, 4
                        // rows disables load-more, while exactly 10 keeps it on for another
                        // request.
                        if(resultList.size()<10){
                            lRecyclerView.setLoadMoreEnabled(false);
                        }else{
                            lRecyclerView.setLoadMoreEnabled(true);
                        }
                        // Ends the footer's loading state with the number of rows just received.
                        lRecyclerView.refreshComplete(resultList.size());
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, String errmsg) {
                        // On failure the list is left unchanged and only the loading state is
                        // ended.
                        lRecyclerView.refreshComplete(0);
                    }
                });
    }
}
