/*
 * Lets the user pick pictures from the device and write compressed JPEG copies of them. Once
 * storage permission is granted, loadPictures queries all images and groupPicsByDate builds a list
 * on a background thread. In that list each date header is followed by its pictures, and the list
 * feeds a five-column ClearMediaAdapter. Selection changes from the adapter or the select-all
 * button update the select-all icon. The compress button only calls gateByLogin, and the
 * compression runs later in onAdAllowed. That step writes new files beside the originals and then
 * reloads the list.
 */
package com.pritano.cleaning.phone.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.ads.BaseAdActivity
import com.pritano.cleaning.phone.adapter.ClearMediaAdapter
import com.pritano.cleaning.phone.entity.ClearMediaModel
import com.pritano.cleaning.phone.entity.MediaModel
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent
import com.pritano.cleaning.phone.util.FileUtil
import com.pritano.cleaning.phone.util.ImageUtil
import com.pritano.cleaning.phone.util.MediaQuery
import com.pritano.cleaning.phone.util.PermissionUtil
import com.pritano.cleaning.phone.view.OnPickerChangeListener
import kotlinx.android.synthetic.main.activity_compress_pic.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

@SuppressLint("SetTextI18n")
class CompressPicActivity : BaseAdActivity() {

    /**
     * Set in initViews before any callback can use it, because the permission, loading and
     * compression paths all read it.
     */
    private lateinit var mAdapter: ClearMediaAdapter

    override fun getLayoutId(): Int = R.layout.activity_compress_pic

    override fun initViews() {
        topBar.setTitle("图片压缩")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        setEconomizeText("0B")
        mAdapter = ClearMediaAdapter().apply {
            setOnPickerChangeListener(object : OnPickerChangeListener {
                override fun onPickerChange(allSelected: Boolean) {
                    refreshPickerAll(allSelected)
                }
            })
        }
        recycler_pic.layoutManager = GridLayoutManager(this, 5)
        (recycler_pic.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        recycler_pic.adapter = mAdapter

        // Pictures load only from onGranted, so nothing here fills the list if permission is not
        // granted.
        PermissionUtil.requestPermissions(
            this,
            object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    loadPictures()
                }
            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )

        tvSelectAll.setOnClickListener {
            val allSelected = mAdapter.toggleSelectAll()
            refreshPickerAll(allSelected)
        }
        ivCompressNow.setOnClickListener {
            if (mAdapter.getSelectedCount() > 0) {
                // Compression does not start here; it starts only when onAdAllowed runs.
                gateByLogin()
            } else {
                showInfoTip(topBar, "您还未选择图片")
            }
        }

        showBannerAd(bannerAdContainer)
    }

    private fun loadPictures() {
        showLoadingUncancelable("正在加载照片")
        MediaQuery.loadAllImages(this, object : MediaQuery.MediaListCallback {
            override fun onMediaLoaded(mediaList: ArrayList<MediaModel>) {
                // This count covers every returned item, including items whose file is later
                // skipped because it no longer exists.
                tv_size.text = mediaList.size.toString() + "张照片可以压缩"
                groupPicsByDate(mediaList)
            }
        })
    }

    private fun groupPicsByDate(paths: ArrayList<MediaModel>) {
        doAsync {
            var size = 0L
            // 1. 格式化日期（按天分类）
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // 2. 分组容器
            val dataMap = HashMap<String, ArrayList<String>>()
            paths.forEach {
                val f = File(it.path)
                if (f.exists()) {
                    // 获取修改时间并格式化为 "yyyy-MM-dd"
                    val title = sdf.format(Date(f.lastModified()))
                    // 获取当前日期的列表，无则创建，再添加该图片
                    dataMap.getOrPut(title) { ArrayList() }.add(it.path)
                    // Only existing files add to the total, so the savings figure is the combined
                    // sizeV of the pictures that are listed.
                    size += it.sizeV
                }
            }
            // 3. 数据处理
            val listData = ArrayList<ClearMediaModel>()
            // 3.1 提取并排序日期（如按日期倒序：最新的在最上面）
            val sortedDates = dataMap.keys.toMutableList()
            // A single date, or none, needs no sorting.
            if (sortedDates.size > 1) {
                sortedDates.sortWith(DateTitleComparator())
            }
            // 3.2 遍历构建列表
            sortedDates.forEach { date ->
                // 添加日期标题
                listData.add(ClearMediaModel(true, date))
                // 添加该日期下的图片
                dataMap[date]?.forEach { path ->
                    listData.add(ClearMediaModel(false, path))
                }
            }
            // The adapter and views change only on the UI thread, after all grouping is done.
            uiThread {
                dismissLoadingDialog()
                val sizeStr = FileUtil.formatSize(size)
                setEconomizeText(sizeStr)
                mAdapter.setList(listData)
                // The empty view is set after the data, so a device with no pictures shows the
                // grey placeholder text.
                mAdapter.setEmptyView(createEmptyView())
            }
        }
    }

    private fun setEconomizeText(sizeStr: String) {
        val content = "预计节省$sizeStr"
        val string = SpannableString(content)
        // The bold span starts at index 4, which is the length of the fixed prefix, so only the
        // size is bold. For "预计节省12MB", the span covers "12MB".
        string.setSpan(StyleSpan(Typeface.BOLD), 4, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_economize.text = string
    }

    private fun refreshPickerAll(allSelected: Boolean) {
        val icon: Drawable? = if (allSelected) {
            ContextCompat.getDrawable(this, R.mipmap.ic_clear_check_sel1)
        } else {
            ContextCompat.getDrawable(this, R.mipmap.ic_clear_check1)
        }
        // setCompoundDrawables draws nothing useful unless bounds are set, so the drawable's
        // intrinsic minimum size is used.
        icon?.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
        tvSelectAll.setCompoundDrawables(icon, null, null, null)
    }

    private fun createEmptyView(): View {
        return TextView(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            textColor = Color.GRAY
            text = "暂无图片"
            textSize = 20f
        }
    }

    override fun onAdAllowed() {
        super.onAdAllowed()
        // Posting to topBar runs the loading dialog on the UI thread's queue; the file work then
        // moves to doAsync.
        topBar.post {
            showLoadingUncancelable("正在压缩")
            doAsync {
                mAdapter.selectedItems.forEach { item ->
                    // 计算最后一个 '/' 的位置
                    val lastSlashIndex = item.content.lastIndexOf("/")
                    // 获取所在目录路径（从 0 到最后一个 '/' 之前）
                    val directoryPath = item.content.substring(0, lastSlashIndex)
                    // 获取文件名（从最后一个 '/' 之后到最后一个 '.' 之前）
                    val dotIndex = item.content.lastIndexOf(".")
                    // For "/sdcard/DCIM/a.png", lastSlashIndex gives directoryPath "/sdcard/DCIM",
                    // and the text between the last '/' and the last '.' gives fileName "a".
                    val fileName = item.content.substring(lastSlashIndex + 1, dotIndex)

                    // 拼接新路径：目录路径 + "/compress" + 文件名 + 下划线 + 当前毫秒数 + ".jpg"
                    // 使用 System.currentTimeMillis() 获取毫秒
                    val newPath = "$directoryPath/compress$fileName" + "_" + System.currentTimeMillis() + ".jpg"
                    println(newPath)
                    ImageUtil.compressImage(item.content, 1.0f,  Bitmap.CompressFormat.JPEG, 70, newPath)
                    // Each new file is passed to scanMediaFile right after it is written.
                    MediaQuery.scanMediaFile(context, newPath)
                }
                uiThread {
                    dismissLoadingDialog()
                    // The refresh event is posted only after every selected item has been
                    // processed.
                    EventBus.getDefault().post(RefreshHomeMemoryEvent())
                    showSuccessTip(topBar, "压缩完成")
                    topBar.postDelayed({
                        recycler_pic.scrollToPosition(0)
                        // Reloading rebuilds the whole list, so the new compressed copies appear
                        // and the savings text is recalculated.
                        loadPictures()
                    }, 1000)
                }
            }
        }
    }
}
