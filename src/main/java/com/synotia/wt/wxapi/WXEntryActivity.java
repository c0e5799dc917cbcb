/*
 * Receives callbacks from the WX SDK. Every intent, whether it arrives in onCreate or in
 * onNewIntent, is passed to IWXAPI.handleIntent, which calls onReq for requests sent to the app
 * and onResp for the results of calls the app made. Requests are passed on to EntranceActivity,
 * either with the original extras or with the extInfo of the message wrapped in JSON. Responses
 * are rebroadcast inside the package, with extra fields that depend on the response type. The
 * activity finishes after handling a response and on most request paths.
 */
package com.synotia.wt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate and used again by onNewIntent, which relies on onCreate having run
     * first.
     */
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim","=========onCreate============");
        String appId = Util.getAppId(getApplicationContext());
        // The false argument turns off the SDK's signature check for this app id.
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim","=========onNewIntent============");
        // setIntent makes sure later calls to getIntent, such as the extra copying in goToGetMsg,
        // see the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Tim","=========onReq============");
        try {
        if(req !=null){
            // A GETMESSAGE request passes the current extras on unchanged. Every other type is
            // cast to ShowMessageFromWX.Req with a WXAppExtendObject payload, and if a cast fails,
            // the catch below just finishes the activity.
            if(req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
                goToGetMsg();
            }else {
                Log.e("Tim","=========req is not null ============");
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                if(showReq!=null){
                    Log.e("Tim","=========showReq is not null ============");
                    WXMediaMessage wxMsg = showReq.message;
                    WXAppExtendObject obj = (WXAppExtendObject)wxMsg.mediaObject;
                    String extInfo = obj.extInfo;
                    JSONObject result = new JSONObject();
                    // The JSON is {"app_params": extInfo}. It goes to the UzWx.miniToApp callback
                    // when one is set, and also to EntranceActivity as a string under
                    // "wx_arguments".
                    result.put("app_params", extInfo);
                    if(UzWx.miniToApp!=null){
                        UzWx.miniToApp.success(result, false);
                    }
                    startMyActivity(result);
                    finish();
                }
            }
        }
        } catch (Exception e) {
            finish();
        }
    }

    private void goToGetMsg() {
        Intent intent = new Intent(this, EntranceActivity.class);
		intent.putExtras(getIntent());
		startActivity(intent);
        finish();
    }

    private void startMyActivity(JSONObject result){
        Intent intent = new Intent(this, EntranceActivity.class);
        // Because of FLAG_ACTIVITY_SINGLE_TOP, an EntranceActivity that is already on top gets
        // this intent through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wx_arguments", result.toString());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Tim","=========onResp============");
        Intent intent = new Intent();
        intent.putExtra("errCode",resp.errCode);
        intent.putExtra("type",resp.getType());
        intent.putExtra("msg",resp.errStr);
        if(resp.getType()== ConstantsAPI.COMMAND_SENDAUTH){
            intent.putExtra("code",((SendAuth.Resp)resp).code);
        } else if(resp.getType()== ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
            intent.putExtra("extMsg",extraData);
        }else if(resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE){
            final SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId",subscribeMsgResp.templateID);
            intent.putExtra("action",subscribeMsgResp.action);
            intent.putExtra("openId",subscribeMsgResp.openId);
            intent.putExtra("reserved",subscribeMsgResp.reserved);
            intent.putExtra("scene",subscribeMsgResp.scene);
        }
        intent.setAction(getPackageName()+".weixinshare");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // This switch only writes to the log. The broadcast has already gone out whatever the
        // result, so receivers have to read errCode themselves.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        finish();
    }
}
