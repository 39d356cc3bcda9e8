/*
 * Scans two screenshot folders for images, groups them by each file's last-modified day, and shows
 * them in a five-column grid where the user can pick items and delete them. Once the storage
 * permission is granted, the first folder's scan callback starts the second, and only after both
 * finish is the combined list grouped on a background thread and handed to the adapter. The shared
 * adapter is the single source of selection state: the select-all button, the delete button and
 * the delete dialog all read or change it. Deletion runs off the main thread after the user
 * confirms, then updates the grid and notifies other screens.
 */
package com.pritano.cleaning.phone.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.pritano.cleaning.phone.App
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.ViewIds
import com.pritano.cleaning.phone.ads.BaseAdActivity
import com.pritano.cleaning.phone.adapter.ClearMediaAdapter
import com.pritano.cleaning.phone.entity.ClearMediaModel
import com.pritano.cleaning.phone.entity.MediaModel
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent
import com.pritano.cleaning.phone.util.FileUtil
import com.pritano.cleaning.phone.util.MediaQuery
import com.pritano.cleaning.phone.util.PermissionUtil
import com.pritano.cleaning.phone.view.OnPickerChangeListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

class ScanScreenshotActivity : BaseAdActivity() {

    /**
     * Assigned in initViews; the select-all click, scan results and delete flow all use it later,
     * so none of them may run before initViews.
     */
    private lateinit var adapter: ClearMediaAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_clear_media
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("截图扫描")
            .setTextColor(Color.BLACK)
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftImageButton(R.mipmap.icon_back_black, R.id.top_bar_left_image)
            .setOnClickListener { finish() }
        val pickerAll = findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("全选", R.id.top_bar_right_text)
        pickerAll.setOnClickListener {
            // toggleSelectAll returns whether everything is now selected, and that result picks
            // which of the two labels the button shows.
            pickerAll.text = if (adapter.toggleSelectAll()) "取消全选" else "全选"
        }
        adapter = ClearMediaAdapter()
        // Keeps the same label in sync when the selection changes from the grid itself rather than
        // from this button.
        adapter.setOnPickerChangeListener(PickerAllListener(pickerAll))
        findViewById<RecyclerView>(ViewIds.recyclerClear).layoutManager = GridLayoutManager(this, 5)
        (findViewById<RecyclerView>(ViewIds.recyclerClear).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        findViewById<RecyclerView>(ViewIds.recyclerClear).adapter = adapter
        // The scan starts only inside onGranted, so nothing is loaded and the loading dialog never
        // appears until the permission is granted.
        PermissionUtil.requestPermissions(this, object : PermissionUtil.PermissionCallback {
            override fun onGranted() {
                startScan()
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        findViewById<QMUIAlphaImageButton>(ViewIds.deleteButton).setOnClickListener {
            // With nothing picked, a tip is shown instead of starting the delete flow.
            if (adapter.selectedCount > 0) gateByLogin() else showInfoTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "您还未选择截图")
        }
        showBannerAd(findViewById<FrameLayout>(ViewIds.adContainer))
    }

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    private fun startScan() {
        // The uncancelable loading dialog stays up across both folder scans and the grouping,
        // until groupMediaByDate's UI step dismisses it.
        showLoadingUncancelable("正在扫描")
        val imageList = ArrayList<MediaModel>()
        MediaQuery.loadImagesInFolder(this, App.getContext().getScreenshotPath(1), true, ScanCallback(imageList))
    }

    /**
     * Asks the user to confirm, then deletes the files for all selected items.
     */
    override fun onAdAllowed() {
        super.onAdAllowed()
        // Posting to the top bar defers building the dialog until the view's message queue runs
        // it.
        findViewById<QMUITopBarLayout>(ViewIds.topBar).post {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("确定删除选中截图？")
            builder.addAction("取消", DismissDialogListener)
            builder.addAction("确定", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    showLoadingUncancelable("")
                    // Delete the picked files off the main thread, then refresh the UI
                    doAsync {
                        val selectedItems = adapter.selectedItems
                        for (item in selectedItems) {
                            FileUtil.deleteFile(item.content)
                        }
                        uiThread {
                            dismissLoadingDialog()
                            // Posted after the files are gone, so listeners that recompute storage
                            // see the freed space.
                            EventBus.getDefault().post(RefreshHomeMemoryEvent())
                            showSuccessTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "删除成功")
                            // Removes the items from the grid only after their files were deleted,
                            // so the grid and the disk stay consistent.
                            adapter.deleteSelected()
                        }
                    }
                }
            })
            builder.show()
        }
    }

    /**
     * Holds the button so adapter-driven selection changes can relabel it.
     */
    private class PickerAllListener(private val button: Button) : OnPickerChangeListener {
        override fun onPickerChange(selected: Boolean) {
            button.text = if (selected) "取消全选" else "全选"
        }
    }

    /**
     * A single shared object is enough because it only dismisses the dialog it is given.
     */
    private object DismissDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    // Scans the first screenshot folder, then the second one, before grouping the results
    private inner class ScanCallback(private val list: ArrayList<MediaModel>) : MediaQuery.MediaListCallback {
        override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
            // The list is shared across both callbacks, so the second folder's images are appended
            // after the first folder's.
            list.addAll(mediaList)
            MediaQuery.loadImagesInFolder(this@ScanScreenshotActivity, App.getContext().getScreenshotPath(2), true,
                object : MediaQuery.MediaListCallback {
                    override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                        list.addAll(mediaList)
                        groupMediaByDate(list)
                    }
                })
        }
    }

    /**
     * Builds a flat list where each date header is followed by the paths taken on that day, newest
     * day first.
     */
    private fun groupMediaByDate(mediaList: ArrayList<MediaModel>) {
        thread {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val dateGroupMap = HashMap<String, ArrayList<String>>()

            for (mediaPath in mediaList) {
                val file = File(mediaPath.path)
                // Paths whose file no longer exists are dropped, so they get no header and no
                // cell.
                if (file.exists()) {
                    // Zero-padded yyyy-MM-dd keys sort as plain strings in date order: comparing
                    // month "09" with "10" puts "09" first, which unpadded "9" would not.
                    val dateTitle = dateFormat.format(Date(file.lastModified()))
                    val paths = dateGroupMap[dateTitle] ?: ArrayList()
                    paths.add(mediaPath.path)
                    dateGroupMap[dateTitle] = paths
                }
            }

            val clearMediaList = ArrayList<ClearMediaModel>()
            // HashMap key order is not defined, so the titles must be sorted before the list is
            // built.
            val dateTitles = dateGroupMap.keys.toMutableList()
            if (dateTitles.size > 1) {
                dateTitles.sortWith(DateTitleComparator<String>())
            }
            for (title in dateTitles) {
                // Example: two files from an older day and one from a newer day give
                // header(newer), path, header(older), path, path, with paths in scan order within
                // each day.
                clearMediaList.add(ClearMediaModel(true, title))
                val paths = dateGroupMap[title]
                if (paths != null) {
                    for (path in paths) {
                        clearMediaList.add(ClearMediaModel(false, path))
                    }
                }
            }

            // Adapter and views may only be touched on the main thread, so the results are handed
            // back here.
            runOnUiThread {
                dismissLoadingDialog()
                adapter.setList(clearMediaList)
                // Set after the list, so the text shows only when the grid ends up with no items.
                adapter.setEmptyView(createEmptyView())
            }
        }
    }

    // Orders date titles descending, newest date first
    private class DateTitleComparator<T : String> : Comparator<T?> {
        override fun compare(o1: T?, o2: T?): Int {
            // Swapping the arguments reverses natural string order; a null title sorts as smaller
            // than any string.
            return compareValues(o2, o1)
        }
    }

    /**
     * Builds a full-size, bold, centered grey text view in code, used as the adapter's empty
     * state.
     */
    private fun createEmptyView(): View {
        val textView = TextView(this)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.gravity = Gravity.CENTER
        textView.textColor = Color.GRAY
        textView.text = "暂无截图"
        textView.textSize = 20f
        return textView
    }
}
