package com.weltatix.jike.widget.transform

import android.content.Context
import android.graphics.Color
import io.belvinor.android.sdk.attr.dip

/**
 * The cover of an audio item drawn like a record: the picture cropped to a circle inside a dark
 * ring.
 */
class AudioCoverTransformation(context: Context) : CircleCropTransform(context, context.dip(4), Color.BLACK)
