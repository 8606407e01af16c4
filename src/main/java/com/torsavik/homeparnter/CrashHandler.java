/*
 * Records uncaught exceptions for a later upload. The single instance installs itself as the
 * default uncaught-exception handler and keeps the handler it replaces. On a crash it joins the
 * message and the stack frames into one string and saves it in the package-named preferences under
 * the exception key. It then passes the exception on to the saved handler. commit() writes
 * synchronously, so the report is stored before the process ends.
 */
package com.torsavik.homeparnter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.torsavik.homeparnter.utils.LocalInfo;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE;
    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Application application;

    private CrashHandler(Context context){
        application = (Application) context.getApplicationContext();
        //获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Double-checked creation. Later calls return the first instance and ignore their context, so
     * the handler is installed only once.
     */
    public static CrashHandler getINSTANCE(Context context){
        if(INSTANCE == null){
            synchronized (CrashHandler.class){
                if(INSTANCE == null){
                    INSTANCE = new CrashHandler(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StackTraceElement[] stackTraceElement = throwable.getStackTrace();
        // Each part ends in "\r", and a null message is written as "null". For example, message
        // "boom" with two frames gives "boom\r<frame1>\r<frame2>\r". Only the top-level
        // throwable's frames are included.
        String info = throwable.getMessage() + "\r";
        for (int i = 0; i< stackTraceElement.length; i++){
            info += stackTraceElement[i].toString() +"\r";
        }
        SharedPreferences sharedPreferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(LocalInfo.EXCEPTION_INFO, info).commit();
        mDefaultHandler.uncaughtException(thread,throwable);
    }
}
