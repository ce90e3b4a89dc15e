/*
 * Opens MainActivity on a long press, using the container's context rather than the pressed
 * view's. Returning true consumes the press, so no ordinary click follows.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.global.Navigator

class HomeLongClickListener(private val container: ViewGroup) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        Navigator.openActivity(container.context, MainActivity::class.java)
        return true
    }
}
