/*
 * Base for the login screens: it listens on the event bus while the activity lives and closes the
 * screen on a user update event that reports no change. It also wires the back icon to normal back
 * handling and opens the keyboard on whatever input field a subclass returns.
 */
package com.weltatix.jike.business.login.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

abstract class BaseLoginActivity : ViewCacheActivity() {

    @BindView(R.id.iv_back)
    protected lateinit var ivBack: View
    @BindView(R.id.tv_subtitle)
    @JvmField
    var tvSubtitle: TextView? = null
    @BindView(R.id.tv_title)
    @JvmField
    var tvTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the bus does not hold the activity after it
        // is destroyed.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Only an event whose changed flag is false closes the screen; a true flag leaves it open.
        if (!event.changed) {
            finish()
        }
    }

    // reachable before logging in (login, guide and web pages)
    override fun requiresLogin() = false

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.adjustContentPadding(this)
    }

    override fun setupContent() {
        super.setupContent()
        // The click stream is tied to the activity lifecycle, so the subscription ends with the
        // activity.
        RxView.clicks(ivBack)
                .map(AnyToUnit)
                .bindLifecycle(this)
                .subscribe { onBackPressed() }
        // Subclasses that keep the default null get no keyboard.
        getInputEditText()?.run {
            KeyboardUtil.showKeyboard(this)
        }
    }

    protected open fun getInputEditText(): EditText? = null

}
