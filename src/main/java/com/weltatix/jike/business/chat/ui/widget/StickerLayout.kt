/*
 * Shows stickers in a four-column grid sized from the screen width, and turns taps and long
 * presses on a cell into a selection callback or a popup preview. setStickers builds the adapter
 * and a new LongPressTouchHandler whose callbacks index into the given list, replacing any earlier
 * handler. getExpectedHeight measures the grid so a parent can size itself before showing it.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Sticker
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.view.popuptip.PopupTip
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_layout_sticker.view.*

class StickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr) {

    // One popup is reused for every preview, and previewImage below is the image view inside it.
    private val popupTip: PopupTip = PopupTipFactory.create(context, R.style.Chat_Popup_Sticker)

    companion object

    private var stickerTouchHandler: LongPressTouchHandler? = null
    private val previewImage: ImageView
    private val iconMargin = context.dip(27f)
    private val minItemWidth = context.dip(60f)

    private var itemSize = 0
    var onStickerSelect: ((Sticker) -> Unit)? = null

    var showScrollBar = true
        set(value) {
            field = value
            recyclerView.isVerticalScrollBarEnabled = value
        }

    init {
        val popupContent = ViewUtils.inflate(context, R.layout.chat_layout_sticker_popup)
        popupTip.setContentView(popupContent)
        previewImage = popupContent.findViewById(R.id.iv_sticker)

        View.inflate(context, R.layout.chat_layout_sticker, this)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        // This must run before setStickers, because the adapter is created with itemSize.
        updateItemSize()
    }

    fun getExpectedHeight(): Int {
        // The width is fixed to the screen and the height is capped by it, so the result is the
        // content height, up to one screen.
        measure(MeasureSpec.makeMeasureSpec(DisplayUtil.screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DisplayUtil.screenHeight, MeasureSpec.AT_MOST))
        val height = measuredHeight
        Logger.tag("StickerLayout").log("height: $height")
        return height
    }

    // Four columns; the leftover width is split into horizontal padding
    private fun updateItemSize() {
        // For example, with a 360px screen, iconMargin 27 and minItemWidth 60: (360 − 135) / 4 =
        // 56, which is raised to 60.
        itemSize = Math.max((DisplayUtil.screenWidth - iconMargin * 5) / 4, minItemWidth)
        // Continuing the example: (360 − 240) / 5 / 2 = 12px of padding on each side; the sum uses
        // the screen width, not this view's width.
        val h = (DisplayUtil.screenWidth - itemSize * 4) / 5 / 2
        setPadding(h, paddingTop, h, paddingBottom)
    }


    fun setStickers(stickers: List<Sticker>) {
        // The previous listener has its pending messages cancelled, then is detached, so touches never
        // reach two listeners.
        stickerTouchHandler?.run {
            cancelPending()
            recyclerView.removeOnItemTouchListener(this)
        }
        stickerTouchHandler = LongPressTouchHandler(
                context,
                onTap = { onStickerSelect?.invoke(stickers[it]) },
                onPressStart = {
                    RgGlideRequests.with(this).load(stickers[it].dynamicUrl).into(previewImage)
                    recyclerView.layoutManager?.findViewByPosition(it)?.let {
                        // This is skipped when no cell at that position is currently laid out.
                        popupTip.anchorTo(it)
                    }
                },
                onPressEnd = {
                    popupTip.dismiss()
                })

        recyclerView.adapter = StickerAdapter(stickers, itemSize)
        recyclerView.addOnItemTouchListener(stickerTouchHandler!!)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the listener's pending messages when the layout leaves the window.
        stickerTouchHandler?.cancelPending()
    }
}
