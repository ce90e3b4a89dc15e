/*
 * Cycles one single-line text through a list of strings with slide and fade animations, changing
 * every three seconds while it runs. Setting res refreshes the list contents and shows the first
 * entry at once. startSwitching then runs a main-thread timer that passes nextText to setText
 * until stopSwitching disposes it. Text size and color are pushed to existing child views and also
 * read by makeView for views created later.
 */
package com.weltatix.jike.business.feed.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.core.view.children
import com.weltatix.jike.core.click.view.DaTextView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TextSwitchView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextSwitcher(context, attrs), ViewSwitcher.ViewFactory {
    var textSize: Float = 11f
        set(value) {
            field = value
            children.map { it as TextView }
                    .forEach { it.textSize = value }
        }

    var textColor: Int = context.color(R.color.meadow_green)
        set(value) {
            field = value
            children.map { it as TextView }
                    .forEach { it.setTextColor(value) }
        }

    var index = -1
    var res: MutableList<String> = mutableListOf()
        set(value) {
            field.replace(value)

            // When the list is empty after the update, the text on screen stays as it was.
            val text = field.firstOrNull() ?: return
            setCurrentText(text)
        }

    private var timerDisposable: Disposable? = null

    init {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.textswitch_translation_fade_in)
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.textswitch_translation_fade_out)
        setFactory(this)
    }

    override fun makeView(): View {
        return DaTextView(context).apply {
            ellipsize = TextUtils.TruncateAt.END
            setSingleLine()
            textSize = this@TextSwitchView.textSize
            setTextColor(textColor)
        }
    }

    fun startSwitching() {
        // Does nothing while a timer is still running, or when there are fewer than two strings to
        // alternate between.
        if (timerDisposable?.isDisposed == false || res.isEmpty() || res.size == 1) return
        // The initial delay is zero, so the first tick fires at once. With index still at -1, that
        // tick animates res[0] in again.
        timerDisposable = Observable.interval(0, 3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnNext {
                    setText(nextText())
                }.subscribe()
    }

    fun stopSwitching() {
        timerDisposable?.dispose()
    }

    private fun nextText(): String {
        if (res.isEmpty()) return ""
        index++
        if (index > res.size - 1) {
            index = 0
        }
        return res[index]
    }
}
