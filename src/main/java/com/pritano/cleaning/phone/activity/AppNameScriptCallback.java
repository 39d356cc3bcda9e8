/*
 * Receives and discards the result of the textModify script that PrivacyActivity runs after a page
 * loads, so the call can pass a callback without allocating one.
 */
package com.pritano.cleaning.phone.activity;

import android.webkit.ValueCallback;

final class AppNameScriptCallback implements ValueCallback<String> {
    public static final AppNameScriptCallback instance = new AppNameScriptCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
