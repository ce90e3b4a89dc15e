/*
 * A ClientItem entry with icon, text, url and id, plus update and click timestamps and
 * first-install flags that showNew uses to decide whether the entry is marked new.
 */
package com.weltatix.jike.data.server.meta.configs

import androidx.annotation.Keep
import com.weltatix.jike.data.client.ClientItem

@Keep
class MeEntry : ClientItem() {
    var icon: String = ""
    var text: String = ""
    var url: String = ""
    /**
     * JvmField exposes id as a plain field, with no getter or setter.
     */
    @JvmField
    var id: String = ""

    /**
     * 更新的时间
     */
    var markUpdatedAt: Long = 0

    /**
     * 上次点击的时间
     */
    var clickedUpdateAt: Long = 0

    /**
     * 是否是第一次安装
     */
    var isFirstInstall: Boolean = false

    /**
     * 首次安装时的 mark，用于判断是否显示 new
     */
    var markForFirstInstall: Boolean = false

    /**
     * A first install uses markForFirstInstall alone; otherwise markUpdatedAt 200 against
     * clickedUpdateAt 150 gives true, and equal values give false.
     */
    fun showNew(): Boolean {
        if (isFirstInstall) {
            return markForFirstInstall
        }
        return (markUpdatedAt > clickedUpdateAt)
    }
}
