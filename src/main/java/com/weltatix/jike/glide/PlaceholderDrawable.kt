package com.weltatix.jike.glide

import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * Draws nothing; it only reserves its bounds until the real image arrives.
 */
class PlaceholderDrawable : ColorDrawable(Color.TRANSPARENT)
