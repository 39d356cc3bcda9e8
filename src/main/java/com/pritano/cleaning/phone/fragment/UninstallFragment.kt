/*
 * Lists either the user-installed apps or the APK files found on external storage, lets the user
 * select entries, and then uninstalls the selected apps or deletes the selected files. newInstance
 * stores a type in the arguments and onAttach reads it back. lazyLoadData then builds the adapter
 * and starts one of two background loaders, which fill models and hand it to the adapter on the UI
 * thread. The loaded flag holds back select-all until a loader has finished. APK deletion runs as
 * one background task, while app uninstalls run one system dialog at a time, each started from the
 * previous result callback.
 */
package com.pritano.cleaning.phone.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.pritano.cleaning.phone.App
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.adapter.UninstallAdapter
import com.pritano.cleaning.phone.ads.BaseAdFragment
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent
import com.pritano.cleaning.phone.entity.UninstallModel
import com.pritano.cleaning.phone.util.FileUtil
import com.pritano.cleaning.phone.view.OnPickerChangeListener
import java.io.File
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UninstallFragment : BaseAdFragment() {

    private lateinit var adapter: UninstallAdapter
    /**
     * 0 selects installed-app mode and any other value selects APK mode; it stays 0 when no
     * argument arrives.
     */
    private var type = 0
    /**
     * Set to true by the worker thread once its scan ends, and read by the select-all click
     * handler.
     */
    private var loaded = false
    /**
     * Assigned in lazyLoadData before any click listener is attached, so the listeners never read
     * it uninitialized.
     */
    private lateinit var title: String
    /**
     * Filled from a worker thread, then passed whole to the adapter on the UI thread.
     */
    private val models = arrayListOf<UninstallModel>()

    /**
     * Holds no state, so one shared instance serves as the cancel action of every dialog.
     */
    private object DismissClickListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_unistall

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null arguments Bundle keeps the current value, while a Bundle without the key gives 0
        // from getInt.
        type = arguments?.getInt("Type") ?: type
    }

    /**
     * The adapter has to exist before a loader starts, because the loader's UI-thread callback
     * calls adapter.setList.
     */
    override fun lazyLoadData() {
        adapter = UninstallAdapter()

        adapter.setOnPickerChangeListener(object : OnPickerChangeListener {
            override fun onPickerChange(selected: Boolean) {
                updateSelectIcon(selected)
            }
        })

        val list = requireView().findViewById<RecyclerView>(R.id.recycler_unistall)
        list.layoutManager = LinearLayoutManager(context)
        (requireView().findViewById<RecyclerView>(R.id.recycler_unistall).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        list.adapter = adapter

        if (type == 0) {
            title = "应用"
            loadInstalledApps()
        } else {
            title = "安装包"
            loadApkFiles()
        }

        requireView().findViewById<QMUIAlphaTextView>(R.id.btnSelectAll).setOnClickListener {
            if (loaded) {
                // toggleSelectAll returns the new all-selected state, which picks the icon.
                updateSelectIcon(adapter.toggleSelectAll())
            } else {
                showInfoTip(requireView().findViewById<QMUIAlphaTextView>(R.id.btnSelectAll), "正在加载，请稍后")
            }
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.imgDelete).setOnClickListener(ButtonClickListener())
    }

    private inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // With nothing selected, no dialog opens; a tip naming the current title appears
            // instead.
            if (adapter.getSelectedCount() > 0) {
                var msg = if (type == 0) "确定卸载选中" else "确定删除选中"
                msg = msg + title + "？"

                QMUIDialog.MessageDialogBuilder(context)
                    .setMessage(msg)
                    .addAction("取消", DismissClickListener)
                    .addAction("确定", ConfirmClickListener())
                    .show()
            } else {
                showInfoTip(requireView().findViewById<QMUIAlphaImageButton>(R.id.imgDelete), "您还未选择$title")
            }
        }

        private inner class ConfirmClickListener : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()
                if (type == 0) {
                    // Only the first selected app is uninstalled here; the result callback in
                    // uninstallApp moves on to the next one.
                    var selectedItem = adapter.getSelectedItems().get(0)
                    uninstallApp(selectedItem)
                } else {
                    showLoading("删除中")
                    // Files are deleted off the main thread, and each row removal is posted back
                    // to the UI thread.
                    this@UninstallFragment.doAsync {
                        for (selectedItem in adapter.getSelectedItems()) {
                            FileUtil.deleteFile(selectedItem.path)
                            uiThread {
                                adapter.removeItem(selectedItem)
                            }
                        }
                        // This block is queued after every per-item removal, so the loading dialog
                        // closes only after the rows are gone.
                        uiThread {
                            dismissLoadingDialog()
                            EventBus.getDefault().post(RefreshHomeMemoryEvent())
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun loadInstalledApps() {
        showLoading("")
        models.clear()
        thread {
            // Only packages whose flags lack the FLAG_SYSTEM bit are kept. A package with that bit
            // set gives a nonzero result from the and, so it is skipped.
            for (app in context.packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES)) {
                val info = app.applicationInfo
                //过滤非系统软件
                if (0 == info.flags and ApplicationInfo.FLAG_SYSTEM) {
                    // Skips this app itself and any package whose name starts, ignoring case, with
                    // one of three vendor prefixes.
                    if (info.packageName == context.packageName) continue
                    if (info.packageName.startsWith("com.huawei", true)) continue
                    if (info.packageName.startsWith("com.vivo", true)) continue
                    if (info.packageName.startsWith("com.miui", true)) continue

                    val model = UninstallModel(
                        info.loadIcon(context.packageManager),
                        info.loadLabel(context.packageManager).toString()
                    )
                    model.packageName = info.packageName
                    models.add(model)
                }
            }
            // Set before the isAdded check, so the flag becomes true even when the list is never
            // shown.
            loaded = true
            // As in loadApkFiles, a list that outlives the fragment is dropped.
            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter.setList(models)
                    adapter.setEmptyView(createEmptyView())
                    dismissLoadingDialog()
                }
            }
        }
    }

    private fun loadApkFiles() {
        // In APK mode the delete button shows a different icon.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.imgDelete).setImageResource(R.mipmap.ic_clear)
        thread {
            // The scan starts at the root directory supplied by App and walks it fully before the
            // list is shown.
            val root = App.getContext().getExternalRootDir()
            scanApkFilesRecursive(root) {
                models.add(it)
            }
            loaded = true

            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter.setList(models)
                    adapter.setEmptyView(createEmptyView())
                }
            }
        }
    }

    /**
     * Walks the tree depth first. Entries named with a leading dot or marked hidden are skipped
     * along with their subtrees, and a null listFiles result adds nothing. For example,
     * root/a/b.apk is found after descending into a, while root/.x is never entered.
     */
    private fun scanApkFilesRecursive(file: File, onModel: (UninstallModel) -> Unit) {
        file.listFiles()?.forEach {
            if (it.name.startsWith(".") || it.isHidden) {
                return@forEach
            }
            if (it.isDirectory) {
                scanApkFilesRecursive(it, onModel)
                return@forEach
            }

            if (it.name.endsWith(".apk", true)) {
                // The file name check ignores case, so both x.APK and x.apk are parsed.
                var model = buildModelFromApk(it.absolutePath)
                if (model != null) {
                    model.path = it.absolutePath
                    onModel(model)
                }
            }
        }
    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse, and the caller then skips
     * that file. Pointing sourceDir and publicSourceDir at the archive lets loadIcon and loadLabel
     * read the APK's own resources.
     */
    private fun buildModelFromApk(sourceDir: String): UninstallModel? {
        var info: PackageInfo? =
            context.packageManager.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES)
        if (info != null) {
            var appInfo = info.applicationInfo
            appInfo.sourceDir = sourceDir
            appInfo.publicSourceDir = sourceDir

            val icon = appInfo.loadIcon(context.packageManager)
            var label = appInfo.loadLabel(context.packageManager).toString()

            return UninstallModel(icon, label)
        }
        return null
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to its
     * minimum size first or it would not show.
     */
    private fun updateSelectIcon(selected: Boolean) {
        var drawableId = if (selected) R.mipmap.ic_clear_check_sel1 else R.mipmap.ic_clear_check1
        var drawable = ContextCompat.getDrawable(context, drawableId)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        requireView().findViewById<QMUIAlphaTextView>(R.id.btnSelectAll).setCompoundDrawables(
            drawable,
            null,
            null,
            null
        )
    }

    /**
     * Given to the adapter as the view shown when the list is empty, with text that depends on the
     * mode.
     */
    private fun createEmptyView(): View {
        val tv = TextView(context)
        // The centred text fills the list area.
        tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tv.setTypeface(Typeface.DEFAULT_BOLD)
        tv.gravity = Gravity.CENTER
        tv.setTextColor(Color.GRAY)
        tv.text = if (type == 0) "暂无已安装的第三方应用" else "暂无发现安装包"
        tv.textSize = 20f
        return tv
    }

    /**
     * Sends ACTION_DELETE with a package URI, for example "package:com.example.x". On RESULT_OK it
     * posts the refresh event, removes the row and, if any items are still selected, starts again
     * with the first of them. Any other result ends the chain, and exceptions are printed and
     * swallowed.
     */
    private fun uninstallApp(item: UninstallModel) {
        try {
            // 通过程序的包名创建URI
            val packageURI = "package:${item.packageName}"
            val uri = Uri.parse(packageURI)
            //创建Intent意图
            val intent = Intent(Intent.ACTION_DELETE)
            //设置连接数据
            intent.data = uri
            // This asks the system uninstaller to return a result code, which the callback below
            // checks.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
            requireActivity().activityResultRegistry.register("uninstall", ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    EventBus.getDefault().post(RefreshHomeMemoryEvent())
                    adapter.removeItem(item)
                    if (adapter.getSelectedCount() > 0) {
                        uninstallApp(adapter.getSelectedItems().get(0))
                    }
                }
            }.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Only calls the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(type: Int): UninstallFragment {
            val fragment = UninstallFragment()
            var bundle = Bundle()
            // Uses the same "Type" key that onAttach reads.
            bundle.putInt("Type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
