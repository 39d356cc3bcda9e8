/*
 * Scans external storage for files of at least 20,971,520 bytes, lists them with checkboxes, and
 * deletes the selected ones after confirmation. Once the storage permission is granted,
 * scanLargeFiles walks the tree on a background thread into the shared files list and hands it to
 * ClearFileAdapter on the UI thread. The select-all control and the adapter's picker listener both
 * drive updateSelectAllIcon. Pressing delete with something selected calls gateByLogin. The
 * confirmation dialog itself is built in onAdAllowed, which deletes on a background task, then
 * posts RefreshHomeMemoryEvent and removes the rows.
 */
package com.pritano.cleaning.phone.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.pritano.cleaning.phone.App
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.ViewIds
import com.pritano.cleaning.phone.ads.BaseAdActivity
import com.pritano.cleaning.phone.adapter.ClearFileAdapter
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent
import com.pritano.cleaning.phone.util.FileUtil
import com.pritano.cleaning.phone.util.PermissionUtil
import com.pritano.cleaning.phone.view.OnPickerChangeListener
import java.io.File
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

/**
 * 大文件清理
 */
class ScanBigActivity : BaseAdActivity() {
    private lateinit var mAdapter: ClearFileAdapter
    /**
     * Absolute paths of large files. It is filled by the scan thread and handed to the adapter
     * afterwards, and it is cleared at the start of each scan so repeated scans do not add
     * duplicates.
     */
    private val files = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_clear_file

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("大文件扫描")
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton()
            .setOnClickListener { finish() }

        // mAdapter is assigned a few lines below. That is fine because the lateinit is read only
        // when the control is clicked, and the value toggleSelectAll returns is passed on as the
        // all-selected flag.
        findViewById<QMUIAlphaTextView>(ViewIds.picker_all).setOnClickListener {
            updateSelectAllIcon(mAdapter.toggleSelectAll()) }

        mAdapter = ClearFileAdapter().also {
            it.setOnPickerChangeListener(object : OnPickerChangeListener {
                override fun onPickerChange(isAll: Boolean) {
                    updateSelectAllIcon(isAll)
                }
            })
        }

        findViewById<RecyclerView>(ViewIds.recycler_clear).layoutManager = LinearLayoutManager(this)
        (findViewById<RecyclerView>(ViewIds.recycler_clear).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(ViewIds.recycler_clear).adapter = mAdapter

        PermissionUtil.requestPermissions(this, object : PermissionUtil.PermissionCallback {
            override fun onGranted() {
                scanLargeFiles()
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE")

        findViewById<QMUIAlphaImageButton>(ViewIds.btn_delete).setOnClickListener {
            // With nothing selected the user only gets a tip and no dialog; otherwise the flow
            // continues through gateByLogin.
            if (mAdapter.selectedCount > 0) {
                gateByLogin()
            } else {
                showInfoTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "您还未选择文件")
            }
        }

        showBannerAd(findViewById<FrameLayout>(ViewIds.banner_container))
    }

    override fun onAdAllowed() {
        super.onAdAllowed()

        // Posting to the top bar defers building the dialog until the view's message queue runs,
        // which is after onAdAllowed has returned.
        findViewById<QMUITopBarLayout>(ViewIds.topbar).post {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("确定删除选中文件？")
            builder.addAction("取消", DismissClickListener)
            builder.addAction("确定") { dialog: QMUIDialog, _: Int ->
                dialog.dismiss()

                showLoadingUncancelable("")
                // File deletion runs off the UI thread. The loading dialog cannot be cancelled, so
                // the list cannot be touched while files are being removed.
                doAsync {
                    mAdapter.selectedFiles.forEach { file ->
                        FileUtil.deleteFile(file)
                    }

                    uiThread {
                        dismissLoadingDialog()

                        EventBus.getDefault().post(RefreshHomeMemoryEvent())

                        showSuccessTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "删除成功")

                        // Rows are removed only after every selected file has been processed, so
                        // selectedFiles is read before the list changes.
                        mAdapter.deleteSelected()
                    }
                }
            }
            builder.show()
        }
    }

    /**
     * A new TextView is built on each call, so a fresh instance is handed to setEmptyView after
     * every scan.
     */
    private fun createEmptyView(): View {
        return TextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            textColor = Color.GRAY
            text = "暂无大文件"
            textSize = 20f
        }
    }

    private fun scanLargeFiles() {
        showLoadingUncancelable("正在扫描")

        // The recursive walk runs on a plain thread, and every adapter or dialog update is routed
        // back through runOnUiThread.
        thread {
            files.clear()

            val root = App.getContext().externalRootDir
            collectLargeFiles(root)

            runOnUiThread {
                dismissLoadingDialog()
                mAdapter.setList(files)
                mAdapter.setEmptyView(createEmptyView())
            }
        }
    }

    /**
     * Depth-first walk. listFiles returns null for folders that cannot be read, and the ?. skips
     * them. Names starting with a dot or marked hidden are ignored, and such folders are not
     * descended into. The size check is inclusive: a 20,971,520-byte file is kept, one byte
     * smaller is not.
     */
    private fun collectLargeFiles(folder: File) {
        folder.listFiles()?.forEach { file ->
            if (file.name.startsWith(".") || file.isHidden) { //排除 .开头的隐藏文件
            } else if (file.isDirectory) {
                collectLargeFiles(file)
            } else if (file.length() >= 20971520) { // 20 MB
                files.add(file.absolutePath)
            }
        }
    }

    private fun updateSelectAllIcon(isAll: Boolean) {
        val drawable = ContextCompat.getDrawable(
            this,
            if (isAll) R.mipmap.ic_clear_check_sel1
            else R.mipmap.ic_clear_check1
        )
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // minimum size first; without this the icon would have empty bounds.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<QMUIAlphaTextView>(ViewIds.picker_all).setCompoundDrawables(drawable, null, null, null)
    }
}
