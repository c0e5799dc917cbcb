/*
 * Feeds WXEntryActivity intents built like those the WeChat app sends, and checks where each
 * payload goes. fromWeChat wraps a request or response bundle with the token, package, content,
 * SDK version and checksum extras. deliver builds the screen, expects it to finish at once, and
 * returns the last broadcast, or the next started activity if nothing was broadcast. Responses
 * come back as broadcasts with their fields as extras. Show-message and get-message requests start
 * EntranceActivity, and app-extend requests also go to UzWx.miniToApp.
 */
package com.synotia.wt.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent the WeChat app sends to this screen, carrying a request or response bundle. */
    public static Intent fromWeChat(Bundle payload) throws Exception {
        String content = "weixin://sendresp?appid=wx0000000000000000";
        String wechat = "com.tencent.mm";
        int sdk = Build.SDK_INT;
        // MD5 over characters 1 to 8 of the joined content, SDK version, package name and fixed
        // suffix; substring(1, 9) takes exactly those eight characters.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((content + sdk + wechat + "mMcShCsTr").substring(1, 9).getBytes("UTF-8"));
        // The positive BigInteger and %032x give 32 lowercase hex digits with leading zeros kept.
        String checksum = String.format("%032x", new BigInteger(1, md5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(payload);
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, wechat);
        intent.putExtra(ConstantsAPI.CONTENT, content);
        intent.putExtra(ConstantsAPI.SDK_VERSION, sdk);
        // The checksum travels as the UTF-8 bytes of the hex text, not as the raw digest.
        intent.putExtra(ConstantsAPI.CHECK_SUM, checksum.getBytes("UTF-8"));
        return intent;
    }

    private static Bundle bundle(BaseResp resp) {
        Bundle bundle = new Bundle();
        // The SDK object writes itself into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        return bundle;
    }

    private static Bundle bundle(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return bundle;
    }

    private Intent deliver(Bundle payload) throws Exception {
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(payload)).setup().get();
        // The screen finishes during setup whatever the payload.
        assertTrue(screen.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Broadcasts accumulate within a test, so the last one belongs to this delivery. Null
        // comes back when nothing was broadcast or started.
        return broadcasts.isEmpty() ? shadowOf(screen).getNextStartedActivity() : broadcasts.get(broadcasts.size() - 1);
    }

    @After
    public void tearDown() {
        // miniToApp is static, so a context set in one test would otherwise receive the next
        // test's requests.
        UzWx.miniToApp = null;
    }

    @Test
    public void responsesAreBroadcastWithTheirExtras() throws Exception {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.errStr = "ok";
        auth.code = "auth-code";
        Intent sent = deliver(bundle(auth));
        // An auth response becomes a broadcast limited to the app's package, with errCode, type,
        // msg and code extras.
        assertEquals("com.synotia.wt.weixinshare", sent.getAction());
        assertEquals("com.synotia.wt", sent.getPackage());
        assertEquals(0, sent.getIntExtra("errCode", -1));
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, sent.getIntExtra("type", -1));
        assertEquals("ok", sent.getStringExtra("msg"));
        assertEquals("auth-code", sent.getStringExtra("code"));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "from-mini";
        // A mini-program response passes its extMsg through unchanged.
        assertEquals("from-mini", deliver(bundle(mini)).getStringExtra("extMsg"));

        // WeChat sends the subscribe-message answer as a show-message request; the SDK makes it a SubscribeMessage.Resp.
        ShowMessageFromWX.Req subscribe = new ShowMessageFromWX.Req();
        subscribe.message = new WXMediaMessage();
        subscribe.message.messageExt = "weixin://sendresp?wx_internal_resptype=subscribemessage&ret=-2&openid=open"
                + "&template_id=tpl&scene=7&action=confirm&reserved=res";
        // ret=-2 comes back as errCode ERR_USER_CANCEL, and the query fields become extras of
        // matching names, with scene read as an int.
        sent = deliver(bundle(subscribe));
        assertEquals(ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE, sent.getIntExtra("type", -1));
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, sent.getIntExtra("errCode", 0));
        assertEquals("tpl open confirm res 7", sent.getStringExtra("templateId") + " " + sent.getStringExtra("openId") + " "
                + sent.getStringExtra("action") + " " + sent.getStringExtra("reserved") + " " + sent.getIntExtra("scene", 0));
    }

    @Test
    public void requestsOpenTheEngine() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // answers::add collects each JSON the screen sends through this context.
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), answers::add);
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "page=1";
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(extend);
        Intent started = deliver(bundle(show));
        // extInfo is wrapped as app_params and goes both to the module context and, as the
        // wx_arguments extra, to EntranceActivity.
        assertEquals("{\"app_params\":\"page=1\"}", answers.get(0).toString());
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"app_params\":\"page=1\"}", started.getStringExtra("wx_arguments"));

        ShowMessageFromWX.Req text = new ShowMessageFromWX.Req();
        text.message = new WXMediaMessage(new WXTextObject("hi"));
        // A text message neither starts anything nor reaches the module context.
        assertNull(deliver(bundle(text)));
        assertEquals(1, answers.size());

        GetMessageFromWX.Req get = new GetMessageFromWX.Req();
        get.username = "user";
        started = deliver(bundle(get));
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // A get-message request starts the engine with its command type and token copied into the
        // extras.
        assertEquals(ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX, started.getIntExtra("_wxapi_command_type", 0));
        assertEquals(ConstantsAPI.Token.WX_TOKEN_VALUE_MSG, started.getStringExtra(ConstantsAPI.Token.WX_TOKEN_KEY));
    }
}
