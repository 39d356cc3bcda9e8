/*
 * Shows a bundled HTML page chosen by the "type" extra: 0 opens the privacy policy, 2 opens the
 * purchase notes, and any other value opens the user agreement. After the page loads, JavaScript
 * functions in the page receive the company name, app name and QQ number, plus VIP content for
 * type 2. Results of those scripts go to no-op callbacks.
 */
package com.pritano.cleaning.phone.activity;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.user.AppInfo;
import com.pritano.cleaning.phone.view.ProgressWebView;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity
{
    public static final Companion companion = new Companion();


    private HashMap _$_findViewCache;

    /**
     * Static entry that forwards to the companion so callers need no instance.
     */
    public static final void launch(Context context, int type) {

        companion.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view) {
                PrivacyActivity.this.finish();
            }
        });

        // Declared final so the page-finished listener below can read it.
        final int intExtra = getIntent().getIntExtra("type", 0);
        ((ProgressWebView) findCachedView(ViewIds.webView)).setOnPageFinishedListener(new ProgressWebView.OnPageFinishedListener()
        {
            @Override
            public final void onPageFinished() {
                ((ProgressWebView) findCachedView(ViewIds.webView)).evaluateJavascript("setCompany('" + PrivacyActivity.this.getString(R.string.companyname) + "')", CompanyScriptCallback.instance);
                ((ProgressWebView) findCachedView(ViewIds.webView)).evaluateJavascript("textModify('" + PrivacyActivity.this.getString(R.string.app_name) + "')", AppNameScriptCallback.instance);
                ((ProgressWebView) findCachedView(ViewIds.webView)).evaluateJavascript("setQQ('" + AppInfo.qqNumber + "')", QqScriptCallback.instance);
                // Only the purchase-notes page also receives the VIP text and a QQ number through
                // setqq.
                if (intExtra == 2) {
                    ((ProgressWebView) findCachedView(ViewIds.webView)).evaluateJavascript("setVipContent('媒体文件压缩，大文件清理，快速卸载应用，无广告打扰')", VipContentScriptCallback.instance);
                    ((ProgressWebView) findCachedView(ViewIds.webView)).evaluateJavascript("setqq('" + AppInfo.qqNumber + "')", VipQqScriptCallback.instance);
                }
            }
        });

        if (intExtra != 0) {
            if (intExtra != 2) {
                ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("用户协议");
                ((ProgressWebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/user_agreement.html");
            } else {
                ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("购买须知");
                ((ProgressWebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/vip.html");
            }
        } else {
            ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("隐私政策");
            ((ProgressWebView) findCachedView(ViewIds.webView)).loadUrl("file:///android_asset/privacy_policy.html");
        }
    }

    /**
     * Caches views by id the same way MainActivity does, re-querying ids that returned null.
     */
    public View findCachedView(int i2) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(Integer.valueOf(i2));
        if (view == null) {
            view = findViewById(i2);
            _$_findViewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context, int type) {
            // A null context is ignored silently instead of failing.
            if (context == null) {
                return;
            }

            // The type is passed as the "type" int extra that initViews reads, defaulting to 0.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
        }
    }
}
