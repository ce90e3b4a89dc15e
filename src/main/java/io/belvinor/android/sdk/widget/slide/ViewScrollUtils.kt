package io.belvinor.android.sdk.widget.slide

import android.view.View

/**
 * An existing tag is never replaced, so the first type set wins.
 */
private fun View.setSlideType(type: String) {
  if (tag == null) {
    tag = type
  }
}

fun View.configSlideChildTypeHeader() {
  setSlideType("HEADER")
}

fun View.configSlideChildTypeBar() {
  setSlideType("BAR")
}

fun View.configSlideChildTypeSlider() {
  setSlideType("SLIDER")
}

private fun View.hasSlideType(type: String): Boolean = tag == type

fun View.isSlideChildTypeHeader(): Boolean = hasSlideType("HEADER")

fun View.isSlideChildTypeBar(): Boolean = hasSlideType("BAR")

fun View.isSlideChildTypeSlider(): Boolean = hasSlideType("SLIDER")

fun View.findChildTypeHeader(): View {
  return findViewWithTag<View>("HEADER")
}

/**
 * The helpers above under the names their callers use: a scroll view is the HEADER child, a
 * nested target the BAR child, a slide target the SLIDER child; setup marks a SLIDER child.
 */
object ViewScrollUtils {
  fun setup(view: View) = view.configSlideChildTypeSlider()

  fun findScrollView(view: View): View = view.findChildTypeHeader()

  fun isScrollTarget(view: View): Boolean = view.isSlideChildTypeHeader()

  fun isNestedTarget(view: View): Boolean = view.isSlideChildTypeBar()

  fun isSlideTarget(view: View): Boolean = view.isSlideChildTypeSlider()
}
