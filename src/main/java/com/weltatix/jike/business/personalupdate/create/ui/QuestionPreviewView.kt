package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Context
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface QuestionPreviewView {

    val context: Context
    val activityEvents: Observable<RgGenericActivity<*>>
    val clicks: Observable<Any?>

    /**
     * Takes a nullable question; clicks emits untyped values that may be null.
     */
    fun setQuestion(question: QuestionPreviewData?)
    fun setLoading(loading: Boolean)
}
