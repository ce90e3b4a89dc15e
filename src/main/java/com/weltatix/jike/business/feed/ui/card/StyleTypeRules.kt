/*
 * Turns a StyleType's flags (detail, allowFollow, allowRecommend, allowComment, parentType) into
 * display decisions for cards. Each member is a pure read of one flag or a constant, so changing a
 * style's flag changes every card built with that style.
 */
package com.weltatix.jike.business.feed.ui.card

import com.weltatix.jike.global.StyleType

/*
 * What a card shows for its StyleType, read from the style's flags: feed styles (detail = false)
 * show the relative time in the author line and keep long content collapsed with a link to the
 * detail; detail styles show the time under the content and a divider below the header.
 */

/** The page scope a card was created for, or the style itself. */
fun StyleType.baseStyle(): StyleType = parentType ?: this

/**
 * Unconditional: no flag is consulted, so every style reports true.
 */
fun StyleType.showTime(): Boolean = true

/** The author line carries the time in feed styles; detail styles show it under the content. */
fun StyleType.isTimeVisible(): Boolean = !detail

/**
 * The opposite of isTimeVisible, so for any style exactly one of the two places shows the time.
 */
fun StyleType.showBottomTime(): Boolean = detail

val StyleType.showsTime: Boolean
    get() = detail

fun StyleType.showLocation(): Boolean = true

/** "来自圈子": the circle a post came from is shown where the style allows following it. */
fun StyleType.showTopic(): Boolean = allowFollow

/** The more menu (dislike, report) belongs to recommended content. */
fun StyleType.showMore(): Boolean = allowRecommend

/** The recommendation subtitle of the author line. */
fun StyleType.supportSubtitle(): Boolean = allowRecommend

val StyleType.canShowDetail: Boolean
    get() = !detail

fun StyleType.shouldPinCollapsed(): Boolean = !detail

fun StyleType.shouldCollapseContent(): Boolean = !detail

fun StyleType.showsTopComment(): Boolean = allowComment

/**
 * Example: a detail style gets a 15 dp header margin and a feed style gets 10 dp.
 */
val StyleType.headerMarginDp: Int
    get() = if (detail) 15 else 10

fun StyleType.showsDivider(): Boolean = detail
