package com.pritano.cleaning.phone.activity

import com.qmuiteam.qmui.widget.dialog.b
import com.qmuiteam.qmui.widget.dialog.c

/**
 * A stateless button action that only dismisses, shared by every dialog.
 */
object DismissClickListener : c.b {
    override fun a(dialog: b, i: Int) {
        dialog.dismiss()
    }
}
