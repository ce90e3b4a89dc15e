/*
 * Maps a StyleType's timeStyle to one of two DateTime formatting calls.
 */
package com.weltatix.jike.global

import com.weltatix.jike.core.json.DateTime

/**
 * 动态的格式化规则
 */
fun DateTime.ugcTimeStr(styleType: StyleType): String = when (styleType.timeStyle) {
    TimeStyle.SPECIFIC -> formatSmart()
    // PRETTY and RELATIVE both use formatTime().
    TimeStyle.PRETTY -> formatTime()
    TimeStyle.RELATIVE -> formatTime()
}
