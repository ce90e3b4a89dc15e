package com.weltatix.jike.core.util

/**
 * Device orientations reported by OrientationListener; INVALID means not yet known.
 */
internal enum class Orientation {
  INVALID,
  PORTRAIT,
  LANDSCAPE_LEFT,
  LANDSCAPE_RIGHT,
  PORTRAIT_INVERSE;

  val isLandscape: Boolean
    get() = this == LANDSCAPE_LEFT || this == LANDSCAPE_RIGHT
}
