/*
 * A shared, stateless QMUI dialog action listener that only dismisses the dialog it is attached
 * to, used as a plain cancel button.
 */
package com.pritano.cleaning.phone.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissClickListener implements QMUIDialogAction.ActionListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener
    public final void onClick(QMUIDialog dialog, int i2) {
        dialog.dismiss();
    }
}
