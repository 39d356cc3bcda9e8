/*
 * Receives and discards the result of the setQQ script run by PrivacyActivity, using a single
 * shared instance.
 */
package com.pritano.cleaning.phone.activity;

import android.webkit.ValueCallback;

final class QqScriptCallback implements ValueCallback<String> {
    public static final QqScriptCallback instance = new QqScriptCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
