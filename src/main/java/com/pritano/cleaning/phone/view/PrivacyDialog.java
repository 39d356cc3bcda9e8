/*
 * Shows a consent dialog that is built in code with no layout file, and shows it only until the
 * user agrees. showPrivacy reads a boolean from private preferences and builds the dialog only
 * while that boolean is unset. The positive button sets it, so later launches skip the dialog.
 * Tapping either title in the message opens PrivacyActivity with a page type. Both buttons dismiss
 * the dialog before they call OnClickBottomListener, so the caller can start its own UI without
 * the dialog still on top.
 */
package com.pritano.cleaning.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.activity.PrivacyActivity;

/**
 * First-run consent dialog. It cannot be cancelled: "同意" remembers the consent and hands on to
 * the caller, "不同意" only closes the dialog and tells the caller.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS_NAME = "privacyShared";
    /**
     * showPrivacy reads this key in the PREFS_NAME file and the positive button writes it, so both
     * must use the same file and key or consent is never seen as given.
     */
    private static final String KEY_AGREED = "agreed";

    private final OnClickBottomListener listener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public PrivacyDialog(Context context, OnClickBottomListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returns true when the dialog is shown, that is while the user has not agreed yet. Once the
     * consent is remembered nothing is shown and false is returned.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener listener) {
        // A missing key reads as false, so a fresh install always shows the dialog.
        if (context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            return false;
        }
        new PrivacyDialog(context, listener).show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView. The title is drawn as a TextView, so the window title
        // bar is dropped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor an outside touch closes the dialog, so only the two buttons end
        // it and the listener always gets exactly one of its two calls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Context context = getContext();
        // This is 20dp in pixels, truncated. For example, density 3 gives 60px all round, and the
        // message gets 30px above it.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText("用户协议和隐私政策");
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        // The two titles in the text open the bundled pages: 1 is the user agreement, 0 the
        // privacy policy.
        SpannableString text = new SpannableString("欢迎使用" + context.getString(R.string.app_name)
                + "！请您在使用前仔细阅读并充分理解《用户协议》和《隐私政策》。点击“同意”即表示您已阅读并同意上述条款。");
        // Each call marks the first place the word occurs. "《用户协议》" is 6 characters, so its span
        // runs from start to start+6.
        addLink(text, "《用户协议》", 1);
        addLink(text, "《隐私政策》", 0);
        TextView message = new TextView(context);
        message.setText(text);
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans, and the
        // titles would not open anything.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setPadding(0, padding / 2, 0, padding);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        Button negative = new Button(context);
        negative.setText("不同意");
        // Width 0 with weight 1 on both buttons splits the row into equal halves whatever the text
        // lengths.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button positive = new Button(context);
        positive.setText("同意");
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with the dialog already gone. Nothing
                // is stored on this path, so the dialog comes back on the next showPrivacy.
                dismiss();
                listener.onNegtiveClick();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is on disk before the caller is told to
                // go on.
                getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).commit();
                dismiss();
                listener.onPositiveClick();
            }
        });
    }

    /**
     * type is captured as final, so each span opens its own page and does not depend on the order
     * of the two calls.
     */
    private void addLink(SpannableString text, String word, final int type) {
        int start = text.toString().indexOf(word);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.launch(getContext(), type);
            }
        }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
