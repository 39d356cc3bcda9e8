/*
 * Receives and discards the result of the setVipContent script that PrivacyActivity runs on its
 * purchase-notes page.
 */
package com.pritano.cleaning.phone.activity;

import android.webkit.ValueCallback;

final class VipContentScriptCallback implements ValueCallback<String> {
    public static final VipContentScriptCallback instance = new VipContentScriptCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
