package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Context
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.reactivex.Observable

interface QuestionPreviewView {

    val context: Context
    fun clicks(): Observable<RgGenericActivity<*>>
    fun closeObservable(): Observable<Any>

    fun setPreview(data: QuestionPreviewData)
    fun setPreviewVisible(show: Boolean)
}
