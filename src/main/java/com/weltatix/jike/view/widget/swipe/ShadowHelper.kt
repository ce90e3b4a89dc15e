/*
 * Gives both views the same card look: a white fill with 8-unit corners, then a shadow with a
 * matching corner radius and elevation 3, both built and bound through ViewDecorator.
 */
package com.weltatix.jike.view.widget.swipe

import android.view.View
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

object ShadowHelper {
    fun applyCardShadow(layRoot: View, layTitle: View) {
        for (view in listOf(layRoot, layTitle)) {
            ViewDecorator.newCornerFill(R.color.jike_background_white)
                    .setRadius(8f)
                    .bind(view)
            ViewDecorator.newShadow()
                    .setCornerRadius(8f)
                    .setElevation(3f)
                    .bind(view)
        }
    }
}
