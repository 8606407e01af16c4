/*
 * Sets up app-wide pieces when the process starts: it installs the crash handler, creates a Volley
 * request queue and reads the stored user id from the package-named preferences. If an earlier
 * crash left a report in those preferences, the report is posted to the exception endpoint. The
 * stored report is removed only when the server reports success, so a failed upload is tried again
 * on the next start.
 */
package com.torsavik.homeparnter;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torsavik.homeparnter.utils.LocalInfo;
import com.torsavik.homeparnter.utils.PhoneInfoUtils;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.utils.ServerRequest;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
    private RequestQueue requestQueue;
    private SharedPreferences sharedPreferences;
    private String userId;
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before anything else so that crashes in the rest of startup are also recorded.
        CrashHandler.getINSTANCE(this);
        requestQueue = Volley.newRequestQueue(this);
        // This is the same package-named file that CrashHandler writes to, so both sides must use
        // this name for reports to be found.
        sharedPreferences = getSharedPreferences(getPackageName(),
                MODE_PRIVATE);
        userId = sharedPreferences.getString(LocalInfo.USER_ID,"");
        // An absent or empty report means no crash was recorded, so nothing is sent.
        if(!("").equals(sharedPreferences.getString(LocalInfo.EXCEPTION_INFO,""))){
            handlerException();
        }
    }
    private void handlerException() {
        Map<String,String> map = new HashMap<>();
        map.put("device", PhoneInfoUtils.getInfo(this));
        map.put("ver","");
        map.put("type","1");
        map.put("user",userId);
        map.put("info",sharedPreferences.getString(LocalInfo.EXCEPTION_INFO,""));
        ServerRequest.requestForMap(this, ServerPath.URL_EXCEPTION, map, requestQueue, new ServerRequest.RequestReturnMapSuccess() {
            @Override
            public void onResultSuccess(Map<String, String> resultMap) {
                sharedPreferences.edit().remove(LocalInfo.EXCEPTION_INFO).commit();
            }
        }, new ServerRequest.RequestReturnFail() {
            // On failure the report stays stored, and the check in onCreate sends it again on the
            // next launch.
            @Override
            public void onResultFail(String errcode, String errmsg) {

            }
        });
    }
}
