/*
 * Runs a login entry screen: once the view exists, the logo is offset, animated, moved back and
 * shrunk, and only then are the input, tip, background and entry button faded in. Taps on the
 * entry button and long presses on the background arrive as Rx click streams tied to the
 * fragment's lifecycle. Each handler keeps the root view and the fragment, reads its input when
 * the event fires, asks AccountApi whether login is allowed, and on success opens
 * LoginWithCodeActivity with that input.
 */
package com.weltatix.jike.business.login.newui

import android.animation.Animator
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.core.domain.SuccessResponse
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.ViewAnimUtils.fadeIn
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_invite_code.view.*

class InviteCodeFragment : BaseFragment() {

    override fun getLayoutRes(): Int =
        R.layout.fragment_invite_code

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here rather than in initView because requireActivity() throws unless the fragment
        // is attached to an activity.
        StatusBarUtils.setTransparentNavigationBar(requireActivity())
    }

    override fun initView(view: View) {
        ViewDecorator.newCornerFill(R.color.jike_blue).bind(view.ivEntry)
        ViewDecorator.newCornerFill(R.color.white).bind(view.etInput)
        view.ivEntry.attachTouchFeedback(ScaleTouchFeedback())

        // bindLifecycle ties the subscription to the fragment, so taps after it is torn down do
        // not reach a handler that holds its view.
        view.ivEntry.clicks()
                .bindLifecycle(this)
                .subscribe(PhoneSubmitClickHandler(view, this))

        view.ivBackground.longClicks()
                .bindLifecycle(this)
                .subscribe(ClipboardClickHandler(view, this))

        playLogoAnimation()
    }

    /**
     * Offsets tvApp from its laid-out position and plays its animation;
     * AnimationEndListener moves it back once the animation ends.
     */
    private fun playLogoAnimation() {
        val root = rootView
        // Worked example at density 3 on a 1080 px wide screen: 540 minus half of dip(212), which
        // is 318, gives 222; secondDeltaX is then 222 minus dip(20), which is 60, so 162.
        val appContainerWidth = DisplayUtil.screenWidth / 2f
        val logoWidth = root.context.dip(212)
        val deltaX = appContainerWidth - logoWidth / 2
        val testDeltaX = root.context.dip(20)
        val secondDeltaX = deltaX - testDeltaX

        // With the same density, dip(84) is 252, so deltaY is 126 and secondDeltaY is 126 plus 60,
        // which is 186.
        val logoHeight = root.context.dip(84)
        val deltaY = logoHeight / 2f
        val testDeltaY = root.context.dip(20)
        val secondDeltaY = deltaY + testDeltaY

        // The offsets are set before playAnimation so the first frame already starts away from the
        // laid-out position.
        root.tvApp.translationX = secondDeltaX.toFloat()
        root.tvApp.translationY = secondDeltaY.toFloat()
        root.tvApp.addAnimatorListener(AnimationEndListener(root))
        root.tvApp.playAnimation()
    }

    private class AnimationEndListener(private val v: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Over 800 ms the logo returns to offset zero while its scale falls from 1 to 0.5; at
            // the halfway fraction it is 1 - 0.5 * 0.5 = 0.75.
            v.tvApp.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .setDuration(800)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .setUpdateListener { v.tvApp.scale = 1 - 0.5f * it.animatedFraction }
                    .withEndAction {
                        // These fade-ins run only once the move-back ends, so the controls appear
                        // after the logo has settled.
                        fadeIn(v.ivBackground)
                        fadeIn(v.etInput)
                        fadeIn(v.tvTip)
                        fadeIn(v.ivEntry)
                    }
                    .start()
        }
    }

    // Continues to code login for the entered phone, or opens the invite form in a browser on failure.
    private class PhoneSubmitClickHandler(private val v: View, private val f: InviteCodeFragment) : Consumer<Unit> {
        override fun accept(t: Unit) {
            // An empty phone number sends no request and gives no feedback.
            if (v.etInput.phone().isEmpty()) {
                return
            }
            val code = v.etInput.countryCode()
            val phone = v.etInput.phone()
            // Any error from this call, including a network failure, takes the error branch and
            // opens the browser instead of the login screen.
            AccountApi.isAllowLoginByPhone(code, phone)
                    .bindLifecycle(f)
                    .subscribe({
                        Navigator.startIntent(f.requireActivity(), Intent(f.requireActivity(), LoginWithCodeActivity::class.java).apply {
                            putExtra("phone", phone)
                            putExtra("countryCode", code)
                        })
                    }, {
                        // The form address is fixed and opened with ACTION_VIEW, so whichever app
                        // handles that link shows it.
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://h5.invite.example/invite/#/form/survey-form/survey"))
                        f.startActivity(i)
                    })
        }
    }

    // Long press on the background tries to log in with a username taken from the clipboard.
    private class ClipboardClickHandler(private val v: View, private val f: InviteCodeFragment) : Consumer<Unit> {
        override fun accept(t: Unit) {
            onClipboardClick()
        }

        private fun onClipboardClick() {
            val clipboardManager = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Checks both that a clip exists and that it has at least one item, so getItemAt(0)
            // below is not called on an empty clip.
            val hasClip = clipboardManager.run { hasPrimaryClip() && (primaryClip?.itemCount ?: 0) > 0 }
            if (!hasClip) {
                return
            }
            // Only the first item is used; if it has no text, the handler returns without a
            // request.
            val username = clipboardManager.primaryClip?.getItemAt(0)?.text?.toString() ?: return
            AccountApi.isAllowLoginByUsername(username)
                    .bindLifecycle(f)
                    .subscribe(ClipboardLoginHandler(username, this), Consumer<Throwable> { })
        }

        private class ClipboardLoginHandler(private val username: String, private val f: ClipboardClickHandler) : Consumer<SuccessResponse> {
            override fun accept(t: SuccessResponse) {
                onUsernameAllowed()
            }

            private fun onUsernameAllowed() {
                // f.f reaches the fragment through the outer handler. Only the username extra is
                // sent, with no phone or country code.
                Navigator.startIntent(f.f.requireActivity(), Intent(f.f.requireActivity(), LoginWithCodeActivity::class.java).apply {
                    putExtra("username", username)
                })
            }
        }
    }
}
