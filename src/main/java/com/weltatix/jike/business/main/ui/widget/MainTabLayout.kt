/*
 * Builds the main screen's bottom tab bar, which has three tabs and reports taps to one listener
 * by index: 0 for activity, 1 for post and 2 for personal. Only the activity and personal tabs
 * keep a selected state, and their click handlers keep that state exclusive; the post tab only
 * reports its index. The bar registers on the event bus during setup and unregisters when the
 * hosting lifecycle owner is destroyed. Bus events either animate the post tab or switch back to
 * the activity tab when a personal update starts sending.
 */
package com.weltatix.jike.business.main.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.business.feed.ui.NearbyFeedFragment
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.personalupdate.create.SendState
import com.weltatix.jike.business.personalupdate.domain.PersonalUpdateState
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.view.widget.GradientMaskDrawable
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.layout_main_tab.view.*
import org.greenrobot.eventbus.Subscribe

/**
 * 主页底栏
 */
class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NightConstraintLayout(context, attrs, defStyle), LifecycleObserver {
    /**
     * Null until it is set; clicks before then still change the selection but notify no one.
     */
    private var tabSelectedListener: ((Int) -> Unit)? = null


    init {
        inflate(context, R.layout.layout_main_tab, this)
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)
        setupTabs()
    }

    private fun setupTabs() {
        // Layout preview skips all of the wiring, including the bus registration.
        if (isInEditMode) {
            return
        }
        EventBusHelper.register(this)
        background = GradientMaskDrawable()

        tabActivity.attachTouchFeedback(ScaleTouchFeedback())
        tabPost.attachTouchFeedback(ScaleTouchFeedback())
        tabPersonal.attachTouchFeedback(ScaleTouchFeedback())

        tabActivity.clicks()
                .subscribe {
                    tabPersonal.isSelected = false
                    tabActivity.isSelected = true
                    tabSelectedListener?.invoke(0)
                }
        tabActivity.longClicks().subscribe { Navigator.openFragment(context, NearbyFeedFragment::class.java) }
        tabPost.clicks()
                .subscribe {
                    tabSelectedListener?.invoke(1)
                }
        tabPersonal.clicks()
                .subscribe {
                    tabActivity.isSelected = false
                    tabPersonal.isSelected = true
                    tabSelectedListener?.invoke(2)
                }
        tabPersonal.longClicks().subscribe { Navigator.openNewSetting(context) }
        // The activity tab starts selected, which matches index 0, but the listener is not
        // notified.
        tabActivity.isSelected = true
    }


    fun setOnTabSelectedListener(onTabSelectedListener: (Int) -> Unit) {
        tabSelectedListener = onTabSelectedListener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(e: UpdateResponse) {
        tabPost.playAnimation()
    }

    @Subscribe
    fun onEvent(state: PersonalUpdateState) {
        // Reacts only when sending starts and MainActivity sits directly under the top activity.
        // performClick goes through the click handler above, so the selection flips and the
        // listener gets 0; a tab that is already selected is left alone.
        if (state.state == SendState.START && ActivityTracker.instance.secondTopActivity is MainActivity) {
            if (!tabActivity.isSelected) {
                tabActivity.performClick()
            }
        }
    }
}
