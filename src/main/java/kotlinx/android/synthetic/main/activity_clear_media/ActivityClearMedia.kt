// Stands in for the Kotlin Android Extensions synthetic accessors (kotlinx.android.synthetic) of layout
// activity_clear_media: one property per view id, looked up on the activity.
package kotlinx.android.synthetic.main.activity_clear_media

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.pritano.cleaning.phone.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property repeats findViewById on every read, and !! throws NullPointerException if the
 * current layout lacks the id.
 */
val Activity.topbar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.topbar)!!

val Activity.top_ad: FrameLayout get() = findViewById<FrameLayout>(R.id.top_ad)!!

val Activity.recycler_clear: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_clear)!!

/**
 * This layout has no select-all view, unlike activity_clear_file.
 */
val Activity.btn_del: QMUIAlphaImageButton get() = findViewById<QMUIAlphaImageButton>(R.id.btn_del)!!
