/*
 * Checks the share screen: the page it loads, the messages it hands to the WeChat SDK for a chat
 * and for moments, the failure toast when no QQ is installed, and how WXEntryActivity reports
 * WeChat's answer. sentToWeChat rebuilds a SendMessageToWX.Req from the extras of the intent the
 * screen started. weChatReplies builds a response, sends it through the SDK's MMessageActV2
 * channel, and opens the entry activity with the intent that channel started, returning the toast
 * it showed.
 */
package com.torsavik.homeparnter.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.torsavik.homeparnter.AppTestCase;
import com.torsavik.homeparnter.R;
import com.torsavik.homeparnter.utils.ServerPath;
import com.torsavik.homeparnter.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestCase {

    /** The message that the screen handed to the WeChat SDK, as the SDK passes it on to WeChat. */
    private static SendMessageToWX.Req sentToWeChat(Activity screen) {
        // The SDK starts an activity in the com.tencent.mm package, and the intent's extras are
        // the request's bundle, which the Req(Bundle) constructor reads back.
        Intent toWeChat = nextStarted(screen);
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        return new SendMessageToWX.Req(toWeChat.getExtras());
    }

    @Test
    public void shareShowsThePageAndHandsWeChatAndQqTheirMessages() {
        ShareMainActivity share = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        WebView page = share.findViewById(R.id.webview);
        // The shadow WebView records the last URL it loaded, and that URL must be the share
        // address.
        assertEquals(ServerPath.SHARE_URL, shadowOf(page).getLastLoadedUrl());
        // The page served at share/index.html carries the same text that the WeChat message uses
        // as its description below.
        assertTrue(post("share/index.html").contains("免费发布、免费接单"));

        share.findViewById(R.id.invite_wx).performClick();
        SendMessageToWX.Req chat = sentToWeChat(share);
        // WXSceneSession sends to a chat, while the moments button further down uses
        // WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(ServerPath.SHARE_URL, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertTrue(chat.message.title.endsWith("-顺风车出行"));
        assertEquals("免费发布、免费接单", chat.message.description);
        // A non-empty thumbData shows that a thumbnail image was encoded into the message.
        assertTrue(chat.message.thumbData.length > 0);

        share.findViewById(R.id.invite_pyq).performClick();
        SendMessageToWX.Req moments = sentToWeChat(share);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(ServerPath.SHARE_URL, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

        // this phone has no QQ
        share.findViewById(R.id.invite_qq).performClick();
        // The failure toast is checked right after the click, with no wait.
        assertEquals("分享失败", toast());
    }

    /** WeChat answers a share as it does on a phone: through the SDK's channel to the app's entry. */
    private static String weChatReplies(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
        // The channel's start of an activity in this app's package is recorded by the shadow
        // application, which does not launch it.
        Intent reply = shadowOf(app).getNextStartedActivity();
        reply.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Building the entry from the recorded intent runs its handling of the response, and
        // afterwards the entry must be finishing.
        WXEntryActivity entry = open(reply);
        assertTrue(entry.isFinishing());
        return toast();
    }

    @Test
    public void weChatReplyShowsItsOutcome() {
        // ERR_OK, ERR_USER_CANCEL and ERR_SENT_FAILED each lead to their own toast.
        assertEquals("分享成功", weChatReplies(BaseResp.ErrCode.ERR_OK));
        assertEquals("分享取消", weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("分享失败", weChatReplies(BaseResp.ErrCode.ERR_SENT_FAILED));
    }
}
