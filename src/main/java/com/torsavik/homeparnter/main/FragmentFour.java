/*
 * Runs the personal-center tab. It shows either a login prompt or the signed-in user's name, level
 * and round avatar, together with balance and points, and routes taps to feature screens. onResume
 * chooses the layout from the user fields cached in the app's private SharedPreferences, then asks
 * the server for user info. The success callback fills balance and points and writes the returned
 * profile back into the same preferences, so a later resume shows the refreshed name, level and
 * avatar. Most entries go through LoginInterceptor with a target class name, while the rest start
 * an activity directly.
 */
package com.torsavik.homeparnter.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.login.LoginActivity;
import com.torsavik.homeparnter.person.MyActivity;
import com.torsavik.homeparnter.person.UserInfoActivity;
import com.torsavik.homeparnter.setting.SettingActivity;
import com.torsavik.homeparnter.share.ShareMainActivity;
import com.torsavik.homeparnter.triptest.TripTestAddActivity;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.LoginInterceptor;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;
import com.torsavik.homeparnter.utils.StringUtils;
import com.torsavik.homeparnter.widget.GridViewForScrollView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayOptions;
import me.panpf.sketch.request.ShapeSize;
import me.panpf.sketch.shaper.CircleImageShaper;

public class FragmentFour extends Fragment {

    private View rootView;
    private Context context;

    private SharedPreferences sharedPreferences;
    private String userId;

    private RequestQueue requestQueue;

    private List<Map<String, String>> dataList;
    private Map<String, String> userInfoMap;

    // 登录
    private LinearLayout fourLoginLayout;
    private TextView userLoginView;
    private LinearLayout fourUserInfoLayout;
    private TextView userNameView;
    private SketchImageView userPhotoView;
    private TextView userLevelView;
    private TextView integralView;
    private TextView moneyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // The view is inflated with attachToRoot false because the framework adds it to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_four, container, false);

        context = getActivity();
        // The preferences file is named after the package and opened in private mode, the same
        // file other screens read with the LocalInfo keys.
        sharedPreferences = getActivity().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A new queue is created each time the view is built, and onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(context);

        dataList = new ArrayList<>();
        userInfoMap = new HashMap<>();

        bindView();
        initView();
        bindClick();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // userId is read again on every resume, so a login or logout done in another activity
        // shows up when this tab returns. An empty id selects the login prompt.
        userId = sharedPreferences.getString(LocalInfo.USER_ID, "");
        if(!"".equals(userId)){
            fourLoginLayout.setVisibility(View.GONE);
            fourUserInfoLayout.setVisibility(View.VISIBLE);
            userNameView.setText(sharedPreferences.getString(LocalInfo.USER_NAME, ""));
            userLevelView.setText(sharedPreferences.getString(LocalInfo.USER_TYPE_NAME, ""));
            String imageUrl = sharedPreferences.getString(LocalInfo.USER_IMAGE,"");
            // The avatar is only loaded when a URL is cached. It shows the default photo while
            // loading and on error, and is cut to a circle sized to the view.
            if(!StringUtils.isEmpty(imageUrl)) {
                DisplayOptions displayOptions = new DisplayOptions();
                displayOptions.setLoadingImage(R.mipmap.photo_default);
                displayOptions.setErrorImage(R.mipmap.photo_default);
                displayOptions.setShapeSize(ShapeSize.byViewFixedSize());
                displayOptions.setShaper(new CircleImageShaper());
                userPhotoView.setOptions(displayOptions);
                userPhotoView.displayImage(imageUrl);
            }
        } else {
            fourLoginLayout.setVisibility(View.VISIBLE);
            fourUserInfoLayout.setVisibility(View.GONE);
        }

        // The request runs on every resume, including when userId is empty.
        requestUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers, so requests still waiting are not processed
        // once the view is gone.
        requestQueue.stop();
    }

    private void bindView(){
        fourLoginLayout = (LinearLayout) rootView.findViewById(R.id.four_login_layout);
        userLoginView = (TextView) rootView.findViewById(R.id.user_login_view);
        fourUserInfoLayout = (LinearLayout) rootView.findViewById(R.id.four_userinfo_layout);
        userNameView = (TextView) rootView.findViewById(R.id.user_name_view);
        userPhotoView = (SketchImageView) rootView.findViewById(R.id.user_image_view);
        userLevelView = (TextView) rootView.findViewById(R.id.user_level_view);
        integralView = (TextView) rootView.findViewById(R.id.integral_value);
        moneyView = (TextView) rootView.findViewById(R.id.money_value);
    }

    private void initView() {
        // Each target is passed as a class-name string together with an empty bundle. The compiler
        // therefore does not catch a renamed or moved activity.
        rootView.findViewById(R.id.four_huiyuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.member.MemberMainActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
        rootView.findViewById(R.id.four_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.person.MyTripsActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
        rootView.findViewById(R.id.four_trip_offen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.person.TripOffenActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
        rootView.findViewById(R.id.four_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.wallet.WalletMainActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
        rootView.findViewById(R.id.four_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.service.ServiceMainActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
        rootView.findViewById(R.id.four_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.driver.DriverAuthActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
        rootView.findViewById(R.id.four_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareMainActivity.class);
                startActivity(intent);
            }
        });

        // 仅对指定账号显示测试入口
        if("13000000000".equals(sharedPreferences.getString(LocalInfo.USER_PHONE, ""))) {
            rootView.findViewById(R.id.four_data).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.four_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyActivity.class);
                    startActivity(intent);
                }
            });
            rootView.findViewById(R.id.four_trip_demo).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.four_trip_demo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TripTestAddActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void bindClick(){
        fourUserInfoLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                startActivity(intent);
            }
        });
        fourLoginLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.user_setting_view).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.money_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        rootView.findViewById(R.id.integral_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                String target = "com.torsavik.homeparnter.member.IntegralActivity";
                LoginInterceptor.interceptor(context, target, bun);
            }
        });
    }

    /**
     * Sends the cached userId to the user-info endpoint on this fragment's queue. Only the success
     * callback acts on the reply.
     */
    private void requestUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        ServerRequest.requestForMap(context, ServerPath.URL_USER_INFO, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {
                // Balance and points are only overwritten when the reply carries a non-empty
                // value, so a missing field keeps the previous text.
                if(!StringUtils.isEmpty(resultMap.get("balance"))) {
                    moneyView.setText(resultMap.get("balance"));
                }
                if(!StringUtils.isEmpty(resultMap.get("inteCur"))) {
                    integralView.setText(resultMap.get("inteCur"));
                }
                // Every profile key is overwritten from the reply, including USER_ID itself. A key
                // missing from the reply gives null, and putString with null removes that
                // preference. commit writes synchronously, and its boolean result is ignored.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(LocalInfo.USER_ID, resultMap.get("userId"));
                editor.putString(LocalInfo.USER_INVITE_CODE, resultMap.get("userCode"));
                editor.putString(LocalInfo.USER_NAME, resultMap.get("userName"));
                editor.putString(LocalInfo.USER_PHONE, resultMap.get("phone"));
                editor.putString(LocalInfo.USER_IMAGE, resultMap.get("userImage"));
                editor.putString(LocalInfo.USER_SEX, resultMap.get("gender"));
                editor.putString(LocalInfo.USER_AGE, resultMap.get("userAge"));
                editor.putString(LocalInfo.USER_PWD, resultMap.get("pwd"));
                editor.putString(LocalInfo.USER_TYPE, resultMap.get("userType"));
                editor.putString(LocalInfo.USER_TYPE_NAME, resultMap.get("userTypeName"));
                editor.putString(LocalInfo.USER_STATUS, resultMap.get("userStatus"));
                editor.putString(LocalInfo.USER_STATUS_NAME, resultMap.get("userStatusName"));
                editor.putString(LocalInfo.USER_IS_REAL, resultMap.get("userIsReal"));
                editor.putString(LocalInfo.USER_IS_CAR, resultMap.get("userIsCar"));
                editor.commit();
            }
        }, new ServerRequest.RequestReturnFail() {
            // Failures are ignored: the views and cached preferences keep their previous values.
            @Override
            public void onResultFail(String errcode, String errmsg) {

            }
        });
    }

    class ItemHolderHeader extends LRecyclerViewAdapter.ViewHolder{

        private ItemHolderHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the grid view found by id gridView in its row layout.
     */
    class ItemHolderGridView extends LRecyclerViewAdapter.ViewHolder{

        private GridViewForScrollView gridViewForScrollView;

        private ItemHolderGridView(View itemView) {
            super(itemView);
            this.gridViewForScrollView = (GridViewForScrollView) itemView.findViewById(R.id.gridView);
        }
    }

    /**
     * Caches the time, type, from and to text views of a row so they are looked up only once per
     * holder.
     */
    class ItemHolder extends LRecyclerViewAdapter.ViewHolder{

        private TextView timeView;
        private TextView typeView;
        private TextView fromView;
        private TextView toView;

        private ItemHolder(View itemView) {
            super(itemView);
            this.timeView = (TextView) itemView.findViewById(R.id.item_time);
            this.typeView = (TextView) itemView.findViewById(R.id.item_type);
            this.fromView = (TextView) itemView.findViewById(R.id.item_from);
            this.toView = (TextView) itemView.findViewById(R.id.item_to);
        }
    }
}
