/*
 * Lists photos or videos from the device under date headers in a five-column grid, and deletes the
 * ones the user selects. The Title extra sets the screen title and, when it equals the video
 * label, switches loading from images to videos. MediaQuery hands the media list to a callback.
 * groupByDate then sorts the paths by file modification day on a worker thread and gives the
 * resulting header and file rows to ClearMediaAdapter on the UI thread. Deletion follows the same
 * path as ClearFileActivity: files are removed in the background, then an EventBus event is
 * posted, the adapter is updated and RESULT_OK is set.
 */
package com.pritano.cleaning.phone.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.ads.BaseAdActivity
import com.pritano.cleaning.phone.adapter.ClearMediaAdapter
import com.pritano.cleaning.phone.entity.ClearMediaModel
import com.pritano.cleaning.phone.entity.MediaModel
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent
import com.pritano.cleaning.phone.util.FileUtil
import com.pritano.cleaning.phone.util.MediaQuery
import kotlinx.android.synthetic.main.activity_clear_media.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.concurrent.thread

class ClearMediaActivity : BaseAdActivity() {

    private lateinit var mAdapter: ClearMediaAdapter
    /**
     * Defaults to the photo label when no Title extra is given. It appears in the top bar, the
     * confirm and info messages and the empty tip, and it decides which media kind loads.
     */
    private var title = "照片"

    override fun getLayoutId(): Int = R.layout.activity_clear_media

    override fun isDarkStatusBar(): Boolean = true

    override fun initViews() {

        intent.getStringExtra("Title")?.let {
            title = it
        }
        topbar.setTitle(title).setTextColor(Color.BLACK)
        topbar.addLeftImageButton(R.mipmap.icon_back_black, R.id.top_bar_left_image).setOnClickListener {
            finish()
        }
        val tvAll = topbar.addRightTextButton("全选", R.id.top_bar_right_text)
        tvAll.setOnClickListener {
            // The result of toggleSelectAll is read as whether everything is now selected, so the
            // right button shows the matching caption.
            tvAll.text = if (mAdapter.toggleSelectAll()) "取消全选" else "全选"
        }
        mAdapter = ClearMediaAdapter()
        // Also fires when single picks make the selection full or not full, which keeps the
        // caption in step.
        mAdapter.setOnPickerChangeListener {
            tvAll.text = if (it) "取消全选" else "全选"
        }

        recycler_clear.layoutManager = GridLayoutManager(this, 5)
        (recycler_clear.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false //去掉闪烁
        recycler_clear.adapter = mAdapter

        // Only an exact match with the video label loads videos; any other title, including the
        // default, loads images.
        loadMedia(title == "视频")

        btn_del.setOnClickListener {
            if (mAdapter.getSelectedCount() > 0) {

                val builder = QMUIDialog.MessageDialogBuilder(this)
                // The message reuses the title so it names the media kind being deleted.
                builder.setMessage("确定删除选中$title？")

                builder.addAction("取消") { dialog, _ -> dialog.dismiss() }
                builder.addAction("确定") { dialog, _ ->
                    dialog.dismiss()

                    showLoading("")
                    doAsync {
                        // For item rows, model.content holds the file path set in groupByDate; the
                        // loop runs off the main thread so large deletions do not block the UI.
                        for (model in mAdapter.selectedItems) {
                            FileUtil.deleteFile(model.content)
                        }

                        uiThread {
                            dismissLoadingDialog()

                            org.greenrobot.eventbus.EventBus.getDefault().post(RefreshHomeMemoryEvent()) //直接修改首页视图
                            showSuccessTip(topbar, "删除成功")
                            mAdapter.deleteSelected()

                            // Lets the launching screen know that media was removed.
                            setResult(Activity.RESULT_OK)
                        }
                    }

                }

                builder.show()

            } else {

                showInfoTip(topbar, "您还未选择$title")
            }
        }

        showBannerAd(top_ad)
    }

    companion object {

        /**
         * Title is the only extra; it must match the label checked in initViews for videos to
         * load.
         */
        fun createIntent(context: Context?, title: String) =
            Intent(context, ClearMediaActivity::class.java).apply {
                putExtra("Title", title)
            }
    }

    @SuppressLint("SetTextI18n")
    private fun createEmptyView(): View {
        val mTipTextView = TextView(this)
        mTipTextView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        mTipTextView.typeface = Typeface.DEFAULT_BOLD
        mTipTextView.gravity = Gravity.CENTER
        mTipTextView.textColor = Color.GRAY

        // Built again on each load, so the tip names the current media kind.
        mTipTextView.text = "暂无$title"
        mTipTextView.textSize = 20F

        return mTipTextView
    }

    /**
     * 将文件按日期分组显示
     */
    private fun groupByDate(medias: ArrayList<MediaModel>) {
        // Existence checks and lastModified calls read storage, so grouping runs on a plain
        // background thread whatever thread the query callback used.
        thread {
            // SimpleDateFormat uses the default time zone, so files are grouped by local calendar
            // day.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val groupedFiles = HashMap<String, ArrayList<String>>()

            // 对文件按修改日期进行分组
            for (media in medias) {
                val file = File(media.path)
                // Paths that no longer exist on disk are dropped and get no row.
                if (file.exists()) {
                    val modifiedTime = file.lastModified()
                    val dateString = dateFormat.format(Date(modifiedTime))

                    // 如果该日期的分组不存在，则创建一个新分组
                    val groupFiles = groupedFiles[dateString] ?: ArrayList()
                    groupFiles.add(media.path)

                    groupedFiles[dateString] = groupFiles
                }
            }

            // 在每个日期下显示图片和视频
            val items = ArrayList<ClearMediaModel>()
            // yyyy-MM-dd strings are zero-padded, so a descending text sort puts the newest day
            // first.
            val sortedDates = groupedFiles.keys.toMutableList()
            sortedDates.sortByDescending { it }
            for (date in sortedDates) {
                // Each day yields one header row holding the date text, followed by one row per
                // path. For example, two files on one day and one file on an earlier day give five
                // rows: header, two files, header, one file.
                items.add(ClearMediaModel(true, date))

                val fileList = groupedFiles[date]
                if (fileList != null) {
                    for (content in fileList) {
                        items.add(ClearMediaModel(false, content))
                    }
                }
            }
            // An empty media list still reaches this point, so the loader is dismissed and the
            // empty view shows; the adapter and dialog may only be touched on the main thread.
            runOnUiThread {
                dismissLoadingDialog()
                mAdapter.setList(items)
                mAdapter.setEmptyView(createEmptyView())
            }
        }
    }

    /**
     * The loading dialog shown here is dismissed only inside groupByDate, once the rows are ready.
     */
    private fun loadMedia(isVid: Boolean) {
        println("isVid=$isVid")
        showLoading("正在加载")

        if (isVid) {
            MediaQuery.loadVideos(this, object : MediaQuery.MediaListCallback {
                override fun onMediaLoaded(media: ArrayList<MediaModel>) {
                    groupByDate(media)
                }
            })
        } else {
            MediaQuery.loadAllImages(this, object : MediaQuery.MediaListCallback {
                override fun onMediaLoaded(media: ArrayList<MediaModel>) {
                    groupByDate(media)
                }
            })
        }
    }

}
