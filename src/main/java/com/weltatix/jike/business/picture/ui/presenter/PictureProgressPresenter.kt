/*
 * Feeds progress values into a fan-shaped progress bar. emitProgress pushes values through an
 * Observable whose emitter is captured when the stream is subscribed in init. Values are sampled
 * every 50 ms on the main thread before reaching the bar, and the subscription is bound to the
 * container's context lifecycle.
 */
package com.weltatix.jike.business.picture.ui.presenter

import android.view.View
import com.weltatix.jike.helper.bindLifecycleWithContext
import com.weltatix.jike.view.widget.FanShapeProgressBar
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class PictureProgressPresenter(
        private val container: View,
        private val progressBar: FanShapeProgressBar
) {

    /**
     * Stays null until the create block runs on subscription. Until then, emitProgress calls are
     * dropped.
     */
    private var emitter: ObservableEmitter<Float>? = null

    init {
        Observable.create<Float> { emitter = it }
                .sample(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext {
                    progressBar.setProgress(it)
                }
                .bindLifecycleWithContext(container.context)
                .subscribe()
    }

    fun setVisible(visible: Boolean) {
        container.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun emitProgress(progress: Long) {
        // Scales by 100, so 45 becomes 0.45f.
        emitter?.onNext(progress / 100f)
    }
}
