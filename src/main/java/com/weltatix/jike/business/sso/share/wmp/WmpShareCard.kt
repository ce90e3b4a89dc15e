/*
 * Builds an off-screen card view and turns it into a screenshot for sharing. The constructor
 * inflates the layout into a detached container. buildShareContent returns a cold Observable that,
 * once subscribed, binds data into the views, starts every async loader from getBlocks and waits
 * for each to report back, then captures the container. Subclasses supply the layout, the bound
 * data, the loaders and the title.
 */
package com.weltatix.jike.business.sso.share.wmp

import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import butterknife.ButterKnife
import com.weltatix.jike.business.debug.ui.DebugSettings
import com.weltatix.jike.business.sso.ShareConfigHolder
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ability.WmpProvider
import com.weltatix.jike.helper.ImageUtil
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function

abstract class WmpShareCard(@LayoutRes layoutRes: Int) {
    private val padding = ServiceHub.application.dip(12f)

    protected val container: RelativeLayout = RelativeLayout(ServiceHub.application)

    init {
        val view = ViewUtils.inflate(layoutRes, container)
        container.addView(view)
        // hasPadding runs from the superclass constructor, before subclass properties are
        // initialized, so overrides must not read subclass state.
        if (hasPadding()) {
            container.setPadding(padding, padding, padding, padding)
            container.setBackgroundColor(container.context.color(R.color.yellow_ar30))
            ViewDecorator.newCornerFill(R.color.very_light_gray_fa).applyTo(view)
        }
    }

    protected fun bindViews() {
        // Binding must come first so the @BindView fields exist when onBind fills them, and the
        // screenshot preparation then sees the filled views.
        ButterKnife.bind(this, container)
        onBind()
        prepareScreenshot()
    }

    protected open fun onBind() {}

    protected fun prepareScreenshot() {
        AbsHelper.fakeLayout(container)
    }

    protected abstract fun getShareTitle(): String

    protected abstract fun getShareable(): WmpProvider?

    protected open fun hasPadding(): Boolean = false

    /**
     * Each block starts async work and must call the callback it receives when done, even on
     * failure; if it never does, the screenshot is never taken.
     */
    protected open fun getBlocks(): List<(() -> Unit) -> Unit> = listOf()

    /**
     * 返回空表示无法获取到分享所需要的信息
     */
    fun buildShareContent(): Observable<ShareContent>? {
        // A debug override wins and skips the enabled check; otherwise the card's provider is used
        // only when sharing is enabled, and in both cases a null or empty wmpId rejects it.
        val shareable = (DebugSettings.clientAbility ?: getShareable()?.takeIf { ShareConfigHolder.isEnabled() })
                ?.takeIf { !it.wmpId().isNullOrEmpty() }
        if (shareable == null) {
            return null
        }
        // Nothing runs here yet: the capture starts only when the chain reaches it after all
        // blocks finish.
        val imageObservable = Single.create(ScreenshotSubscriber(shareable, this)).toObservable()
        return Single.create<Any> {
            bindViews()
            it.onSuccess(Any())
        }.toObservable().flatMap(ShareChainMapper(imageObservable, this))
    }

    private class ScreenshotSubscriber(private val shareable: WmpProvider,
                                       private val card: WmpShareCard) : SingleOnSubscribe<ShareContent> {
        override fun subscribe(emitter: SingleEmitter<ShareContent>) {
            ServiceHub.getHandlerService().post {
                var success = false
                AbsHelper.captureScreenshot(card.container)?.let {
                    success = true
                    emitter.onSuccess(ShareContent(it, card.getShareTitle(), shareable))
                }
                // captureScreenshot may return null, which reaches the subscriber as an error.
                if (!success) {
                    emitter.onError(Exception("Create screenshot fail!"))
                }
            }
        }
    }

    private class ShareChainMapper(private val observable: Observable<ShareContent>,
                                   private val card: WmpShareCard)
        : Function<Any, Observable<ShareContent>> {
        override fun apply(signal: Any): Observable<ShareContent> {
            ImageUtil.disableChildTransitions(card.container)
            val blocks = card.getBlocks()
            if (blocks.isEmpty()) {
                return observable
            }
            return Observable.fromIterable(blocks)
                    .flatMap { card.toEmitterObservable(it) }
                    .buffer(blocks.size)
                    .flatMap { observable }
        }
    }

    private fun toEmitterObservable(block: ((callback: () -> Unit) -> Unit)): Observable<Any> {
        return Single.create(EmitterSubscriber(block)).toObservable()
    }

    private class EmitterSubscriber(private val block: ((callback: () -> Unit) -> Unit)) : SingleOnSubscribe<Any> {
        override fun subscribe(emitter: SingleEmitter<Any>) {
            block { emitter.onSuccess(Any()) }
        }
    }
}
