/*
 * Intent configurator that does nothing, leaving any intent it gets unchanged.
 */
package com.weltatix.jike.global

import android.content.Intent

object EmptyIntentConfigThree : (Intent) -> Unit {
    override fun invoke(it: Intent) {
    }
}
