/*
 * Builds a PopupTip for a context, using the PopupTipStyle style unless another style resource is
 * given.
 */
package com.weltatix.jike.widget.view.popuptip

import android.content.Context
import io.belvinor.jellow.R

object PopupTipFactory {

    fun create(context: Context, styleAttr: Int = R.style.PopupTipStyle): PopupTip {
        return PopupTip(context, styleAttr)
    }

}
