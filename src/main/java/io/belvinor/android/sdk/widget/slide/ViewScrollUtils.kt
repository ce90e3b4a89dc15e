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
