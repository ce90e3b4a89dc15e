/*
 * Defines the create-post screen as its presenter sees it: accessors for each sub-view, text and
 * tip display, a loading state, lifecycle hooks and a few view properties. The link runs both
 * ways, with setPresenter paired with CreatePostBinder.attachView. Most default members below only
 * forward to one abstract member under another name, so implementations write each behavior once.
 * The typealiases at the end make the alternate type names interchangeable with the real ones.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleOwner

interface PersonalUpdateCreateView {

    fun getPersonalUpdateView(): CreatePersonalUpdateView
    fun getImageView(): ImagePickerView
    fun getTopicView(): PersonalUpdateTopicView
    fun getVideoView(): VideoPickerView
    fun getLinkView(): LinkReferView
    fun getQuestionView(): QuestionView
    fun getAnonymousView(): AnonymousView
    fun getPoiView(): PoiView

    fun setHint(text: String)

    fun showTip(tipStr: String, duration: Int)

    fun handleIntent(intent: Intent)

    fun init()

    fun onResume()

    fun onDestroy()

    fun showLoading(show: Boolean)

    /**
     * Counterpart of CreatePostBinder.attachView.
     */
    fun setPresenter(presenter: CreatePostBinder)

    fun onActivityResult(requestCode: Int, data: Intent)

    fun canLeave(): Boolean

    val barHeight: Int

    val context: Context

    val lifecycleOwner: LifecycleOwner

    val pageName: String

    val addExtraView: View

    // The names the presenter and the activity use for the same members.
    fun createLayoutView(): CreatePersonalUpdateView = getPersonalUpdateView()
    fun imagePickerView(): ImagePickerView = getImageView()
    /**
     * Returns the getTopicView object unchanged, because PersonalUpdateTopicView is an alias of
     * TopicPickerView.
     */
    fun topicPickerView(): TopicPickerView = getTopicView()
    fun videoPickerView(): VideoPickerView = getVideoView()
    fun linkReferView(): LinkReferView = getLinkView()
    fun questionPreviewView(): QuestionPreviewView = getQuestionView()
    /**
     * Returns the same object as getAnonymousView, because AnonymousView is an alias of
     * SendOptionsView.
     */
    fun hidePersonalUpdateCb(): SendOptionsView = getAnonymousView()
    fun poiPickerView(): PoiPickerView = getPoiView()
    fun showTitle(text: String) = setHint(text)
    fun setTipText(text: String, duration: Int) = showTip(text, duration)
    fun onNewIntent(intent: Intent) = handleIntent(intent)
    fun refresh() = init()
    fun attachView(presenter: CreatePostBinder) = setPresenter(presenter)
    /**
     * Reports canLeave, so both names always give the same answer.
     */
    fun isReadyToSend(): Boolean = canLeave()
    /**
     * This is a getter, not a stored value, so barHeight is read again on every access.
     */
    val videoBottomInset: Int get() = barHeight
    fun context(): Context = context
    fun lifecycleOwner(): LifecycleOwner = lifecycleOwner
    fun pageName(): String = pageName
    fun bottomView(): View = addExtraView

    /**
     * The draft is kept when the screen stops (the view's onResume hands it to the presenter).
     */
    fun onStop() = onResume()

    fun onKeyboardShown() {}
}

typealias ICreatePostView = PersonalUpdateCreateView
typealias ICreatePostPresenter = CreatePostBinder
typealias PersonalUpdateTopicView = TopicPickerView
typealias QuestionView = QuestionPreviewView
typealias AnonymousView = SendOptionsView
typealias PoiView = PoiPickerView
typealias SubmitTipPresenter = PageTracker
typealias TipPresenter = GuideTipsPresenter
