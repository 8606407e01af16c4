/*
 * Shows a paged list of published trips fetched from the server, narrowed by a listing type chosen
 * with three tabs, a departure city, an optional destination and a date window. Tab clicks,
 * pull-to-refresh, load-more, clearing the filter, returning from FilterActivity and every
 * onResume all end in requestData. requestData builds the query from the shared fields type,
 * fromCity, toCity, dateStart and dateEnd, falling back to the city label for the departure city.
 * Results land in dataList, which the wrapped adapter reads on binding: start 0 replaces the list,
 * while a nonzero start equal to the current row count appends a page. Item taps and the publish
 * popup open other screens by class name through LoginInterceptor.
 */
package com.torsavik.homeparnter.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.location.CityChoiseActivity;
import com.torsavik.homeparnter.utils.DateUtils;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentOneTrip#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentOneTrip extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set to the hosting activity in onCreateView and used for inflating, Volley, preferences and
     * every screen launch.
     */
    private Context context;
    private View rootView;
    /**
     * Created in each onCreateView and stopped in onDestroyView, so a recreated view gets a fresh
     * queue.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the latest publish popup so that its option handlers can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Private preferences file named after the package; it stores the chosen city under
     * LocalInfo.CURRENT_SELECT_CITY.
     */
    private SharedPreferences sharedPreferences;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private LinearLayout loadingLayout;

    /**
     * The title label doubles as the default departure city; filterCityView and filterTimeView
     * summarize the active filter inside filterLayout.
     */
    private TextView cityView, filterCityView, filterTimeView;
    private LinearLayout filterLayout;
    private ImageView filterCloseView;
    /**
     * The three tab labels and their underlines; mainTab highlights exactly one pair and maps tab
     * 1, 2, 3 to type "2", "1", "3".
     */
    private TextView mainTop1View, mainTop2View, mainTop3View;
    private View mainTopLine1View, mainTopLine2View, mainTopLine3View;

    /**
     * Empty-state panel shown only when a first-page request fails, carrying the server message
     * and a publish shortcut.
     */
    private LinearLayout novalueLayout;
    private TextView novalueInfoView, novalueAddView;

    /**
     * Rows keyed by server field names such as tpDate, tpFrom, tpType and tpId; the adapter, the
     * item click handler and requestData all read this one list.
     */
    private List<Map<String, String>> dataList;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private LRecyclerView lRecyclerView;
    /**
     * Sent as the "type" parameter; the default "2" matches tab 1, which initView selects first.
     */
    private String type = "2";
    /**
     * Filter values returned by FilterActivity, where an empty string means unset; dateStart and
     * dateEnd go to the server, while the *Show pair is only displayed in the filter bar and
     * handed back to FilterActivity.
     */
    private String fromCity = "";
    private String toCity = "";
    private String dateStart = "";
    private String dateEnd = "";
    private String dateStartShow = "";
    private String dateEndShow = "";

    /**
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentOneTrip.
     */
    public static FragmentOneTrip newInstance(String param1, String param2) {
        // Packs both strings into the arguments bundle so that they survive the fragment being
        // recreated by the system.
        FragmentOneTrip fragment = new FragmentOneTrip();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentOneTrip() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_one_trip, container, false);
        // context, requestQueue and dataList must be set before initView, because its mainTab(1)
        // call reaches requestData, which uses all three; bindView must also come first, since the
        // other two steps use the cached views.
        context = getActivity();
        requestQueue = Volley.newRequestQueue(context);
        dataList = new ArrayList<>();
        sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        bindView();
        initView();
        bindClick();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes, for instance after returning from
        // a publish or city-picker screen.
        requestData(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created in onCreateView.
        requestQueue.stop();
    }

    private void bindView() {
        cityView = (TextView) rootView.findViewById(R.id.title_name);
        filterCityView = (TextView) rootView.findViewById(R.id.filter_city_view);
        filterTimeView = (TextView) rootView.findViewById(R.id.filter_time_view);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filter_layout);
        filterCloseView = (ImageView) rootView.findViewById(R.id.filter_delete);
        // Layout ids main_top_2 to main_top_4 back tabs 1 to 3.
        mainTop1View = (TextView) rootView.findViewById(R.id.main_top_2);
        mainTopLine1View = rootView.findViewById(R.id.main_top_line_2);
        mainTop2View = (TextView) rootView.findViewById(R.id.main_top_3);
        mainTopLine2View = rootView.findViewById(R.id.main_top_line_3);
        mainTop3View = (TextView) rootView.findViewById(R.id.main_top_4);
        mainTopLine3View = rootView.findViewById(R.id.main_top_line_4);

        lRecyclerView = (LRecyclerView) rootView.findViewById(R.id.common_lrecyclerview);
        novalueLayout = (LinearLayout) rootView.findViewById(R.id.novalue);
        novalueInfoView = (TextView) rootView.findViewById(R.id.novalue_info);
        novalueAddView = (TextView) rootView.findViewById(R.id.novalue_add);
        avLoadingIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.av_loading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
    }

    /**
     * Resets all three tabs to the detail color with hidden underlines, then highlights the chosen
     * one and sets type; any other value leaves every tab unselected and type unchanged, yet still
     * reloads. Example: mainTab(2) colors the second label with the theme color, sets type to "1"
     * and calls requestData(0).
     */
    private void mainTab(int whichTab) {
        mainTop1View.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
        mainTopLine1View.setVisibility(View.GONE);
        mainTop2View.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
        mainTopLine2View.setVisibility(View.GONE);
        mainTop3View.setTextColor(getResources().getColor(R.color.DETAIL_COLOR));
        mainTopLine3View.setVisibility(View.GONE);

        switch (whichTab) {
            case 1:
                mainTop1View.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                mainTopLine1View.setVisibility(View.VISIBLE);
                type = "2";
                break;
            case 2:
                mainTop2View.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                mainTopLine2View.setVisibility(View.VISIBLE);
                type = "1";
                break;
            case 3:
                mainTop3View.setTextColor(getResources().getColor(R.color.THEME_COLOR));
                mainTopLine3View.setVisibility(View.VISIBLE);
                type = "3";
                break;
            default:
                break;
        }
        requestData(0);
    }

    private void initView() {
        // An empty default means no city has been chosen yet, which selects the placeholder
        // branch.
        String curSelectCity = sharedPreferences.getString(LocalInfo.CURRENT_SELECT_CITY, "");
        if (!TextUtils.isEmpty(curSelectCity)) {
            cityView.setText(curSelectCity);
        } else {
            // This placeholder is also a sentinel: requestData compares the label with this exact
            // string to decide whether to send fromCity, so the two literals must stay identical.
            cityView.setText("定位失败");
        }

        // Selects the first tab, so the initial type is "2". This also starts a first load, after
        // the city label above is filled in, so that it asks for the city's trips.
        mainTab(1);

        // The inner adapter binds rows straight from dataList, and the LRecyclerViewAdapter
        // wrapping it is what the LRecyclerView and the item click listener use.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_trip_item,
                        parent, false);
                ItemHolder itemHolder = new ItemHolder(view);
                return itemHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ItemHolder itemHolder = (ItemHolder) holder;
                Map<String, String> map = dataList.get(position);

                // tpDate is reformatted by DateUtils before display.
                itemHolder.timeView.setText(DateUtils.changeTimeFormatChinese(map.get("tpDate")));
                itemHolder.fromView.setText(map.get("tpFrom"));
                itemHolder.toView.setText(map.get("tpTo"));

                // Visibility is set on both branches because recycled holders keep whatever an
                // earlier row left.
                if (!StringUtils.isEmpty(map.get("tpGoods"))) {
                    itemHolder.goodsView.setText(map.get("tpGoods"));
                    itemHolder.goodsLayout.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.goodsLayout.setVisibility(View.GONE);
                }

                // This local shadows the field type: it is the row's own tpType, not the selected
                // tab.
                String type = map.get("tpType");
                if ("1".equals(type)) {
                    // For type "1" the seat text shows the remaining seats, tpAllSeat minus tpSeat
                    // when tpSeat is present. Example: tpAllSeat "4" and tpSeat "1" give "余座：3个";
                    // with an empty tpSeat it shows 4.
                    int tpAllSeat = Integer.parseInt(map.get("tpAllSeat"));
                    String tpSeat = map.get("tpSeat");
                    if (!StringUtils.isEmpty(tpSeat)) {
                        tpAllSeat = tpAllSeat - Integer.parseInt(tpSeat);
                    }
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText("余座：" + tpAllSeat + "个");
                } else if ("2".equals(type)) {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元/人");
                    itemHolder.seatView.setText("" + map.get("tpAllSeat") + "人");
                } else {
                    itemHolder.priceView.setText("价格：" + map.get("tpPrice") + "元");
                    itemHolder.seatView.setText("");
                }

                // A new listener replaces the earlier one on every bind.
                itemHolder.clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Toggled both ways for the same recycling reason as the goods row.
                String remark = map.get("tpRemark");
                if (!StringUtils.isEmpty(remark)) {
                    itemHolder.remarkLayout.setVisibility(View.VISIBLE);
                    itemHolder.remarkView.setText(remark);
                } else {
                    itemHolder.remarkLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                // The count follows dataList, so clearing the list and notifying empties the view.
                return dataList.size();
            }
        });

        // Puts a 10dp gap in the background color between items.
        DividerDecoration dividerDecoration = new DividerDecoration.Builder(context)
                .setHeight(R.dimen.dp_10)
                .setColor(getResources().getColor(R.color.BG_COLOR)).build();
        lRecyclerView.addItemDecoration(dividerDecoration);
        lRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        lRecyclerView.setAdapter(lRecyclerViewAdapter);
        // Load-more starts off and is switched on only after a full page of 10 rows arrives in
        // requestData.
        lRecyclerView.setLoadMoreEnabled(false);
        lRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next offset is the number of rows already loaded; after two full pages it
                // requests start=20.
                requestData(dataList.size());
            }
        });
        lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from offset 0 with the current tab and filter.
                requestData(0);
            }
        });
        // Chooses the detail screen by the row's tpType: "2" passenger, "1" car, anything else
        // goods; the row's tpId travels as tripId and LoginInterceptor receives the class name as
        // a string.
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bun = new Bundle();
                Map<String, String> map = dataList.get(position);
                bun.putString("tripId", map.get("tpId"));

                String target = "";
                String type = map.get("tpType");
                if ("2".equals(type)) {
                    target = "com.torsavik.homeparnter.trip.PassengerDetailActivity";
                } else if ("1".equals(type)) {
                    target = "com.torsavik.homeparnter.trip.CarDetailActivity";
                } else {
                    target = "com.torsavik.homeparnter.trip.GoodsDetailActivity";
                }
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the city picker started from the title label; code 2 is
        // FilterActivity, started from the filter button or the filter bar.
        if (requestCode == 1) {
            if (data != null) {
                // The city is saved so that initView shows it after the view is recreated; no
                // reload happens here, and the next list for the new city comes from onResume when
                // this screen returns.
                if (data.hasExtra("city")) {
                    String city = data.getStringExtra("city");
                    cityView.setText(city);
                    // commit writes synchronously before the list is reloaded.
                    sharedPreferences.edit().putString(LocalInfo.CURRENT_SELECT_CITY, city).commit();
                }
            }
        } else if (requestCode == 2) {
            // A null result leaves the previous filter untouched; otherwise all six fields are
            // replaced together.
            if (data != null) {
                filterLayout.setVisibility(View.VISIBLE);
                fromCity = data.getStringExtra("fromCity");
                toCity = data.getStringExtra("toCity");
                dateStart = data.getStringExtra("dateStart");
                dateEnd = data.getStringExtra("dateEnd");
                dateStartShow = data.getStringExtra("dateStartShow");
                dateEndShow = data.getStringExtra("dateEndShow");

                // When all four displayed values are empty the bar is hidden.
                if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)
                        && StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);

                    if (StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                        filterCityView.setVisibility(View.GONE);
                    }

                    if (StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                        filterTimeView.setVisibility(View.GONE);
                    }

                    // City summary: from only gives "出发城市：A", to only gives "到达城市：B", both give "A
                    // — B". Example: fromCity "A" with an empty toCity shows "出发城市：A".
                    if (!StringUtils.isEmpty(fromCity) && StringUtils.isEmpty(toCity)) {
                        filterCityView.setVisibility(View.VISIBLE);
                        filterCityView.setText("出发城市：" + fromCity);
                    } else if (StringUtils.isEmpty(fromCity) && !StringUtils.isEmpty(toCity)) {
                        filterCityView.setVisibility(View.VISIBLE);
                        filterCityView.setText("到达城市：" + toCity);
                    } else if (!StringUtils.isEmpty(fromCity) && !StringUtils.isEmpty(toCity)) {
                        filterCityView.setVisibility(View.VISIBLE);
                        filterCityView.setText(fromCity + " — " + toCity);
                    } else {
                        filterCityView.setVisibility(View.GONE);
                    }

                    // Time summary: start only gives "S 以后", end only gives "当前 — E", both give "S
                    // — E".
                    if (!StringUtils.isEmpty(dateStartShow) && StringUtils.isEmpty(dateEndShow)) {
                        filterTimeView.setVisibility(View.VISIBLE);
                        filterTimeView.setText(dateStartShow + " 以后");
                    } else if (StringUtils.isEmpty(dateStartShow) && !StringUtils.isEmpty(dateEndShow)) {
                        filterTimeView.setVisibility(View.VISIBLE);
                        filterTimeView.setText("当前 — " + dateEndShow);
                    } else if (!StringUtils.isEmpty(dateStartShow) && !StringUtils.isEmpty(dateEndShow)) {
                        filterTimeView.setVisibility(View.VISIBLE);
                        filterTimeView.setText(dateStartShow + " — " + dateEndShow);
                    } else {
                        filterTimeView.setVisibility(View.GONE);
                    }

                    // Reloads the first page under the new filter.
                    requestData(0);
                }
            }
        }
    }

    private void bindClick() {
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is what onActivityResult matches for the chosen city.
                Intent intent = new Intent(context, CityChoiseActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        rootView.findViewById(R.id.title_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current filter, both raw and display values, is passed in so FilterActivity
                // can open prefilled; its result comes back under request code 2.
                Intent intent = new Intent(context, FilterActivity.class);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("toCity", toCity);
                intent.putExtra("dateStartShow", dateStartShow);
                intent.putExtra("dateEndShow", dateEndShow);
                intent.putExtra("dateStart", dateStart);
                intent.putExtra("dateEnd", dateEnd);
                startActivityForResult(intent, 2);
            }
        });

        rootView.findViewById(R.id.title_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPublishView();
            }
        });

        mainTop1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTab(1);
            }
        });
        mainTop2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTab(2);
            }
        });
        mainTop3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainTab(3);
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter bar opens the same filter screen, so an active filter can be edited
                // in place.
                Intent intent = new Intent(context, FilterActivity.class);
                intent.putExtra("fromCity", fromCity);
                intent.putExtra("toCity", toCity);
                intent.putExtra("dateStartShow", dateStartShow);
                intent.putExtra("dateEndShow", dateEndShow);
                intent.putExtra("dateStart", dateStart);
                intent.putExtra("dateEnd", dateEnd);
                startActivityForResult(intent, 2);
            }
        });

        filterCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting all six values to empty makes requestData fall back to the city label
                // and the current time again.
                filterLayout.setVisibility(View.GONE);
                fromCity = "";
                toCity = "";
                dateStart = "";
                dateEnd = "";
                dateStartShow = "";
                dateEndShow = "";
                requestData(0);
            }
        });
    }

    /**
     * Builds a new focusable popup on every call, full width and wrap-content high, anchored below
     * the publish button; each option opens a publish screen through LoginInterceptor and then
     * dismisses the popup.
     */
    private void showPublishView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_publish, null);

        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);

        // The anchor is looked up through the activity's view hierarchy rather than rootView.
        View titlePublicView = getActivity().findViewById(R.id.title_public);
        popupWindow.showAsDropDown(titlePublicView, 0, 0);

        contentView.findViewById(R.id.type1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                // Each option sends an empty bundle, so the publish screen starts with no
                // prefilled data.
                LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishPassengerActivity", bun);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.type2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishCarActivity", bun);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.type3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishGoodsActivity", bun);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * start is the row offset sent to the server: 0 for a fresh list, or dataList.size() for the
     * next page.
     */
    public void requestData(final int start) {
        if (start == 0) {
            // A first-page load empties the list at once so stale rows vanish while the spinner
            // shows.
            dataList.clear();
            // the first load, from initView's mainTab(1), comes before the adapter is made
            if (lRecyclerViewAdapter != null) {
                lRecyclerViewAdapter.notifyDataSetChanged();
            }
            loadingLayout.setVisibility(View.VISIBLE);
            novalueLayout.setVisibility(View.GONE);
        }

        Map<String, String> map = new HashMap<String, String>();
        // The filter's departure city wins; otherwise the title label is sent unless it still
        // shows the placeholder.
        if (!TextUtils.isEmpty(fromCity)) {
            map.put("fromCity", fromCity);
        } else {
            if (!"定位失败".equals(cityView.getText().toString())) {
                map.put("fromCity", cityView.getText().toString());
            }
        }
        if (!TextUtils.isEmpty(toCity)) {
            map.put("toCity", toCity);
        }
        // Without a start date the current time in yyyyMMddHHmm is sent, so the default list
        // begins from now.
        if (!TextUtils.isEmpty(dateStart)) {
            map.put("dateStart", dateStart);
        } else {
            map.put("dateStart", DateUtils.getCurTime("yyyyMMddHHmm"));
        }
        if (!TextUtils.isEmpty(dateEnd)) {
            map.put("dateEnd", dateEnd);
        }
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        // The offset is sent as a decimal string.
        map.put("start", "" + start);

        ServerRequest.requestForList(context, ServerPath.URL_FIND_TRIP_PUBLISH_LIST, map,
                requestQueue, new ServerRequest.RequestReturnListSuccess() {
                    @Override
                    public void onResultSuccess(List<Map<String, String>> resultList) {
                        // Clearing again on success means that when two first-page requests
                        // overlap, each response replaces rather than adds to the other's rows.
                        if (start == 0) {
                            dataList.clear();
                        }
                        novalueLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        dataList.addAll(resultList);
                        // a page shorter than 10 items means there is nothing more to load
                        if (resultList.size() < 10) {
                            lRecyclerView.setLoadMoreEnabled(false);
                        } else {
                            lRecyclerView.setLoadMoreEnabled(true);
                        }
                        // Ends the refresh or load-more indicator with the number of rows this
                        // page added.
                        lRecyclerView.refreshComplete(resultList.size());
                        lRecyclerViewAdapter.notifyDataSetChanged();
                    }
                },
                new ServerRequest.RequestReturnFail() {
                    @Override
                    public void onResultFail(String errcode, final String errmsg) {
                        // Ends the indicator with zero rows, whichever page failed.
                        lRecyclerView.refreshComplete(0);
                        loadingLayout.setVisibility(View.GONE);
                        // A first-page failure shows the empty panel with the server message; a
                        // later-page failure only shows a toast and keeps the rows already loaded.
                        if (start == 0) {
                            novalueLayout.setVisibility(View.VISIBLE);
                            novalueInfoView.setText(errmsg);
                            novalueAddView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // type is read when the shortcut is tapped, not when the
                                    // failure happened: "2" opens car publishing, "1" passenger
                                    // publishing, anything else goods.
                                    if ("2".equals(type)) {
                                        LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishCarActivity", new Bundle());
                                    } else if ("1".equals(type)) {
                                        LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishPassengerActivity", new Bundle());
                                    } else {
                                        LoginInterceptor.interceptor(context, "com.torsavik.homeparnter.publish.PublishGoodsActivity", new Bundle());
                                    }
                                }
                            });
                        } else {
                            ToastUtils.toastShowShort(context, errmsg);
                        }
                    }
                });
    }

    /**
     * Any message reloads the first page, whatever it carries; the no-argument Handler binds to
     * the looper of the thread that constructs the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            requestData(0);
            super.handleMessage(msg);
        }
    };

    /**
     * Caches the views of one main_trip_item row so onBindViewHolder can fill them without
     * repeated lookups.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder {
        private TextView timeView, fromView, toView, priceView, seatView, clickView, remarkView, goodsView;
        private LinearLayout remarkLayout, goodsLayout;

        /**
         * Private, so holders are made only by the inner adapter's onCreateViewHolder.
         */
        private ItemHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            fromView = (TextView) itemView.findViewById(R.id.item_from);
            toView = (TextView) itemView.findViewById(R.id.item_to);
            goodsView = (TextView) itemView.findViewById(R.id.item_goods);
            goodsLayout = (LinearLayout) itemView.findViewById(R.id.item_goods_layout);
            priceView = (TextView) itemView.findViewById(R.id.item_price);
            seatView = (TextView) itemView.findViewById(R.id.item_seat);
            clickView = (TextView) itemView.findViewById(R.id.item_click);
            remarkLayout = (LinearLayout) itemView.findViewById(R.id.item_remark_layout);
            remarkView = (TextView) itemView.findViewById(R.id.item_remark);
        }
    }

}
