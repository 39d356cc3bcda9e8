/*
 * Receives and discards the result of the setCompany script that PrivacyActivity runs after a page
 * loads, through a single shared instance.
 */
package com.pritano.cleaning.phone.activity;

import android.webkit.ValueCallback;

final class CompanyScriptCallback implements ValueCallback<String> {
    public static final CompanyScriptCallback instance = new CompanyScriptCallback();

    @Override
    public final void onReceiveValue(String str) {
    }
}
