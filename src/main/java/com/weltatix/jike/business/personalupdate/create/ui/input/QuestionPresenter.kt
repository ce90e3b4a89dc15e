/*
 * Manages a question attached to the post. The user can remove it after a confirm dialog, open the
 * question editor with the post's text and topic, or get the preview updated from what the editor
 * returns. Every path ends in dataSubject. observeChanges keeps the last data, drops values whose
 * content, title, pics and topic all match it, and sets the preview's visibility.
 * QuestionPreviewData.Const.NONE means no question and maps to a null output.
 */
package com.weltatix.jike.business.personalupdate.create.ui.input

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.weltatix.jike.business.personalupdate.create.ui.Converter
import com.weltatix.jike.business.personalupdate.create.ui.QuestionPreviewView
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.business.question.ui.CreateQuestionActivity
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import io.belvinor.android.sdk.collection.contentEquals
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class QuestionPresenter(private val questionPreview: QuestionPreviewView
                        , private val lifecycleOwner: LifecycleOwner
                        , private val checker: () -> Boolean
                        , private val textFunc: () -> String?
                        , private val topicFunc: () -> Topic?) : Converter<QuestionPreviewData, QuestionPreviewData?> {
    private val dataSubject = PublishSubject.create<QuestionPreviewData>()
    /**
     * This field is updated only inside observeChanges, so selectedData and the output stay null
     * until that stream has a subscriber.
     */
    private var data = QuestionPreviewData.Const.NONE

    private val selectedData get() = if (data == QuestionPreviewData.Const.NONE) null else data

    override val output get() = selectedData

    init {
        // Each close tap opens a confirm dialog. Whatever the dialog's callback emits is turned
        // into NONE on the stream below, which removes the question.
        questionPreview.closeObservable()
                .flatMap { Observable.create<Any> { emitter -> DialogUtil.showConfirmDialog(questionPreview.context, "确认移除问题？", "确认移除") { emitter.onNext(it) } } }
                .bindLifecycle(lifecycleOwner)
                .subscribe {
                    dataSubject.onNext(QuestionPreviewData.Const.NONE)
                }

        questionPreview.clicks()
                .bindLifecycle(lifecycleOwner)
                .subscribe {
                    // The character class matches newlines, spaces and '|' characters, so the text
                    // "a b\nc" is sent to the editor as "abc".
                    val text = textFunc()?.replace("[\\n| ]".toRegex(), "")
                    IntentResultHelper(it).requestResult(Intent(it, CreateQuestionActivity::class.java)
                            .putExtra("content", text)
                            .putExtra("questionPreviewData", selectedData)
                            .putExtra("topic", topicFunc()))
                            .bindLifecycle(lifecycleOwner)
                            .subscribe { bundle ->
                                val newData = bundle.getParcelable<QuestionPreviewData>("questionPreviewData")
                                newData?.apply { setInput(this) }
                            }
                }
    }

    override fun setInput(t: QuestionPreviewData) {
        // The preview content is filled only for a real question that the checker accepts.
        // Visibility on the next line depends only on whether t is NONE, whatever the checker
        // returns.
        if (t != QuestionPreviewData.Const.NONE && checker()) {
            questionPreview.setPreview(t)
        }
        questionPreview.setPreviewVisible(t != QuestionPreviewData.Const.NONE)
        dataSubject.onNext(t)
    }

    fun observeChanges(): Observable<QuestionPreviewData> {
        return dataSubject
                .filter {
                    // The check compares these four fields instead of using equals, so a new
                    // instance with the same content, title, pics and topic counts as no change
                    // and is dropped.
                    val changed = data.content != it.content || data.title != it.title || !data.pics.contentEquals(it.pics) || data.topic != it.topic
                    data = it
                    return@filter changed
                }
                .doOnNext {
                    questionPreview.setPreviewVisible(it != QuestionPreviewData.Const.NONE)
                }
    }

    // The create-post presenter's name for observeChanges.
    fun changes(): Observable<QuestionPreviewData> = observeChanges()
}
