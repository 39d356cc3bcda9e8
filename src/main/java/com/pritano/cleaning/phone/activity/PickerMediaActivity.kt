/*
 * Lets the user pick images, videos or audio items from device storage in a four-column grid and
 * returns the chosen ones to the caller. initViews reads the PickerMediaParameter extra, derives
 * the title from its type, and builds PickerMediaAdapter with the max count and any preselected
 * models. It then requests MANAGE_EXTERNAL_STORAGE, and only after that is granted does loadMedia
 * pick the MediaQuery call that matches the type. Each load callback fills the adapter, after
 * which refreshEmptyView chooses between the grid and the empty view. confirmSelection enforces
 * the min count before returning the adapter's selected items with result code 1000.
 */
package com.pritano.cleaning.phone.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.pritano.cleaning.phone.R
import com.pritano.cleaning.phone.ViewIds
import com.pritano.cleaning.phone.ads.BaseAdActivity
import com.pritano.cleaning.phone.adapter.PickerMediaAdapter
import com.pritano.cleaning.phone.entity.MediaModel
import com.pritano.cleaning.phone.entity.PickerMediaParameter
import com.pritano.cleaning.phone.util.MediaQuery
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * 选择媒体文件
 */
class PickerMediaActivity : BaseAdActivity() {
    /**
     * Label for the media kind, set once in initViews and reused in the top bar title, the limit
     * tips and the empty-view messages.
     */
    private lateinit var title: String
    private lateinit var adapter: PickerMediaAdapter
    private lateinit var pickerMediaParameter: PickerMediaParameter

    override fun getLayoutId(): Int = R.layout.activity_picker_media

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addRightTextButton("确定", R.id.top_bar_right_text)
            .setOnClickListener { confirmSelection() }

        // A missing extra falls back to a default PickerMediaParameter, so the rest of the
        // activity reads type, max and min without null checks.
        pickerMediaParameter = intent.getParcelableExtra("PickerMediaOptions") ?: PickerMediaParameter()

        // Type 1 means images, 2 means videos, and any other value is treated as audio. loadMedia
        // uses the same mapping, so the two must change together.
        title = when (pickerMediaParameter.type) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }

        findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("选择$title")

        // Preselected items from the caller. Only a non-empty list reaches the adapter's
        // three-argument constructor; null or empty falls back to the two-argument one.
        val models = intent.getParcelableArrayListExtra<MediaModel>("PickerMedia")

        adapter = if (models.isNullOrEmpty()) {
            PickerMediaAdapter(ArrayList(), pickerMediaParameter.max)
        } else {
            PickerMediaAdapter(ArrayList(), pickerMediaParameter.max, models)
        }
        // Called by the adapter when the max is hit. The unit word is the image counter when type
        // is 1 and the generic counter otherwise, so max 9 with images reads as the max, that
        // unit, then the title.
        adapter.setLimitListener(object : PickerMediaAdapter.LimitListener {
            override fun onLimitReached() {
                val unit = if (pickerMediaParameter.type == 1) "张" else "个"
                showInfoTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "最多${pickerMediaParameter.max}$unit$title")
            }
        })

        findViewById<RecyclerView>(ViewIds.recycler_picker_media).layoutManager = GridLayoutManager(this, 4)
        // Change animations are turned off on the next line, so toggling an item's selection
        // redraws it in place instead of cross-fading.
        findViewById<RecyclerView>(ViewIds.recycler_picker_media).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recycler_picker_media).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Media loads only on a full grant (all == true). A partial grant and a denial both end in
        // the prompt shown in the empty view.
        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissionRequest.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String?>?, all: Boolean) {
                if (all) {
                    loadMedia()
                } else {
                    showPermissionPrompt()
                }
            }

            override fun onDenied(permissions: List<String?>?, never: Boolean) {
                showPermissionPrompt()
            }
        })

        showBannerAd(findViewById<FrameLayout>(ViewIds.banner_container))
    }

    override fun onPermissionReturn() {
        super.onPermissionReturn()

        // Re-checks the permission instead of relying on the earlier callback. If it is still
        // missing, the prompt already on screen stays as it is.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // The loading state replaces the prompt until a load callback reaches
            // refreshEmptyView.
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(true, "正在加载...", null, null, null)
            loadMedia()
        }
    }

    private fun loadMedia() {
        when (pickerMediaParameter.type) {
            1 -> // 图片
                loadImages()

            2 -> // 视频
                loadVideos()

            else -> // 音频
                loadAudio()
        }
    }

    private fun loadImages() {
        MediaQuery.loadImages(this, object : MediaQuery.MediaListCallback {
            override fun onMediaLoaded(dataList: ArrayList<MediaModel>) {
                // setList must come before refreshEmptyView, because that method decides from
                // adapter.itemCount.
                adapter.setList(dataList)
                refreshEmptyView()
            }
        })
    }

    private fun loadVideos() {
        MediaQuery.loadVideos(this, object : MediaQuery.MediaListCallback {
            override fun onMediaLoaded(dataList: ArrayList<MediaModel>) {
                adapter.setList(dataList)
                refreshEmptyView()
            }
        })
    }

    private fun loadAudio() {
        MediaQuery.loadAudios(this, object : MediaQuery.MediaListCallback {
            override fun onMediaLoaded(songs: ArrayList<MediaModel>) {
                adapter.setList(songs)
                refreshEmptyView()
            }
        })
    }

    private fun refreshEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()

            findViewById<RecyclerView>(ViewIds.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * The checks run in order: nothing selected, then fewer than min. For example, with min 3 and
     * 2 selected, the min tip appears and the screen stays open.
     */
    private fun confirmSelection() {
        if (adapter.selectedItems.isEmpty()) {
            showInfoTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "请选择$title")
        } else {
            val selectedCount = adapter.selectedItems.size
            if (selectedCount < pickerMediaParameter.min) {
                val unit = if (pickerMediaParameter.type == 1) "张" else "个"
                showInfoTip(findViewById<QMUITopBarLayout>(ViewIds.topbar), "最少${pickerMediaParameter.min}$unit$title")
            } else {
                val intent = Intent()
                // The result reuses the PickerMediaOptions key, but here it carries the selected
                // items rather than the parameter object.
                intent.putExtra("PickerMediaOptions", adapter.selectedItems)
                setResult(1000, intent)
                finish()
            }
        }
    }

    private fun showPermissionPrompt() {
        // The button calls XXPermissions.startPermissionActivity for the same permission. Loading
        // resumes in onPermissionReturn once the check passes.
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权", object : View.OnClickListener {
            override fun onClick(v: View?) {
                XXPermissions.startPermissionActivity(this@PickerMediaActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        })
    }
}
