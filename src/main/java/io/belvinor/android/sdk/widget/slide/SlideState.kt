/*
 * Names the three modes SCROLL, SLIDE and REFRESH, with no behaviour of their own.
 */
package io.belvinor.android.sdk.widget.slide

enum class SlideState {
  SCROLL,
  SLIDE,
  REFRESH
}
