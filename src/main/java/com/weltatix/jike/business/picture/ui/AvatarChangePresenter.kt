/*
 * Turns a view into a tappable avatar-change button. Init makes the view visible, draws a white
 * stroke with a translucent fill and rounded corners on it, and opens the camera pick screen on
 * each click. The host passes its activity results to onActivityResult, which hands them to an
 * inner ImageResultHandler. That handler calls the subclass's requestUpload with a key and sends
 * failures to onUploadError.
 */
package com.weltatix.jike.business.picture.ui

import android.content.Intent
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.presenter.ImageResultHandler
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R
import io.reactivex.Observable

abstract class AvatarChangePresenter(private val avatarChangeView: View, private val cacheKey: String? = null) {
    private val context = avatarChangeView.context
    /**
     * The handler gets the activity behind the view's context and the optional cacheKey. Its two
     * hooks only delegate to the abstract methods, so subclasses decide how the upload runs and
     * how errors are shown.
     */
    private val presenter = object : ImageResultHandler(activity = ContextUtils.getActivity(context), key = cacheKey) {
        override fun createEmptySource(key: String): Observable<Any> = this@AvatarChangePresenter.requestUpload(key)

        override fun onError(e: Throwable) {
            onUploadError(e)
        }

    }

    protected abstract fun requestUpload(key: String): Observable<Any>

    protected abstract fun onUploadError(e: Throwable)

    init {
        avatarChangeView.visibility = View.VISIBLE
        ViewDecorator.newStroke(R.color.white).setStrokeWidth(1f).setFillColorRes(R.color.black_ar50).setCornerRadius(8f).bind(avatarChangeView)
        // Clicking the view opens the picture picker; the subscription is made once in init.
        RxView.clicks(avatarChangeView).doOnNext {
            Navigator.openCameraPick(ContextUtils.getActivity(context))
        }
                .subscribe()
    }

    /**
     * The host activity has to forward its results here, unchanged, for a picked image to reach
     * the handler.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    fun hide() {
        avatarChangeView.visibility = View.GONE
    }
}
