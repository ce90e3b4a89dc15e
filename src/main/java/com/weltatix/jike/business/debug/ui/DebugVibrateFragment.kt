/*
 * Debug screen that lets a tester fire each Android haptic feedback constant from its own button
 * and run a vibration of a typed duration. initView wires each button's click stream to a handler.
 * The haptic buttons all go through HapticFeedbackAction.performHaptic, which plays the feedback
 * through the clicked button itself. The vibrate button reads the duration field on each click and
 * passes it to VibrateUtil.
 */
package com.weltatix.jike.business.debug.ui

import android.annotation.SuppressLint
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.VibrateUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R

class DebugVibrateFragment : BaseFragment() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_debug_vibrate, container, false)
    }

    /**
     * Click subscriptions here are not bound to a lifecycle owner, so the lint rule that flags
     * that is suppressed for this method.
     */
    @SuppressLint("AutoDispose")
    override fun initView(view: View) {
        view.findViewById<LinearLayout>(AppResources.ViewIds.layContainer).apply {
            StatusBarUtils.setContentTopMargin(this)
        }
        // Running inside HapticFeedbackAction puts performHaptic in scope; inside each button's
        // run block, this is the button, so the feedback comes from the tapped view.
        HapticFeedbackAction.run {
            // KEYBOARD_TAP
            view.findViewById<Button>(AppResources.ViewIds.btnKeyboardTap).run {
                // map(AnyToUnit) turns each click event into Unit, so the subscriber only reacts
                // to the fact of a click.
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.KEYBOARD_TAP)
                }
            }
            // TEXT_HANDLE_MOVE
            view.findViewById<Button>(AppResources.ViewIds.btnTextHandleMove).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.TEXT_HANDLE_MOVE)
                }
            }
            // CONTEXT_CLICK
            view.findViewById<Button>(AppResources.ViewIds.btnContextClick).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.CONTEXT_CLICK)
                }
            }
            // CLOCK_TICK
            view.findViewById<Button>(AppResources.ViewIds.btnClockTick).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.CLOCK_TICK)
                }
            }
            // VIRTUAL_KEY
            view.findViewById<Button>(AppResources.ViewIds.btnVirtualKey).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.VIRTUAL_KEY)
                }
            }
            // VIRTUAL_KEY_RELEASE
            view.findViewById<Button>(AppResources.ViewIds.btnVirtualKeyRelease).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.VIRTUAL_KEY_RELEASE)
                }
            }
            // LONG_PRESS
            view.findViewById<Button>(AppResources.ViewIds.btnLongPress).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.LONG_PRESS)
                }
            }
            // KEYBOARD_PRESS
            view.findViewById<Button>(AppResources.ViewIds.btnKeyboardPress).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.KEYBOARD_PRESS)
                }
            }
            // KEYBOARD_RELEASE
            view.findViewById<Button>(AppResources.ViewIds.btnKeyboardRelease).run {
                RxView.clicks(this).map(AnyToUnit).subscribe {
                    performHaptic(this, HapticFeedbackConstants.KEYBOARD_RELEASE)
                }
            }
        }
        // The plain vibration test sits outside the haptic block because it calls VibrateUtil with
        // the activity rather than going through a view.
        view.findViewById<Button>(AppResources.ViewIds.btnTestVibrate).run {
            RxView.clicks(this).map(AnyToUnit).subscribe {
                // Reads the duration field at click time, not at setup, so the latest typed value
                // is used. An empty or non-numeric entry is ignored.
                val duration = view.findViewById<EditText>(AppResources.ViewIds.etVibrateDuration).text.toString().toLongOrNull() ?: return@subscribe
                // The parsed number goes to VibrateUtil unchanged: typing 200 passes 200L, and a
                // negative entry such as -5 also parses and is passed on.
                VibrateUtil.vibrate(activity(), duration)
            }
        }
    }

    private object HapticFeedbackAction {

        /**
         * Fires the given constant with both ignore flags, so the view-level and system-wide
         * haptic settings are bypassed, but only when the view itself has haptic feedback enabled;
         * otherwise a toast is shown instead.
         */
        fun performHaptic(view: View, feedbackConstant: Int) {
            if (view.isHapticFeedbackEnabled) {
                view.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            } else {
                Toaster.showText("not support")
            }
        }
    }

    override fun getPageName(): String = "调试震动"

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
