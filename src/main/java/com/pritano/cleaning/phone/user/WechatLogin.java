/*
 * Wraps the WeChat open SDK for authorization login. init registers the app once, and login sends
 * an auth request and remembers the callback. onResp, fed the SDK's response, then reports a code,
 * a cancel or a failure to that callback.
 */
package com.pritano.cleaning.phone.user;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLogin {
    private static WechatLogin instance;
    private final IWXAPI api;
    private WechatLoginCallback callback;

    public interface WechatLoginCallback {
        void onCancel();

        void onFailure();

        void onSuccess(String code);
    }

    public WechatLogin(Context context, String appId) {
        this.api = WXAPIFactory.createWXAPI(context, null);
        this.api.registerApp(appId);
    }

    public static WechatLogin getInstance() {
        return instance;
    }

    /**
     * Later calls keep the first instance and ignore their context and app id; getInstance returns
     * null until this has run.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WechatLogin(context, appId);
        }
    }

    /**
     * Requires a prior login call, since callback is only set there. In the SDK, error code 0 is
     * success and -2 is a user cancel; the success branch assumes an auth response and reads its
     * code.
     */
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        if (errCode == 0) {
            String code = ((SendAuth.Resp) baseResp).code;
            this.callback.onSuccess(code);
        } else if (errCode == -2) {
            this.callback.onCancel();
        } else {
            this.callback.onFailure();
        }
    }

    public void login(WechatLoginCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        this.api.sendReq(req);
    }
}
