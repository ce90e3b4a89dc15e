/*
 * Lays out up to nine reusable picture cells in stacked rows. setPictures stores the list and,
 * when the count changes, maps each index to a row (X), a position within that row (Y) and a style
 * taken from the config's spans. onMeasure sizes every cell and keeps the tallest height per row,
 * and onLayout stacks the rows by those heights and places cells left to right by summing earlier
 * widths. Pictures load only when refreshAll or a click calls bindItem. GIF drawables start or
 * stop as updateGifState feeds visibility, focus and reset events into GifPlayState.
 */
package com.weltatix.jike.view.widget.grid

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.ImageViewTarget
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ListUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.ex.GridPicStyleException
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.glide.ImageUtil
import com.weltatix.jike.view.widget.grid.config.GifPlayState
import com.weltatix.jike.view.widget.grid.config.GridConfig
import com.weltatix.jike.view.widget.grid.config.MixedGridConfig
import com.weltatix.jike.view.widget.grid.config.UniformGridConfig
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import kotlin.math.min

class GridPicLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @androidx.annotation.AttrRes defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Gap in pixels placed between cells in a row and between rows.
     */
    private val spacing = context.dip(1f)
    /**
     * Set in onMeasure as measured width minus horizontal padding; only the evenly divided width
     * branch of measureItems reads it.
     */
    private var contentWidth: Int = 0
    private var listener: OnPicClickListener? = null
    private lateinit var config: GridConfig
    private var showLargePic: Boolean = false
    /**
     * Kept by the attach and detach callbacks; while true, isVisibleInWindow reports false.
     */
    private var detached: Boolean = false
    /**
     * Null selects widths divided from contentWidth; true or false selects the screen-width
     * formulas in measureItems.
     */
    private var fullWidthMode: Boolean? = null

    /**
     * Yields 0 when there are no pictures; setPictures compares it before and after replacing the
     * list to decide whether a single picture needs relayout.
     */
    private val firstImgRatio: Float
        get() = if (localPicData.isEmpty()) 0f else localPicData[0].ratio

    private var localPicData: MutableList<Picture> = mutableListOf()

    /**
     * Each read builds a new ArrayList, so callers cannot change the stored list through it.
     */
    val picData: ArrayList<Picture>
        get() = ArrayList(localPicData)

    /**
     * Screen-space bounds of the first picture-count cells, in the same order as picData.
     */
    val picRects: ArrayList<Rect>
        get() {
            val rects = ArrayList<Rect>()
            val size = localPicData.size
            for (i in 0 until size) {
                val location = IntArray(2)
                val item = itemViews[i]
                item.getLocationOnScreen(location)
                val rect = Rect(location[0], location[1],
                        location[0] + item.width, location[1] + item.height)
                rects.add(rect)
            }
            return rects
        }
    private val itemViews = mutableListOf<GridPicItemView>()
    // 图片在 layout 中的样式, 包括 位置和 图片宽度比例
    private val styles = mutableListOf<Int>()
    /**
     * Per picture index: [row, position within the row], nine slots to match the nine-picture cap.
     */
    private val cellPositions = Array(9, { IntArray(2) })
    /**
     * Tallest measured cell of each of the three rows; cleared at the start of every measure pass.
     */
    private val rowHeights = IntArray(3)
    private val visibleRect = Rect()
    private val gifPlayState = GifPlayState()

    init {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        useAttrs(attrs, io.belvinor.jellow.R.styleable.GridPicLayout) {
            // Style attribute index 0 chooses the span configuration: 0, or an absent value, gives
            // MixedGridConfig and anything else gives UniformGridConfig.
            config = when (getInt(0, 0)) {
                0 -> MixedGridConfig()
                else -> UniformGridConfig()
            }
        }

        // All nine children are created once and never removed; because setPictures caps the list
        // at nine, every picture index has a matching view.
        for (i in 0..8) {
            addItemView()
        }

        if (isInEditMode) {
            val list = mutableListOf<Picture>()
            for (i in 0..4) {
                list.add(Picture("test string for Edit Mode"))
            }
            setPictures(list)
        }
    }

    fun setOnImageClickListener(listener: OnPicClickListener) {
        this.listener = listener
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Both INVISIBLE and GONE cancel each cell's pending Glide request.
        if (visibility != View.VISIBLE) {
            itemViews.forEach {
                RgGlideRequests.clear(it.gridPic)
            }
        }
    }

    fun setPicUrls(list: List<Picture>) {
        setPictures(list)
    }

    fun setPictures(urlsData: List<Picture>, itemLargePic: Boolean = false, isFullWidth: Boolean? = null) {
        // At most nine pictures are used; an empty list returns before any state changes, so the
        // previous pictures stay.
        val picList = urlsData.subList(0, min(urlsData.size, 9))

        if (picList.isEmpty()) return

        val countChanged = picList.size != localPicData.size
        // Positions and styles are rebuilt only on a count change. If getSpansOf(5) gave 2 then 3,
        // indices 0–1 become row 0 positions 0–1 with style 2, and indices 2–4 become row 1
        // positions 0–2 with style 3.
        if (countChanged) {
            styles.clear()
            val size = picList.size
            val spangroup = config.getSpansOf(size)
            for (i in 0 until size) {
                when {
                    i < spangroup[0] -> {
                        cellPositions[i][X] = 0
                        cellPositions[i][Y] = i
                        styles.add(spangroup[0])
                    }
                    i < spangroup[1] + spangroup[0] -> {
                        cellPositions[i][X] = 1
                        cellPositions[i][Y] = i - spangroup[0]
                        styles.add(spangroup[1])
                    }
                    else -> {
                        cellPositions[i][X] = 2
                        cellPositions[i][Y] = i - spangroup[0] - spangroup[1]
                        styles.add(spangroup[2])
                    }
                }
            }
        }
        val originRatio = firstImgRatio
        // The stored list and the cropper offsets on each view are updated only when the contents
        // differ.
        if (!ListUtil.contentEquals(localPicData, picList)) {
            localPicData.replace(picList)
            for (i in 0 until localPicData.size) {
                itemViews[i].gridPic.translate(localPicData[i].cropperPosX, localPicData[i].cropperPosY)
            }
        }
        val largePicChanged = showLargePic != itemLargePic
        showLargePic = itemLargePic
        this.fullWidthMode = isFullWidth
        val firstRatioChanged = largePicChanged || originRatio != firstImgRatio
        // Relayout happens on a count change, on a ratio or large-picture change for a single
        // picture, or on a large-picture change for two pictures; any other update keeps the
        // current cell bounds.
        if (countChanged || localPicData.size == 1 && firstRatioChanged) {
            resetItemLayouts()
            requestLayout()
        } else if (localPicData.size == 2 && largePicChanged) {
            resetItemLayouts()
            requestLayout()
        }
        // Every corner is cleared first so items past the new count don't keep corners from an
        // earlier layout. spanTable (the corner flags) is indexed by count minus one, which is at least 0 after the
        // empty check.
        itemViews.forEach { it.setRadiusConfig(0) }
        config.spanTable[localPicData.size - 1].forEachIndexed { i, config ->
            itemViews[i].setRadiusConfig(config)
        }
    }

    /**
     * Zeroes the bounds of the cells in use and forces their layout, so the next pass sizes them
     * again even when the measure specs are unchanged.
     */
    private fun resetItemLayouts() {
        val size = localPicData.size
        if (size == 0) {
            return
        }
        for (index in 0 until size) {
            val item = itemViews[index]
            GridPicLayoutHelper.resetItem(item)
        }
    }

    private fun addItemView() {
        val gridItem = GridPicItemView(context)
        itemViews.add(gridItem)

        if (!isInEditMode) {
            // The index is fixed when the cell is created and matches its child position. A click
            // rebinds the cell when ImageUtil.isNotLoading allows it, then notifies the listener.
            val index = itemViews.indexOf(gridItem)
            GridPicLayoutHelper.bindClickActions(gridItem, { item ->
                if (ImageUtil.isNotLoading(item)) {
                    bindItem(index)
                }
                listener?.onPicClick(item, index)
            }, { placeholder ->
                listener?.onPlaceholderClick(placeholder, index)
            })
        }

        addView(gridItem)
    }

    /**
     * setPictures does not load images; this binds every cell in use and hides the rest,
     * cancelling their requests.
     */
    fun refreshAll() {
        val size = localPicData.size
        for (i in 0 until size) {
            bindItem(i)
        }
        for (i in size until 9) {
            val item = itemViews[i]
            item.visibility = View.GONE
            RgGlideRequests.clear(item.gridPic)
        }
    }

    private fun bindItem(index: Int) {
        val item = itemViews[index]
        val urls = localPicData[index]
        // The style is written onto the shared Picture object itself.
        urls.style = -1

        val size = styles.size
        // styles is rebuilt only when the count changes, so an index past its end falls back to
        // style 1 and the mismatch is logged.
        if (index < size) {
            urls.style = styles[index]
        } else {
            urls.style = 1
            // 出现可见的越界问题,需要用log了解一下
            Logger.enableNextLog().logThrowable(GridPicStyleException(String.format("pic url %s", urls.picUrl)))
        }


        // Only the first cell, and only while Wi-Fi is available, passes the flag that lets a GIF
        // load fully in bindPicture.
        bindPicture(item, urls, ServiceHub.networkService.isWifiAvailable && index == 0)


        item.visibility = View.VISIBLE
    }

    private fun layoutItems() {
        val size = localPicData.size
        if (size == 0) {
            return
        }
        var i = 0
        while (i < size) {
            // X picks the row, which fixes the top; Y picks the position in the row, which fixes
            // the left.
            val x = cellPositions[i][X]
            val y = cellPositions[i][Y]
            val top = getRowTop(x)
            val left = getColumnLeft(y, i)
            val right = left + itemViews[i].measuredWidth
            val bottom = top + itemViews[i].measuredHeight
            itemViews[i].layout(left, top, right, bottom)
            i++
        }
    }

    private fun measureItems() {
        val size = localPicData.size
        if (size == 0) {
            return
        }

        // Each ratios entry is [W, H]: W is how many cells share contentWidth, and H scales the
        // cell height from its width.
        val ratios = config.getRatiosOf(size)
        rowHeights.fill(0)
        var i = 0
        while (i < size) { //每个item有个规定的大小设置
            val w = ratios[i][W]
            val h = ratios[i][H]
            val measureW: Int
            val measureH: Int
            val fullWidth = fullWidthMode
            // A single picture ignores fullWidthMode and contentWidth and is sized from the screen
            // width minus 80dp by GridImageSizer.
            if (i == 0 && size == 1) {
                // 单张图, 设置自适应的宽度和高度
                val firstSize = intArrayOf(picData[i].width, picData[i].height)
                val fitSize = GridImageSizer.fitSize(firstSize, DisplayUtil.screenWidth - context.dip(80))
                measureW = fitSize[0]
                measureH = fitSize[1]
            } else if (fullWidth != null) {
                if (fullWidth) {
                    var baseWidth: Int
                    // In full-width mode, two or four pictures each take half of (screen width
                    // minus 175dp); other counts take a third of 13/15 of the screen width minus
                    // 88dp, which the non-full mode uses for every count.
                    if (size == 2 || size == 4) {
                        baseWidth = (DisplayUtil.screenWidth - context.dip(175)) / 2
                        measureW = baseWidth
                        measureH = (measureW * h).toInt()
                    } else {
                        baseWidth = DisplayUtil.screenWidth * 13 / 15 - context.dip(88)
                        measureW = baseWidth / 3
                        measureH = (measureW * h).toInt()
                    }
                } else {
                    // 不是全宽, 是中等的宽度
                    var baseWidth: Int
                    baseWidth = DisplayUtil.screenWidth * 13 / 15 - context.dip(88)
                    measureW = baseWidth / 3
                    measureH = (measureW * h).toInt()
                }
            } else { //平均宽度
                // W cells share the width after W−1 gaps: contentWidth 900, spacing 3 and W 3 give
                // (900−6)/3 = 298.
                measureW = ((contentWidth - spacing * Math.max(0f, w - 1)) / w).toInt()
                measureH = (measureW * h).toInt()
            }
            // A row is as tall as its tallest cell; shorter cells keep their own height and align
            // at the row top.
            if (measureH > rowHeights[cellPositions[i][X]]) {
                rowHeights[cellPositions[i][X]] = measureH
            }
            itemViews[i].measure(MeasureSpec.makeMeasureSpec(measureW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measureH, MeasureSpec.EXACTLY))
            i++
        }
    }

    /**
     * Row 0 is counted for every row after it, while rows 1 and 2 add height and gap only when
     * non-empty. With heights 300 and 200, an empty third row and spacing 3, getRowTop(3) returns
     * 506.
     */
    private fun getRowTop(x: Int): Int {
        var top = 0
        if (x >= 1) {
            top += (spacing + rowHeights[0])
        }
        if (x >= 2) {
            if (rowHeights[1] > 0)
                top += rowHeights[1] + spacing
        }
        if (x == 3) {
            if (rowHeights[2] > 0) {
                top += rowHeights[2] + spacing
            }
        }
        return top
    }

    /**
     * Sums the widths and gaps of the y cells before this one, which are the preceding indices
     * because each row's indices are consecutive; their measured widths must already be set.
     */
    private fun getColumnLeft(y: Int, index: Int): Int {
        var left = 0
        var itemIndex = index
        var i = y - 1
        while (i >= 0) {
            itemIndex--

            left += spacing + itemViews[itemIndex].measuredWidth
            i--
        }
        return left
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutItems()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // contentWidth must be set before measureItems reads it; the height value subtracts the
        // trailing gap that getRowTop(3) adds after the last row.
        contentWidth = measuredWidth - paddingLeft - paddingRight
        measureItems()
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getRowTop(3) - spacing, MeasureSpec.EXACTLY))
    }

    /**
     * Event 0 with a Rect updates on-screen visibility, event 2 with a Boolean updates focus, and
     * event 3 resets the state; any other event only refreshes the shown flag before the play
     * decision.
     */
    fun updateGifState(event: Int, eventData: Any?) {
        gifPlayState.shown = isShown
        if (event == 0 && eventData is Rect) {
            gifPlayState.visibleToUser = isVisibleInWindow(eventData)
        } else if (event == 2 && eventData is Boolean) {
            gifPlayState.focusInParent = eventData
        } else if (event == 3) {
            gifPlayState.reset()
        }
        gifPlayState.playGifOrNot { play ->
            itemViews.forEach {
                (it.getTag(R.id.gif_drawable) as? Animatable)?.let {
                    if (play)
                        it.start()
                    else
                        it.stop()
                }
            }
        }
    }

    private fun isVisibleInWindow(frame: Rect): Boolean {
        // Requires being attached, a non-zero height, some part visible on screen, and a vertical
        // overlap with the frame.
        return !detached && height > 0 && getGlobalVisibleRect(visibleRect) && intersectRect(frame, visibleRect)
    }

    /**
     * Only the vertical extent is compared, and visibleRect is clipped to the frame in place:
     * visible 0–800 against frame 100–600 becomes 100–600 and returns true.
     */
    private fun intersectRect(frame: Rect, visibleRect: Rect): Boolean {
        return if (visibleRect.top < frame.bottom && frame.top < visibleRect.bottom) {
            if (visibleRect.top < frame.top)
                visibleRect.top = frame.top
            if (visibleRect.bottom > frame.bottom)
                visibleRect.bottom = frame.bottom
            true
        } else false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        detached = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detached = true
    }

    interface OnPicClickListener {
        fun onPicClick(v: View, position: Int)
        fun onPlaceholderClick(v: View, position: Int)
    }

    /**
     * 封装对gridPicLayout的一些helper方法
     */
    companion object GridPicLayoutHelper {

        /**
         * Zero bounds together with forceLayout make the cell and its image go through measure and
         * layout again.
         */
        fun resetItem(view: GridPicItemView) {
            view.layout(0, 0, 0, 0)
            view.gridPic.layout(0, 0, 0, 0)
            view.forceLayout()
            view.gridPic.forceLayout()
        }

        fun bindPicture(grid: GridPicItemView, pictureUrls: Picture, shouldWatchStatus: Boolean) {
            // In placeholder mode the save-data image is shown and the method returns before any
            // Glide request starts.
            val isShowPlaceholder = pictureUrls.shouldShowPlaceholder(UserManager.getInstance().preferences.saveDataUsageMode)

            grid.setPlaceholderVisible(isShowPlaceholder)
            grid.gridPic.visibility =  if (isShowPlaceholder) View.GONE else View.VISIBLE
            if (isShowPlaceholder) {
                grid.setPlaceholderRes(R.drawable.placeholder_save_data_image)
                return
            } else {
                pictureUrls.ignorePlaceholder = true
            }

            // A GIF or long picture shows a type hint icon, the GIF icon taking priority.
            val showHintIcon = pictureUrls.isGif || pictureUrls.isLong
            grid.setHintVisible(showHintIcon)
            if (showHintIcon) {
                grid.setHintRes(if (pictureUrls.isGif) R.drawable.ic_messages_pictype_gif else R.drawable.ic_messages_pictype_long_pic)
            }

            val request = RgGlideRequests.with(grid)
                    .load(pictureUrls.picUrlByStyle)
                    .dontAnimateTyped()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(ImageUtil.getMatrixTransformation(pictureUrls.cropperPosX, pictureUrls.cropperPosY))

            // Here the full GIF loads with the static-frame request as its thumbnail, into a
            // target that records the drawable for updateGifState; every other case loads only the
            // static frame.
            if (pictureUrls.isGif && (shouldWatchStatus || pictureUrls.isLargePicShown)) {
                // 快速网络下直接播放 gif
                RgGlideRequests.with(grid)
                        .load(pictureUrls.picUrl)
                        .thumbnail(request)
                        .placeholder(R.color.image_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(GridPicTarget(grid, grid.gridPic))
            } else {
                // 不播放 GIF, 加载静态帧
                request
                        .placeholder(R.color.image_placeholder)
                        .into(grid.gridPic as ImageView)
            }
        }

        /**
         * 设置图片点击事件
         *
         * @param gridItemView      view
         * @param picClickAction    点击普通图片区域触发的事件
         * @param placeholderClickBlock    点击占位图触发的事件
         */
        fun bindClickActions(gridItemView: GridPicItemView,
                             picClickAction: (v: View) -> Unit,
                             placeholderClickBlock: (v: View) -> Unit) {
            gridItemView.setGridPicClickAction(picClickAction)
            gridItemView.setPlaceholderClickAction(placeholderClickBlock)
        }

        /**
         * setResource hides the hint and tags the cell with the drawable; onLoadCleared removes
         * the tag so a cleared load is no longer started or stopped.
         */
        internal class GridPicTarget(private val grid: GridPicItemView, iv: ImageView) : ImageViewTarget<Drawable>(iv) {
            override fun onLoadCleared(placeholder: Drawable?) {
                super.onLoadCleared(placeholder)
                grid.setTag(R.id.gif_drawable, null)
            }

            override fun setResource(o: Drawable?) {
                grid.setHintVisible(false)
                grid.gridPic.setImageDrawable(o)
                grid.setTag(R.id.gif_drawable, o)
            }
        }

        /**
         * X and Y index the cellPositions entries; W and H index the entries returned by
         * getRatiosOf.
         */
        private const val X = 0
        private const val Y = 1
        private const val W = 0
        private const val H = 1
    }
}
