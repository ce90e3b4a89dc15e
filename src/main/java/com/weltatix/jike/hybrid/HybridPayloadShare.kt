/*
 * Holds the data for a share: a top-level title, text, image, link, mode and button list, plus
 * optional per-target overrides for QZone, QQ, WeChat timeline, WeChat, chat and Weibo. @Keep
 * stops the shrinker from removing or renaming these classes and fields.
 */
package com.weltatix.jike.hybrid

import androidx.annotation.Keep

@Keep
class HybridPayloadShare {
    var title = ""
    var desc = ""
    var imageUrl = ""
    var linkUrl = ""
    var mode = "link"
    var buttons = mutableListOf<String>()
    var qZone: HybridShareCommon? = null
    var qq: HybridShareCommon? = null
    var wechatTimeline: HybridShareWechat? = null
    var wechat: HybridShareWechat? = null
    var chat: HybridShareCommon? = null
    var weibo: HybridShareWeibo? = null

    @Keep
    open class HybridShareCommon {
        var title = ""
        var desc = ""
        var imageUrl = ""
        var linkUrl = ""
        var mode = "link"
    }

    @Keep
    class HybridShareWechat : HybridShareCommon() {
        var wmpId: String? = null
        var wmpPath: String? = null

        /**
         * True only when both wmpId and wmpPath are non-null.
         */
        val isWmp: Boolean
            get() = wmpId != null && wmpPath != null
    }

    @Keep
    class HybridShareWeibo {
        var text = ""
        var imageUrl = ""
    }
}
