// Stand-in for Anko's textColor extension property (org.jetbrains.anko, Anko is not served); from
// Java it is Sdk27PropertiesKt.setTextColor(view, color).
package org.jetbrains.anko

import android.widget.TextView

/**
 * The getter returns currentTextColor here, while Anko's getter throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
