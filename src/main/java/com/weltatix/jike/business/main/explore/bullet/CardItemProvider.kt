/*
 * Describes a card content source: its item count, pixel offset and margin, and how to create and
 * bind its view. The view type defaults to 6 and the margin to 5dp.
 */
package com.weltatix.jike.business.main.explore.bullet

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dip

interface CardItemProvider<T> {
    val viewType: Int
        get() = 6
    val count: Int
    val offset: Int
    val margin: Int
        get() = ServiceHub.application.dip(5)

    fun createView(viewGroup: ViewGroup): View
    fun bindView(view: View)

}
