/*
 * Shows a four-column grid of local images, videos or audio for the user to pick from, then
 * returns the picks to the caller. startPicker puts the type and the count limits into intent
 * extras, registers a result callback and launches the screen. initViews reads those extras,
 * builds the adapter and requests storage permissions; it loads media of the requested type only
 * when every permission is granted. submitSelection checks the count against minCount and returns
 * the adapter's selection under the "pickerMedia" extra, which ResultCallback passes to
 * OnMediaPickedListener. Type 1 means images, 2 means videos and any other value means audio.
 */
package com.video.zhizuo.ruanjian.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.video.zhizuo.ruanjian.R
import com.video.zhizuo.ruanjian.ViewIds
import com.video.zhizuo.ruanjian.adapter.PickerMediaAdapter
import com.video.zhizuo.ruanjian.ad.AdBaseActivity
import com.video.zhizuo.ruanjian.entity.MediaModel
import com.video.zhizuo.ruanjian.util.MediaUtils
import permission.request.api.PermissionCallback
import permission.request.api.PermissionRequest

class PickerMediaActivity : AdBaseActivity() {
    companion object {
        /**
         * Registers the callback under the fixed key "pickerMedia" on the caller's result registry
         * and launches at once; a null activity makes this do nothing.
         */
        fun startPicker(
            activity: ComponentActivity?,
            pickerType: Int,
            minCount: Int,
            maxCount: Int,
            onMediaPickedListener: OnMediaPickedListener?,
        ) {
            if (activity == null) return
            val intent = Intent(activity, PickerMediaActivity::class.java).apply {
                putExtra("type", pickerType)
                putExtra("max", maxCount)
                putExtra("min", minCount)
            }
            activity.activityResultRegistry.register("pickerMedia", ActivityResultContracts.StartActivityForResult(), ResultCallback(onMediaPickedListener))
                .launch(intent)
        }


        fun startPickerDefault(
            activity: ComponentActivity?,
            pickerType: Int,
            onMediaPickedListener: OnMediaPickedListener?,
        ) {
            // Single-pick shortcut: minimum and maximum are both 1.
            startPicker(activity, pickerType, 1, 1, onMediaPickedListener)
        }


        private class ResultCallback(private val listener: OnMediaPickedListener?) :
            ActivityResultCallback<ActivityResult> {
            /**
             * The listener runs only for RESULT_OK with data holding a non-empty list; a cancel, a
             * back press or an empty list is dropped without any call.
             */
            override fun onActivityResult(it: ActivityResult) {
                val data = it.data
                if (it.resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getParcelableArrayListExtra<MediaModel>("pickerMedia")
                    // The non-null assertion holds because isNullOrEmpty returned false just
                    // before.
                    if (result.isNullOrEmpty().not()) listener?.onMediaPicked(result!!)
                }
            }
        }
    }


    /**
     * ResultCallback calls this only with a non-empty list.
     */
    interface OnMediaPickedListener {
        fun onMediaPicked(result: ArrayList<MediaModel>)
    }


    /**
     * Defaults used when the launching intent lacks the matching extra; type 1 means images.
     */
    private var pickerType = 1
    private var maxCount = 1
    private var minCount = 1
    /**
     * Derived from pickerType in initViews and reused in every prompt, such as "暂无视频" for an empty
     * video list.
     */
    private lateinit var title: String
    private lateinit var adapter: PickerMediaAdapter

    override fun getLayoutId() = R.layout.activity_picker_media

    /**
     * 更新empty view显示状态
     */
    private fun updateEmptyView() {
        // Runs after each load: hides the empty view when the adapter has items, otherwise shows
        // "暂无" followed by the title.
        if(adapter.itemCount > 0) findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
        else findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "暂无" + title, null, null, null)
    }


    /**
     * 加载音频
     */
    private fun loadAudios(){
        // Each loader replaces the adapter's whole list with the query result and then refreshes
        // the empty view; the three loaders differ only in which MediaUtils query they call.
        MediaUtils.queryAudios(this, object: MediaUtils.OnQueryListener{
            override fun onResult(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyView()
            }
        })
    }


    /**
     * 加载图片
     */
    private fun loadImages(){
        MediaUtils.queryImages(this, object: MediaUtils.OnQueryListener{
            override fun onResult(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyView()
            }
        })
    }


    /**
     * 加载视频
     */
    private fun loadVideos(){
        MediaUtils.queryVideos(this, object: MediaUtils.OnQueryListener{
            override fun onResult(list: ArrayList<MediaModel>) {
                adapter.setList(list)
                updateEmptyView()
            }
        })
    }



    /**
     * 确定操作
     */
    private fun submitSelection(){
        // The checks run in order: nothing selected, then fewer than minCount, then return.
        // Example: minCount 3 with 2 images selected shows "最少3张图片"; videos and audio use "个"
        // instead of "张".
        if (adapter.getSelectedMedia().isEmpty()){
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "请选择"+title)
        }
        else if (adapter.getSelectedMedia().size < minCount){
            val count = if(pickerType == 1) "张" else "个"
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar), "最少${minCount}$count"+title)
        }
        else{
            val intent = Intent()
            // The selection goes back under the same "pickerMedia" key that ResultCallback reads.
            intent.putExtra("pickerMedia", adapter.getSelectedMedia())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    /**
     * 显示权限拒绝提示
     */
    private fun showPermissionDenied(){
        // Fills the empty view with a message and a "去授权" button that opens the settings for the
        // two storage permissions.
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "未授予访问存储权限，无法访问本地"+title+'！', "", "去授权", object: View.OnClickListener{
            override fun onClick(v: View) {
                PermissionRequest.openPermissionSettings(this@PickerMediaActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        })
    }


    //****************************************初始化***************************************/

    override fun initViews() {

        // 关闭
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })


        // 确定按钮
        findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                submitSelection()
            }

        })

        // 类型和标题
        pickerType = intent.getIntExtra("type", pickerType)
        // Same mapping as loading: 1 is images, 2 is videos, anything else is audio.
        title = if (pickerType == 1) "图片" else if (pickerType == 2) "视频" else "音频"
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle(title)
        // 最多和最少选择数量
        maxCount = intent.getIntExtra("max", maxCount)
        // maxCount is handed to the adapter; minCount is checked only in submitSelection.
        minCount = intent.getIntExtra("min", minCount)


        // Starts empty; the real list arrives from a loader after permissions are granted.
        adapter = PickerMediaAdapter(ArrayList(), maxCount)
        findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).layoutManager =
            GridLayoutManager(this, 4)
        // Change animations are turned off on the next line, so rebinding an item, such as on
        // selection, redraws it without a cross-fade.
        findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recyclerPickerMedia).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )


        // 权限请求
        val permission = PermissionRequest.with(this)
        // Read and write external storage are requested together, and the same pair is checked in
        // refresh.
        permission.permission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        permission.request(object : PermissionCallback {
            override fun onGranted(permissions: List<String?>?, allGranted: Boolean) {
                // Media loads only if all requested permissions were granted; a partial grant
                // shows the same denied message as an outright denial.
                if (allGranted) {
                    when (pickerType) {
                        1 -> {
                            loadImages()
                        }
                        2 -> {
                            loadVideos()
                        }
                        else -> {
                            loadAudios()
                        }
                    }
                } else {
                    showPermissionDenied()
                }
            }

            override fun onDenied(permissions: List<String?>?, doNotAskAgain: Boolean) {
                showPermissionDenied()
            }
        })

        showBannerAd(findViewById<FrameLayout>(ViewIds.bannerContainer))
        showAdOrDismiss()
    }


    /**
     * Whenever refresh runs while both storage permissions are held, it shows a loading state and
     * reloads the current type, so a grant made after the first request still leads to a load.
     */
    override fun refresh() {
        super.refresh()
        if (PermissionRequest.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在加载...", null, null, null)
            if (pickerType == 1) loadImages() else if (pickerType == 2) loadVideos() else loadAudios()
        }
    }
}
