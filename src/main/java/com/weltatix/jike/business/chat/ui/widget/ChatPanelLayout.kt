/*
 * Builds the panel from its layout and routes its three inputs to optional callbacks: a sticker
 * chosen in StickerLayout, an emoji tapped in the grid and a tap on the delete key. The callbacks
 * are read when the tap happens, so they can be set after construction. A tap made before any
 * callback is set does nothing. Stickers come from StickerRepository.defaultStickers and the
 * grid's entries from the fixed EMOJIS list.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.chat.message.StickerRepository
import com.weltatix.jike.data.server.meta.chat.Sticker
import io.belvinor.jellow.R

/**
 * The panel under the input bar: the stickers, the emoji grid and a delete key.
 */
class ChatPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var onSendEmoji: ((String) -> Unit)? = null
    private var onSendSticker: ((Sticker) -> Unit)? = null
    private var onDelete: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.chat_layout_panel, this)
        findViewById<StickerLayout>(R.id.laySticker).apply {
            setStickers(StickerRepository.defaultStickers)
            onStickerSelect = { onSendSticker?.invoke(it) }
        }
        findViewById<RecyclerView>(R.id.rvEmoji).apply {
            // Eight columns, so the 24 entries of EMOJIS fill three rows.
            layoutManager = GridLayoutManager(context, 8)
            adapter = EmojiAdapter(EMOJIS) { onSendEmoji?.invoke(it) }
        }
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener { onDelete?.invoke() }
    }

    fun setOnSendEmoji(action: (String) -> Unit) {
        onSendEmoji = action
    }

    fun setOnSendSticker(action: (Sticker) -> Unit) {
        onSendSticker = action
    }

    fun setOnDelete(action: () -> Unit) {
        onDelete = action
    }

    companion object {
        /**
         * The grid shows these strings in this order, and a tap hands the chosen string to the
         * emoji callback.
         */
        private val EMOJIS = listOf(
                "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D",
                "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34", "\uD83E\uDD14", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA",
                "\u2764\uFE0F", "\uD83D\uDC94", "\uD83C\uDF89", "\uD83D\uDD25", "\uD83C\uDF39", "\uD83C\uDF7A", "\u2615", "\uD83D\uDC36")
    }
}
