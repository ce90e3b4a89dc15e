/*
 * Keeps the post's text box and a stream of its text in step. Text typed in the view and text
 * pushed through setInput both go into textSubject, and observeChanges passes on only values that
 * differ from the last one it saw. The output reads the view directly rather than the cached text.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.CreatePersonalUpdateView
import com.weltatix.jike.helper.bindLifecycle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ContentPresenter(private val createLayout: CreatePersonalUpdateView, lifecycleOwner: LifecycleOwner) : Converter<String, String> {
    private val textSubject = PublishSubject.create<String>()
    private var text = ""

    private val layoutText get() = createLayout.getContent()

    override val output get() = layoutText

    override fun setInput(t: String) {
        textSubject.onNext(t)
        createLayout.setContent(t)
    }

    init {
        createLayout.contentChanges()
                .bindLifecycle(lifecycleOwner)
                .subscribe { textSubject.onNext(it) }
    }

    fun observeChanges(): Observable<String> {
        return textSubject.filter {
            // The cached text starts empty, so if the first value emitted is also empty it is
            // dropped as unchanged.
            val changed = this.text != it
            this.text = it
            return@filter changed
        }
    }

    // The create-post presenter's name for observeChanges.
    fun changes(): Observable<String> = observeChanges()
}
