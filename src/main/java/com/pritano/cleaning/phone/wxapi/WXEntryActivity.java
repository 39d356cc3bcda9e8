/*
 * Receives WeChat's callbacks for the login flow. onCreate and onNewIntent hand the intent to the
 * SDK, which calls onReq or onResp on this activity. Answers go on to the shared WechatLogin
 * instance. Each of those callbacks finishes the activity, so it never stays on screen.
 */
package com.pritano.cleaning.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritano.cleaning.phone.user.WechatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this screen with its answer to the login request. The answer goes to
 * WechatLogin.onResp, and the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is made per activity instance and kept in the field, because onNewIntent
        // needs it again.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // An intent that does not come from WeChat carries no answer: nothing to wait for.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one the activity was
        // created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Null when no login was started in this process.
        if (WechatLogin.getInstance() != null) {
            WechatLogin.getInstance().onResp(resp);
        }
        finish();
    }
}
