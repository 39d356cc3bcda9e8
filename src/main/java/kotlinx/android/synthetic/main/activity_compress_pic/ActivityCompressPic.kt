// Stands in for the Kotlin Android Extensions synthetic accessors (kotlinx.android.synthetic) of layout
// activity_compress_pic: one property per view id, looked up on the activity.
package kotlinx.android.synthetic.main.activity_compress_pic

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritano.cleaning.phone.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * The id here is topBar with a capital B, unlike topbar in the clear layouts. Each read repeats
 * findViewById, and !! throws when the id is absent.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById<QMUITopBarLayout>(R.id.topBar)!!

/**
 * Typed as plain TextView, so any TextView subclass in the layout satisfies the cast.
 */
val Activity.tv_size: TextView get() = findViewById<TextView>(R.id.tv_size)!!

val Activity.tv_economize: TextView get() = findViewById<TextView>(R.id.tv_economize)!!

val Activity.bannerAdContainer: FrameLayout get() = findViewById<FrameLayout>(R.id.bannerAdContainer)!!

val Activity.recycler_pic: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_pic)!!

/**
 * These are QMUI alpha views; a view of another class under these ids makes the read throw
 * ClassCastException.
 */
val Activity.tvSelectAll: QMUIAlphaTextView get() = findViewById<QMUIAlphaTextView>(R.id.tvSelectAll)!!

val Activity.ivCompressNow: QMUIAlphaImageButton get() = findViewById<QMUIAlphaImageButton>(R.id.ivCompressNow)!!
