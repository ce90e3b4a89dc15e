/*
 * Hosts a three-column grid of picked images backed by a SendingPicture whose limit comes from an
 * XML attribute or the user's permission. Adding, replacing, clearing and removing go through that
 * model first; dispatchListChange then compares its list with a saved snapshot and, only on a
 * difference, tells onChangeListener and lets the adapter refresh. Taps open a picture viewer or
 * remove an image, drags reorder images, and key-ready callbacks are forwarded only while
 * attached.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import io.belvinor.jellow.R
import com.weltatix.jike.business.personalupdate.domain.SendingPicture
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.view.widget.SpaceItemDecoration
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.collection.contentEquals
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.updateAllScale

class ImagePickerRvLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : NightFrameLayout(context, attrs, defStyle) {

    companion object {
        // 有权限的用户最多 9 张，否则最多 3 张
        fun maxImageCount(): Int {
            return if (UserManager.getInstance().canPostNinePictures()) 9 else 3
        }
    }

    //key 准备好后的回调
    var onKeyReadyListener: ((Map<String, String>) -> Unit)? = null

    //图片列表变动回调
    var onChangeListener: ((List<String>) -> Unit)? = null

    /**
     * Snapshot of the list last passed to onChangeListener; dispatchListChange compares against it
     * so that updates with no change are dropped.
     */
    private val lastImageList: MutableList<String> = mutableListOf()
    private val adapter: ImagePickAdapter
    private val recyclerView: RecyclerView
    lateinit var sendingPicture: SendingPicture
        private set

    init {
        clipChildren = false

        var maxCount = maxImageCount()
        var showAddButton = false
        this.useAttrs(attrs, R.styleable.ImagePickerRvLayout) {
            // 索引 1：最大张数；索引 0：是否显示添加按钮
            maxCount = getInt(1, maxImageCount())
            // Created here so that its limit matches the attribute-derived maxCount; the adapter
            // below is built from its list, so this has to run first.
            sendingPicture = SendingPicture(maxCount)
            showAddButton = getBoolean(0, false)
        }
        adapter = ImagePickAdapter(images = sendingPicture.imageList(), maxCount = maxCount, showAddButton = showAddButton).apply {
            onItemClick = { index ->
                removeImageAt(index)
            }
            // Opens the viewer at the tapped index with every image URL and the screen rects of
            // the tiles currently laid out; pictures cannot be selected there.
            onImageClick = { v, index ->
                val payload = PicturePayload(index, getPictureUrlList(), getPictureRectList())
                payload.withView(v)
                payload.checkable = false//不允许选择
                Navigator.openPicture(v.context, payload)
            }
        }

        recyclerView = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@ImagePickerRvLayout.adapter
        }
        setupDragAndDrop()
        setupItemDecoration()
        addView(recyclerView)
        // lastImageList is still empty at this point, so the first draw is requested directly
        // rather than through dispatchListChange.
        adapter.notifyDataSetChanged()
    }

    private fun setupDragAndDrop() {
        // Dragging is allowed in all four directions; the zero swipe flags turn swiping off.
        val callback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        ) {

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // The add button cannot be dragged
                if (viewHolder is AddImageHolder) return 0
                return super.getMovementFlags(recyclerView, viewHolder)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // moveImage itself ignores drops onto the add tile.
                adapter.moveImage(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            // don't care
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Enlarges the dragged tile to 110% and fades it to 90% opacity.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.apply {
                        updateAllScale(1.1f)
                        alpha = 0.9f
                    }
                }
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
                // Undoes the drag styling from onSelectedChanged, animating back over 200 ms once
                // the drag ends.
                viewHolder.itemView.animate()
                    .alpha(1f).scaleX(1f).scaleY(1f)
                    .setDuration(200)
                    .start()
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
    }

    private fun setupItemDecoration() {
        val offset = context.dip(3) // space offset
        recyclerView.addItemDecoration(SpaceItemDecoration(offset))
    }

    /**
     * 增加图片
     */
    fun addImages(newImageList: List<String>) {
        // The grid is refreshed and revealed only when the model returns true.
        if (sendingPicture.addIfAbsent(newImageList)) {
            refreshAndShow()
        }
    }

    /**
     * 设置图片
     */
    fun setImages(imageList: List<String>) {
        if (sendingPicture.replace(imageList)) {
            refreshAndShow()
        }
    }

    fun clearImages() {
        // Unlike adding and setting, clearing never changes visibility, and an already empty list
        // is not reported again.
        sendingPicture.clear()
        updateAdapter()
    }

    /**
     * 设置添加按钮的点击动作
     */
    fun setOnAddClick(action: () -> Unit) {
        adapter.onAddClick = action
    }

    private fun refreshAndShow() {
        updateAdapter()
        if (!isShown) {
            visibility = View.VISIBLE
            visibility = View.VISIBLE
        }
    }

    /**
     * 点击移除图片条目
     */
    private fun removeImageAt(index: Int) {
        // Both must hold, the model removal and a detected difference from the snapshot; only then
        // is the single row removal animated instead of a full redraw.
        if (sendingPicture.remove(index) && dispatchListChange()) {
            adapter.notifyImageRemoved(index)
        }
    }

    private fun updateAdapter() {
        if (dispatchListChange()) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns whether the model's list differs from lastImageList, overwriting the snapshot and
     * notifying the listener on a difference. Example: two calls with no change in between return
     * true and then false, so updateAdapter skips the second redraw.
     */
    private fun dispatchListChange(): Boolean {
        val newImageList = sendingPicture.imageList()
        if (!lastImageList.contentEquals(newImageList)) {
            lastImageList.replace(newImageList)
            onChangeListener?.invoke(newImageList)
            return true
        }
        return false
    }

    private fun getPictureUrlList(): List<Picture> {
        return sendingPicture.imageList().map { Picture(it) }.toMutableList()
    }

    /**
     * Only laid-out positions have views; missing ones are skipped, so this list can be shorter
     * than the image count. Each rect holds a tile's bounds in screen coordinates.
     */
    private fun getPictureRectList(): List<Rect> {
        val rectList = mutableListOf<Rect>()
        val loc = IntArray(2)
        repeat(sendingPicture.size()) { index ->
            val view = recyclerView.layoutManager?.findViewByPosition(index) ?: return@repeat
            view.getLocationOnScreen(loc)
            val left = loc[0]
            val top = loc[1]
            val right = loc[0] + view.width
            val bottom = loc[1] + view.height
            rectList.add(Rect(left, top, right, bottom))
        }
        return rectList
    }

    fun getImageList() = sendingPicture.imageList()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Set on attach and replaced with null on detach, so the model calls into this view only
        // while it is in a window.
        sendingPicture.setOnKeyReadyListener { onKeyReadyListener?.invoke(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sendingPicture.setOnKeyReadyListener(null)
    }

    // The names the create-post view uses.
    @JvmName("applyOnKeyReadyListener")
    fun setOnKeyReadyListener(listener: (Map<String, String>) -> Unit) {
        onKeyReadyListener = listener
    }

    /**
     * Renamed on the JVM because the onChangeListener property's setter already has the signature
     * setOnChangeListener(Function1); the same holds for setOnKeyReadyListener above.
     */
    @JvmName("applyOnChangeListener")
    fun setOnChangeListener(listener: (List<String>) -> Unit) {
        onChangeListener = listener
    }

    /**
     * The JVM getter is renamed because getImageList() above already has that signature.
     */
    @get:JvmName("imageListValue")
    val imageList: List<String>
        get() = getImageList()
}
