/*
 * Declares the question preview attached to a post. It exposes a Context, streams add-question
 * clicks with the activity and close clicks as Any, and takes preview data and visibility. The
 * four defaults at the end only rename these for the presenter.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Context
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface QuestionPreviewView {

    val context: Context
    fun addQuestionObservable(): Observable<RgGenericActivity<*>>
    fun closeClicks(): Observable<Any>

    fun setQuestionData(questionPreviewData: QuestionPreviewData)
    fun setQuestionVisible(show: Boolean)

    // The presenter's names.
    fun clicks(): Observable<RgGenericActivity<*>> = addQuestionObservable()
    fun closeObservable(): Observable<Any> = closeClicks()
    fun setPreview(data: QuestionPreviewData) = setQuestionData(data)
    fun setPreviewVisible(show: Boolean) = setQuestionVisible(show)
}
