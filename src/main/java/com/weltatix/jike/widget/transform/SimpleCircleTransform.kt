/*
 * A circle crop with zero border width, so no ring is drawn.
 */
package com.weltatix.jike.widget.transform

import android.content.Context

class SimpleCircleTransform(context: Context) : CircleCropTransform(context, 0)
