/*
 * The time-display choices StyleType.timeStyle holds and ugcTimeStr switches on.
 */
package com.weltatix.jike.global

enum class TimeStyle {
    SPECIFIC, PRETTY, RELATIVE
}
