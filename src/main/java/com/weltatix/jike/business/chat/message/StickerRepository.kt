package com.weltatix.jike.business.chat.message

import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.chat.Sticker
import com.weltatix.jike.global.DcConfigManager
import io.belvinor.jellow.R

object StickerRepository {

    @JvmStatic
    val stickerNames: MutableList<String> = ArrayList()

    // The stickers of the dynamic config as it is now (a patch may come later), by the key that a
    // sticker message names.
    private val stickerByName: Map<String, Sticker>
        get() = DcConfigManager.getManifest().base.im.stickers.associateBy { it.key }

    @JvmStatic
    val defaultStickers: MutableList<Sticker> = ArrayList()

    @JvmStatic
    val recentStickers: MutableList<Sticker> = ArrayList()

    private val selectedStickers: MutableSet<Sticker> = LinkedHashSet()

    private val smallStickerSize = ResUtil.getDimensionPixelSize(R.dimen.chat_sticker_item_size)
    private val largeStickerSize = ResUtil.getDimensionPixelSize(R.dimen.chat_sticker_item_size_large)


    @JvmStatic
    fun findSticker(name: String?): Sticker? {
        // A null name, or an unknown one, gives null.
        return stickerByName[name]
    }
}
