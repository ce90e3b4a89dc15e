/*
 * Shows a string-and-number tip with an optional topic, plus two state flags.
 */
package com.weltatix.jike.business.personalupdate.create.ui

interface UpdateTipView {

    fun showTip(tip: Pair<String, Int>, topic: String?)
    fun setState(firstPost: Boolean, isPresetTip: Boolean)
}
