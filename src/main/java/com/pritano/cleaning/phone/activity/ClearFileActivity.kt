/*
 * Shows a list of file paths passed in by the caller, lets the user select some or all of them,
 * and deletes the selected files after a confirmation dialog. The paths arrive through
 * createIntent's Data extra. ClearFileAdapter tracks the selection and reports the select-all
 * state back to refreshPickerAll, which swaps the checkbox icon. Deletion runs off the main
 * thread; the UI thread then hides the loader, posts an EventBus event, removes the rows and sets
 * RESULT_OK.
 */
package com.pritano.cleaning.phone.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.ads.BaseAdActivity
import com.pritano.cleaning.phone.adapter.ClearFileAdapter
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent
import com.pritano.cleaning.phone.util.FileUtil
import kotlinx.android.synthetic.main.activity_clear_file.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import java.util.ArrayList

class ClearFileActivity : BaseAdActivity() {

    /**
     * Assigned in initViews only after the Data extra is found non-empty; the select-all label and
     * the delete button reach it later, on click.
     */
    private lateinit var mAdapter: ClearFileAdapter

    override fun getLayoutId(): Int = R.layout.activity_clear_file

    companion object {

        /**
         * The list is stored under the Data key that initViews reads back, so both sides must use
         * the same key.
         */
        fun createIntent(context: Context?, data: ArrayList<String>) =
            Intent(context, ClearFileActivity::class.java).apply {
                putStringArrayListExtra("Data", data)
            }
    }

    override fun initViews() {
        topbar.setTitle("相似文件")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        val filePaths = intent.getStringArrayListExtra("Data")
        // A missing or empty path list closes the screen at once, and returning here leaves
        // mAdapter unassigned, which is why every listener that touches it is registered below
        // this check.
        if (filePaths.isNullOrEmpty()) {
            finish()
            return
        }
        // The Boolean from toggleSelectAll is treated as whether all items are now selected, and
        // it picks the checkbox icon.
        tv_picker_all.setOnClickListener { refreshPickerAll(mAdapter.toggleSelectAll()) }

        val cfAdapter = ClearFileAdapter(filePaths)
        // The adapter also reports the select-all state when single rows change, so the icon stays
        // in step with manual picking.
        cfAdapter.setOnPickerChangeListener { refreshPickerAll(it) }
        mAdapter = cfAdapter
        // Shown when the adapter holds no rows, for instance after every file has been deleted.
        cfAdapter.setEmptyView(createEmptyView())

        recycler_clear.layoutManager = LinearLayoutManager(this)
        (recycler_clear.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false //去掉闪烁
        recycler_clear.adapter = mAdapter

        btn_del.setOnClickListener {
            // With nothing selected, only an info tip appears and no dialog is built.
            if (mAdapter.getSelectedCount() > 0) {

                val builder = QMUIDialog.MessageDialogBuilder(this)
                builder.setMessage("确定删除选中文件？")

                builder.addAction("取消") { dialog, _ -> dialog.dismiss() }
                builder.addAction("确定") { dialog, _ ->
                    dialog.dismiss()

                    // The loading dialog stays up until the UI-thread block below dismisses it,
                    // after every delete call has returned.
                    showLoading("")
                    doAsync {
                        // deleteSelected below runs only after this loop has finished with
                        // selectedFiles, so the selection is not changed while it is being iterated.
                        for (path in mAdapter.selectedFiles) {
                            FileUtil.deleteFile(path)
                        }

                        // The dialog and adapter may only be touched on the main thread, so this
                        // work waits here until the background loop ends.
                        uiThread {
                            dismissLoadingDialog()

                            org.greenrobot.eventbus.EventBus.getDefault().post(RefreshHomeMemoryEvent()) //直接修改首页视图
                            showSuccessTip(topbar, "删除成功")
                            mAdapter.deleteSelected()

                            // Tells the launching screen that files were removed; it is set after
                            // each completed deletion, even though this screen stays open.
                            setResult(Activity.RESULT_OK)
                        }
                    }
                }

                builder.show()

            } else {

                showInfoTip(topbar, "您还未选择文件")
            }
        }
        showBannerAd(top_ad)
    }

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

        mTipTextView.text = "暂无相似文件"
        mTipTextView.textSize = 20F

        return mTipTextView
    }

    /**
     * isAll picks the checked or unchecked icon for the select-all label.
     */
    private fun refreshPickerAll(isAll: Boolean) {
        val dr = ContextCompat.getDrawable(
            this, (if (isAll) {
                R.mipmap.ic_clear_check_sel1
            } else {
                R.mipmap.ic_clear_check1
            })
        )

        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have zero size; if the resource lookup gives null, the left drawable is simply
        // cleared.
        dr?.setBounds(0, 0, dr.minimumWidth, dr.minimumHeight)
        tv_picker_all.setCompoundDrawables(dr, null, null, null)
    }
}
