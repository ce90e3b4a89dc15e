/*
 * Horizontal list recommendation whose cardSize string selects its size. Only the exact strings
 * SMALL or BIG match, so any other value makes both isBig and isSmall false.
 */
package com.weltatix.jike.data.server.meta.recommend

import androidx.annotation.Keep
import com.weltatix.jike.data.server.meta.type.TypeNeo

@Keep
open class HorizontalRecommend : ListRecommend<TypeNeo>() {
    var functionalCardIncluded: Boolean = false

    var cardSize: String = SMALL

    val isBig: Boolean
        get() = cardSize == BIG

    val isSmall: Boolean
        get() = cardSize == SMALL

    /**
     * Reports a bottom divider only when cardSize is SMALL, which is the default.
     */
    override fun hasBottomDivider(): Boolean {
        return isSmall
    }

    companion object {
        const val SMALL = "SMALL"
        const val BIG = "BIG"
    }
}
