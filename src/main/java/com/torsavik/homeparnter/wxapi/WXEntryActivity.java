/*
 * Receives callbacks from the WeChat Open SDK. On creation it builds an IWXAPI with the app id
 * from Constants, registers that id, and passes the launching intent to handleIntent with itself
 * as the handler. Incoming requests are only logged. A response becomes a short toast about how a
 * share turned out, and then the activity finishes.
 */
package com.torsavik.homeparnter.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torsavik.homeparnter.utils.Constants;
import com.torsavik.homeparnter.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        iwxapi.registerApp(Constants.WX_APP_ID);
        // handleIntent calls back into onReq or onResp on this activity, depending on what the
        // intent carries.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("返回信息", baseReq.getType() + "---");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Stays unchanged when the error code matches none of the cases below.
        String msg = "";
        switch (baseResp.errCode) {
            // Auth denied, ban, communication error, send failure and unsupported all map to the
            // same failure text; only cancel and OK get their own messages.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "分享失败";
                break;
            case BaseResp.ErrCode.ERR_BAN:
                msg = "分享失败";
                break;
            case BaseResp.ErrCode.ERR_COMM:
                msg = "分享失败";
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                msg = "分享失败";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                msg = "分享失败";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                msg = "分享成功";
                break;
        }
        ToastUtils.toastShowShort(WXEntryActivity.this, msg);
        // Finishing right after the toast means this entry screen never stays on the back stack
        // once the response is handled.
        finish();
    }
}
