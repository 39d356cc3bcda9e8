package com.pritano.cleaning.phone.loginAndVip.ui;

/**
 * Results of VipPromptDialog.showIfNeeded and of its ad button.
 */
public interface VipPromptListener {
    // Called when the user already has VIP and no prompt is shown
    void onVip();
    // Called when the user chooses to watch an ad instead of buying VIP
    void onShowAd();
}
