/*
 * A follow button that serves as FollowPresenter's view. The presenter pushes the label and state
 * in through setButtonText, and taps flow out through getLoginEvents. The isFollowed flag joins
 * the two. While it is set, taps run followedAction locally and are not emitted. While it is
 * clear, taps reach the presenter. Each state change also swaps the styling: plain gray text with
 * no feedback, or a blue rounded fill with scale feedback.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.view.ViewCompat
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.presenter.FollowPresenter
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable

class InvolvedUserFollowView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyle: Int = 0)
    : DaTextView(context, attrs, defStyle), FollowPresenter.FollowView {

    var followedAction: (() -> Unit)? = null

    private var isFollowed = false

    init {
        gravity = Gravity.CENTER
    }

    override fun getLoginEvents(): Observable<Any> {
        // The filter has a side effect. In the followed state it runs followedAction and drops the
        // click.
        return RxView.clicks(this).filter {
            if (isFollowed) {
                followedAction?.invoke()
            }
            !isFollowed
        }
    }

    override fun setButtonText(text: String?, isFollowed: Boolean?) {
        // Calls whose text matches the current label are skipped, even if the follow state
        // differs. Calls with a null state are skipped too. That early return is what keeps the
        // `!!` below from throwing.
        if (TextUtils.equals(text, this.text) or (isFollowed == null)) {
            return
        }

        this.isFollowed = isFollowed!!

        // The followed branch removes the background and detaches touch feedback. The other branch
        // puts both back, so each branch fully replaces the other's styling.
        if (isFollowed) {
            setTextColor(context.color(R.color.jike_text_light_gray))
            ViewCompat.setBackground(this, null)
            TouchFeedback.detachTouchFeedback(this)
        } else {
            setTextColor(context.color(R.color.white))
            ViewDecorator.newCornerFill(R.color.jike_blue).setRadiusRes(Int.MAX_VALUE).bind(this)
            TouchFeedback.attachTouchFeedback(this, ScaleTouchFeedback())
        }
        setText(text)
    }

    /**
     * Gives the page name for tracking. It uses the activity's currentPageName only when the
     * context's activity is an RgGenericActivity. Any other activity, or a null name, yields "".
     */
    override fun getDefaultPageName(): String {
        val activity = ContextUtils.getActivity(context)
        return if (activity !is RgGenericActivity<*>) {
            ""
        } else {
            activity.currentPageName?:""
        }
    }

}
