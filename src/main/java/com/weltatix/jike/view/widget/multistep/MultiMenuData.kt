/*
 * One menu level: rows, back-row visibility and row-click callback.
 */
package com.weltatix.jike.view.widget.multistep

data class MultiMenuData(
        val itemList: List<StepItem>,
        val hasBack: Boolean,
        val clickListener: (position: Int) -> Unit,
)
