/*
 * Collects a trip filter (departure city, destination city, start time and end time) and hands it
 * back to the activity that opened this screen. Starting values arrive as intent extras and are
 * shown in four text views. The cities are changed by opening the city chooser for a result, and
 * the times by one shared day/hour/minute wheel picker. A flag set just before the picker opens
 * decides which time field a confirmed choice writes. Each time is kept both as a yyyyMMddHHmm
 * string and as a display string, and the confirm view returns all six strings in a result intent.
 */
package com.torsavik.homeparnter.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.CityChoiseActivity;
import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.ExitApplication;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity {

    private Context context;

    private SharedPreferences sharedPreferences;
    private String userId;

    private RequestQueue requestQueue;

    private TextView filterFromCityView;
    private TextView filterToCityView;
    private TextView filterTimeStartView;
    private TextView filterTimeEndView;

    // 标识 开始/结束 时间
    private boolean isStart = false;
    /**
     * The three lists form one cascading picker tree. Entry i of options2Items holds the hour
     * labels for day i, and entry [i][j] of options3Items holds the minute labels for hour j of
     * that day. The select listener reads all three with the same positions, so the lists must
     * stay aligned.
     */
    private List<String> options1Items = new ArrayList<String>();
    private List<List<String>> options2Items = new ArrayList<List<String>>();
    private List<List<List<String>>> options3Items = new ArrayList<List<List<String>>>();
    private OptionsPickerView pvCustomOptions;

    /**
     * An empty string means no filter is set. getStringExtra returns null for an absent extra, so
     * after initView these fields can also hold null.
     */
    private String fromCity = "";
    private String toCity = "";
    private String dateStart = "";
    private String dateEnd = "";
    private String dateStartShow = "";
    private String dateEndShow = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM puts the title_back layout in place of the default title. setTitle
        // relies on this having happened, because it looks up title_back, title_layout and
        // title_opt.
        actionBar.setCustomView(R.layout.title_back);
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        context = this;
        requestQueue = Volley.newRequestQueue(this);

        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");

        setTitle();

        // bindView must come first: initView and bindClick both use the view fields. initView must
        // come before bindClick because it builds pvCustomOptions, which the time listeners show.
        bindView();
        initView();
        bindClick();

        ExitApplication.getInstance().addActivity(this);
    }

    private void setTitle(){
        TextView titleBackView = (TextView) findViewById(R.id.title_back);
        titleBackView.setText("筛选条件");
        findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FilterActivity.this.finish();
            }
        });

        TextView titleOptView = (TextView) findViewById(R.id.title_opt);
        titleOptView.setText(R.string.reset);
        // Reset puts back the placeholder texts and clears all six strings, so a confirm right
        // after it returns an empty filter.
        titleOptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterFromCityView.setText(R.string.click_choise);
                filterToCityView.setText(R.string.click_choise);
                filterTimeStartView.setText(R.string.from_time_start);
                filterTimeEndView.setText(R.string.from_time_end);
                fromCity = "";
                toCity = "";
                dateStart = "";
                dateEnd = "";
                dateStartShow = "";
                dateEndShow = "";
            }
        });
    }

    private void bindView(){
        filterFromCityView = (TextView) findViewById(R.id.filter_from_city);
        filterToCityView = (TextView) findViewById(R.id.filter_to_city);
        filterTimeStartView = (TextView) findViewById(R.id.filter_time_start);
        filterTimeEndView = (TextView) findViewById(R.id.filter_time_end);
    }

    private void initView(){
        if(getIntent() != null) {
            fromCity = getIntent().getStringExtra("fromCity");
            if(!StringUtils.isEmpty(fromCity)){
                filterFromCityView.setText(fromCity);
            }
            toCity = getIntent().getStringExtra("toCity");
            if(!StringUtils.isEmpty(toCity)){
                filterToCityView.setText(toCity);
            }
            dateStart = getIntent().getStringExtra("dateStart");
            if(!StringUtils.isEmpty(dateStart)){
                // Stored times are in yyyyMMddHHmm form and are converted to the
                // month/day/weekday/hour:minute display pattern. Empty or null values leave the
                // placeholder text in place.
                filterTimeStartView.setText(DateUtils.changeTimeFormat(dateStart, "yyyyMMddHHmm", "MM月dd日 E HH:mm "));
            }
            dateEnd = getIntent().getStringExtra("dateEnd");
            if(!StringUtils.isEmpty(dateEnd)){
                filterTimeEndView.setText(DateUtils.changeTimeFormat(dateEnd, "yyyyMMddHHmm", "MM月dd日 E HH:mm "));
            }
            dateStartShow = getIntent().getStringExtra("dateStartShow");
            dateEndShow = getIntent().getStringExtra("dateEndShow");
        }

        // Builds the picker data: one day label per entry from getDayAfter, and for each day its
        // hours and, for each hour, its minutes.
        String[] dates = DateUtils.getDayAfter(Constants.DATES_SIZE);
        for (int i = 0; i < dates.length; i++){
            String day = dates[i];
            // Entries containing 年 lose their first five characters in the label. The raw entry
            // stays in dates, and the select listener later reads its first four characters as the
            // year.
            if(day.contains("年")){
                options1Items.add(day.substring(5));
            } else {
                options1Items.add(day);
            }
            List<String> list2 = new ArrayList<String>();
            List<List<String>> list3 = new ArrayList<List<String>>();
            String[] newHours = DateUtils.getStringsAfterItem(day);
            for (int j = 0; j < newHours.length; j++){
                // Hour labels get the 点 suffix and minute labels the 分 suffix. The select listener
                // strips the last character again before parsing, so each suffix must stay one
                // character long.
                list2.add(newHours[j] + "点");
                List<String> list31 = new ArrayList<String>();
                String[] newMins = DateUtils.getStringsBetweenItem(day,newHours[j]);
                for (int k = 0; k < newMins.length; k++){
                    list31.add(newMins[k] + "分");
                }
                list3.add(list31);
            }
            options2Items.add(list2);
            options3Items.add(list3);
        }

        //时间选择器
        pvCustomOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                try{
                    String day = options1Items.get(options1);
                    String hour = options2Items.get(options1).get(options2);
                    String min = options3Items.get(options1).get(options2).get(options3);
                    String date;
                    // The relative labels 今天, 明天 and 后天 map to today, one day on and two days on
                    // as yyyyMMdd. Any other label is parsed from its month/day/weekday pattern to
                    // MMdd and prefixed with the year read from the matching dates entry.
                    if("今天".equals(day)){
                        date = DateUtils.getCurTime("yyyyMMdd");
                    } else if("明天".equals(day)){
                        date = DateUtils.getDayAfterSingle(1);
                    } else if("后天".equals(day)){
                        date = DateUtils.getDayAfterSingle(2);
                    } else {
                        String curYear = dates[options1].substring(0,4);
                        String monthday = DateUtils.changeTimeFormat(day, "MM月dd日 E", "MMdd");
                        date = curYear + monthday;
                    }
                    // Each suffix is cut off and the number is zero-padded to two digits. For
                    // example, "9点" and "5分" append "0905" to the date, and the display becomes
                    // the day label plus " 09:05".
                    date += String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                            + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
                    String tx = options1Items.get(options1) + " "
                            + String.format("%02d", Integer.parseInt(hour.substring(0, hour.length() - 1)))
                            + ":" + String.format("%02d", Integer.parseInt(min.substring(0, min.length() - 1)));
                    if(isStart) {
                        filterTimeStartView.setText(tx);
                        dateStart = date;
                        dateStartShow = tx;
                    } else {
                        filterTimeEndView.setText(tx);
                        dateEnd = date;
                        dateEndShow = tx;
                    }
                } catch (Exception e) {
                    // A parse or index failure is only printed, and the previously chosen time and
                    // its text stay as they were.
                    e.printStackTrace();
                }
            }
        }).setLayoutRes(R.layout.pickerview_timer, new CustomListener() {

            @Override
            public void customLayout(View v) {
                final View tvCancel = v.findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });

                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel positions to onOptionsSelect above.
                        // The picker is then dismissed.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        })
                .build();
        pvCustomOptions.setPicker(options1Items, options2Items, options3Items);

    }

    private void bindClick(){
        filterFromCityView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CityChoiseActivity.class);
                // Request codes 1 and 2 tell onActivityResult whether the chosen city fills the
                // departure field or the destination field.
                startActivityForResult(intent, 1);
            }
        });
        filterToCityView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CityChoiseActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        filterTimeStartView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The flag must be set before show(), because the shared select listener reads it
                // only when the choice is confirmed.
                isStart = true;
                pvCustomOptions.show();
            }
        });
        filterTimeEndView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isStart = false;
                pvCustomOptions.show();
            }
        });
        // Sends all six filter strings back with result code 2 and closes the screen. The caller
        // reads them by these extra keys.
        findViewById(R.id.filter_reset).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("toCity", toCity);
                intent.putExtra("dateStart", dateStart);
                intent.putExtra("dateEnd", dateEnd);
                intent.putExtra("dateStartShow", dateStartShow);
                intent.putExtra("dateEndShow", dateEndShow);
                setResult(2, intent);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; only a returned "city" extra updates a field. Backing
        // out of the chooser without that extra leaves the current city unchanged.
        if (requestCode == 1) {
            if(data != null && data.hasExtra("city")){
                String city = data.getStringExtra("city");
                fromCity = city;
                filterFromCityView.setText(city);
            }
        } else if(requestCode == 2) {
            if(data != null && data.hasExtra("city")) {
                String city = data.getStringExtra("city");
                toCity = city;
                filterToCityView.setText(city);
            }
        }
    }
}
