/*
 * Modal dialog that offers non-VIP users a choice between buying VIP and watching an ad, with the
 * ad option hidden when hideAd is set. showIfNeeded is the entry point, and VIP users get
 * listener.onVip() with no dialog. Views are found and wired in onCreate, so the button fields
 * stay null until the dialog is first shown.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.user.UserSession;

public class VipPromptDialog extends Dialog {

    private final boolean hideAd;

    private ImageView buyButton;
    private ImageView showAdButton;
    private ImageView closeButton;
    public VipPromptListener listener;

    public VipPromptDialog(Context context, VipPromptListener listener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.hideAd = hideAd;
    }

    private void bindListeners() {
        showAdButton.setOnClickListener(this::onShowAdClicked);
        buyButton.setOnClickListener(this::onBuyClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void initViews() {
        buyButton = findViewById(R.id.buy);
        showAdButton = findViewById(R.id.showAd);
        closeButton = findViewById(R.id.close);
        if (hideAd) {
            showAdButton.setVisibility(View.GONE);
        } else {
            showAdButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the listener, then records the time in BaseAdActivity.lastAdShownTime; a null
     * listener skips only the callback.
     */
    private void onShowAdClicked(View v) {
        if (listener != null) listener.onShowAd();
        BaseAdActivity.lastAdShownTime = System.currentTimeMillis();
        dismiss();
    }

    private void onBuyClicked(View v) {
        // Logged-in users go straight to VipActivity, and others go to registration first.
        if (UserSession.getInstance().isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * listener is called without a null check on the VIP path, so it must be non-null here.
     */
    public static void showIfNeeded(Context context, VipPromptListener listener, boolean hideAd) {
        if (UserSession.getInstance().isVip()) {
            listener.onVip();
        } else {
            new VipPromptDialog(context, listener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps cannot close it; only the three buttons dismiss it.
        setCancelable(false);

        initViews();
        bindListeners();
    }
}
