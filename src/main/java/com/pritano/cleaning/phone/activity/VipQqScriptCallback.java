/*
 * Receives and discards the result of the setqq script that PrivacyActivity runs on its
 * purchase-notes page.
 */
package com.pritano.cleaning.phone.activity;

import android.webkit.ValueCallback;

final class VipQqScriptCallback implements ValueCallback<String> {
    public static final VipQqScriptCallback instance = new VipQqScriptCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
