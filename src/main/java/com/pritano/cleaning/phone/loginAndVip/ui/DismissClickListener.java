package com.pritano.cleaning.phone.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Stateless shared handler that only dismisses, used as the cancel action.
 */
final class DismissClickListener implements c.b {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // com.qmuiteam.qmui.widget.dialog.c.b
    public final void a(b dialog, int i2) {
        dialog.dismiss();
    }
}
