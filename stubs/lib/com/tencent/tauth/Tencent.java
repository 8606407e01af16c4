// Stand-in for the QQ share library, which is not served: written from how the app calls it.
// QQ itself cannot be had here, so this answers as the library does on a phone without QQ:
// shareToQQ reports onError at once, and no QQ screen is ever started, so no activity result
// belongs to it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Reports, on the calling thread, that QQ is not installed. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ",
                    "QQ is not installed; app id " + appId + " cannot share"));
        }
    }

    /** Returns whether the result was QQ's; never, as no QQ screen is started here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
