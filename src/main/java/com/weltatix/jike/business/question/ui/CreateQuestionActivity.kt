/*
 * Lets the user write a question title, then optionally a longer detail with pictures, and hands
 * the result back to the caller as a QuestionPreviewData. setupContent wires the click handlers,
 * the suggestion list, the title length limiter and the text watchers, then restores any draft
 * passed in the intent and focuses the title. The title watcher keeps a question mark at the end,
 * collapses newlines and repeated spaces, and enables the detail entry only once the title has at
 * least 4 characters besides that mark. Tapping next first checks for a duplicate title. It then
 * returns at once if a topic is known, or opens a topic search whose result arrives in
 * onActivityResult and finishes the page.
 */
package com.weltatix.jike.business.question.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.business.personalupdate.create.ui.widget.imagepick.ImagePickerRvLayout
import com.weltatix.jike.business.personalupdate.domain.QuestionPreviewData
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.view.widget.input.InputTextLimiter
import com.weltatix.jike.widget.view.popuptip.PopupTip
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import java.util.Locale

class CreateQuestionActivity : ViewCacheActivity() {

    @BindView(R.id.lay_container)
    lateinit var layContainer: View
    @BindView(R.id.et_question_title)
    lateinit var etQuestionTitle: EditText
    @BindView(R.id.tv_next)
    lateinit var tvNext: TextView
    @BindView(R.id.layQuestionDetail)
    lateinit var layQuestionDetail: ViewGroup
    @BindView(R.id.et_question_detail)
    lateinit var etQuestionDetail: EditText
    @BindView(R.id.layImagePicker)
    lateinit var layImagePicker: ImagePickerRvLayout
    @BindView(R.id.tv_cancel)
    lateinit var tvCancel: TextView
    @BindView(R.id.tvTitle)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_question_detail_entry)
    lateinit var tvQuestionDetailEntry: TextView
    @BindView(R.id.lay_question_detail_entry)
    lateinit var layQuestionDetailEntry: View
    @BindView(R.id.ivFaq)
    lateinit var ivFaq: ImageView
    @BindView(R.id.lay_suggestion_question)
    lateinit var laySuggestionQuestion: ViewGroup

    @BindView(R.id.question_divide_line)
    lateinit var questionDivideLine: View

    @BindView(R.id.tvNumberHint)
    lateinit var tvRemainCount: TextView
    @BindView(R.id.anchorView)
    lateinit var anchorView: View

    /**
     * Comes from the "topic" intent extra or from the search result; when set, tapping next
     * returns without asking for a topic.
     */
    private var topic: Topic? = null
    /**
     * A draft from the caller; when present, restoreDraft reopens the page in detail mode with its
     * title, text and pictures.
     */
    private var previewData: QuestionPreviewData? = null
    /**
     * Only ever set to true, by the detail entry click or restoreDraft; it keeps suggestions
     * hidden and sends container taps to the detail field.
     */
    private var detailMode = false

    /**
     * Text offered in the paste tip; the tip is built only when this is non-empty.
     */
    private var content: String? = null

    private lateinit var suggestQuestionPresenter: SuggestQuestionView
    private lateinit var inputQuestionTitle: InputTextLimiter

    private var popupTip: PopupTip? = null

    /**
     * Reads the extras before delegating to super; any of the three may be null when the extra is
     * absent.
     */
    override fun checkIntent(intent: Intent): Boolean {
        previewData = intent.getParcelableExtra<QuestionPreviewData>(EXT_QUESTION_PREVIEW_DATA)
        topic = intent.getParcelableExtra("topic")
        content = intent.getStringExtra(EXT_CONTENT)
        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()
        bindClickListeners()

        // Suggestions are shown only outside detail mode, so results that arrive after switching
        // to detail stay hidden.
        suggestQuestionPresenter = object : SuggestQuestionView(laySuggestionQuestion) {
            override fun onDataChanged() {
                laySuggestionQuestion.visibility = if (!detailMode) View.VISIBLE else View.GONE
            }
        }

        inputQuestionTitle = InputTextLimiter()
                .setLimit(30)
                .setShowThreshold(10)
                .setExtraCount(1)
                .setFormats("已超过 %d 个字", "还可以输入 %d 个字")
        // The limiter is tied to the title field, the next button and the remaining-count label,
        // and later answers isWithinLimit for the next button state.
        inputQuestionTitle.bind(etQuestionTitle, tvNext, tvRemainCount)

        RxTextView.afterTextChangeEvents(etQuestionTitle)
                .bindLifecycle(context)
                .subscribe {
                    dismissPopupTip()

                    val editable = it.editable()
                    editable ?: return@subscribe
                    val hasText = !TextUtils.isEmpty(editable)
                    ivFaq.setVisibleOrGone { !hasText }
                    tvNext.setVisibleOrGone { hasText }
                    appendQuestionMark()
                    // A length of 1 here means only the question mark is left, for example after
                    // deleting "a" from "a？"; the field is cleared so no orphan mark remains.
                    if (editable.length == 1) {
                        etQuestionTitle.setText("")
                        return@subscribe
                    }
                    // the trailing question mark does not count towards the minimum length
                    val canAddDetail = editable.length - 1 >= 4 && !detailMode
                    if (canAddDetail) {
                        suggestQuestionPresenter.setQuery(editable.toString())
                        questionDivideLine.visibility = View.VISIBLE
                    } else {
                        laySuggestionQuestion.visibility = View.GONE
                    }
                    tvQuestionDetailEntry.setEnabled(canAddDetail)
                    tvQuestionDetailEntry.setTextColor(context.color(if (canAddDetail) R.color.jike_blue else R.color.jike_text_light_gray))
                    updateNextButton(inputQuestionTitle.isWithinLimit(etQuestionTitle))
                    collapseNewlines(editable)
                    collapseDoubleSpaces(editable)

                    // Runs last so the caret lands before the mark after all edits above.
                    adjustCursor()
                }

        RxTextView.afterTextChangeEvents(etQuestionDetail)
                .bindLifecycle(context)
                .subscribe {
                    val editable = it.editable()
                    editable ?: return@subscribe
                    // The toast appears on every change while the detail is over 2000 characters,
                    // and the next button stays disabled until it is back within the limit.
                    val withinLimit = editable.length <= 2000
                    if (!withinLimit) {
                        Toaster.showText(String.format(Locale.CHINA, "你输入的字数已经超过%d字限制，请修改后发送", 2000))
                    }
                    updateNextButton(inputQuestionTitle.isWithinLimit(etQuestionTitle) && withinLimit)
                }

        RxView.clicks(etQuestionTitle)
                .bindLifecycle(context)
                .subscribe { adjustCursor() }

        RxView.clicks(ivFaq)
                .bindLifecycle(context)
                .subscribe {
                    Navigator.openUrlAsync(context, DcConfigManager.getManifest().base.pageUrls.askFaq)
                }

        // Both bottom margins follow the keyboard height so the detail entry bar and the detail
        // area stay above the keyboard, and reset to 0 when it hides.
        KeyboardObserver(this).addKeyboardToggleListener { showing, keyboardHeight ->
            layQuestionDetailEntry.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = if (showing) keyboardHeight else 0
            }
            layQuestionDetail.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = if (!showing) 0 else keyboardHeight
            }
            if (showing && TextUtils.isEmpty(etQuestionTitle.text)) {
                // A tip left from an earlier showing is replaced, not stacked.
                dismissPopupTip()
                showInputTextTip()
            }
        }

        restoreDraft()

        KeyboardUtil.showKeyboard(etQuestionTitle)

        adjustCursor()
    }

    /**
     * Each call builds a new tip anchored to anchorView; clicking it pastes content into the
     * title, puts the caret at its end and dismisses the tip.
     */
    private fun showInputTextTip() {
        if (!TextUtils.isEmpty(content)) {
            popupTip = PopupTipFactory.create(context)
                    .setContent(String.format("点击粘贴刚刚输入的文字：\n%s", content))
                    .setClickListener {
                        etQuestionTitle.setText(content)
                        etQuestionTitle.setSelection(content!!.length)
                        popupTip?.dismiss()
                    }
                    .anchorTo(anchorView)
        }
    }

    private fun dismissPopupTip() {
        popupTip?.dismiss()
    }

    /**
     * Shows the paste tip when the keyboard opens over an empty title.
     */
    override fun onKeyboardToggled(showing: Boolean, keyboardHeight: Int) {
        if (showing && TextUtils.isEmpty(etQuestionTitle.text)) {
            showInputTextTip()
        }
    }

    private fun bindClickListeners() {
        RxView.clicks(tvQuestionDetailEntry)
                .bindLifecycle(context)
                .subscribe {
                    // Switches to detail mode: the title bar text changes, the detail area
                    // appears, and both the entry and the suggestions are hidden.
                    detailMode = true
                    tvTitle.text = ResUtil.getString(R.string.qa_question_detail)
                    questionDivideLine.visibility = View.VISIBLE
                    layQuestionDetail.visibility = View.VISIBLE
                    tvQuestionDetailEntry.visibility = View.GONE
                    laySuggestionQuestion.visibility = View.GONE
                    KeyboardUtil.showKeyboard(etQuestionDetail)
                    ServiceHub.statService.trackEventOnly("add_question_description")

                }

        RxView.clicks(tvNext)
                .bindLifecycle(context)
                .subscribe {
                    val content = etQuestionTitle.text.toString()
                    // Subtracts the trailing mark, matching the 4-character minimum used for the
                    // detail entry.
                    if (content.length - 1 < 4) {
                        Toaster.showText("问题字数太少了吧")
                        return@subscribe
                    }
                    // Disabled while the duplicate check is pending to block repeated taps; the
                    // callback re-enables it whatever the answer.
                    tvNext.isEnabled = false
                    suggestQuestionPresenter.checkTitleExists(content) { exists ->
                        tvNext.isEnabled = true
                        if (exists) {
                            Toaster.showText("已有重复问题噢")
                            return@checkTitleExists
                        }
                        if (topic != null) {
                            returnResult()
                        } else {
                            // Opens a search limited to the user's own items, with request code
                            // REQ_CODE_PICK; the chosen topic comes back through onActivityResult.
                            com.weltatix.jike.global.Navigator.openSearch(context, SearchParam.builder(SearchParam.SearchTab.INTERACT)
                                    .setMyOnly(true)
                                    .setShowBack(false)
                                    .setCustomTitle(getString(R.string.search_hint_topic_tab))
                                    .setWithEmpty(true).build(), REQ_CODE_PICK)
                        }
                    }
                }

        RxView.clicks(tvCancel)
                .bindLifecycle(context)
                .subscribe { onBackPressed() }

        // A tap on empty space refocuses whichever field matches the current mode.
        RxView.clicks(layContainer)
                .bindLifecycle(context)
                .subscribe { KeyboardUtil.showKeyboard(if (detailMode) etQuestionDetail else etQuestionTitle) }

        // The picker receives the current image list and MAX_PIC_COUNT, and picked paths come back
        // through onActivityResult.
        layImagePicker.setOnAddClick {
            Navigator.openCameraPick(
                    context as Activity,
                    PictureChoice.createWithConfirm(layImagePicker.getImageList(), MAX_PIC_COUNT))
        }
    }

    private fun restoreDraft() {
        previewData?.let {
            // detailMode is set before the text so the title watcher computes canAddDetail as
            // false and keeps suggestions hidden.
            detailMode = true
            etQuestionTitle.setText(it.title)
            etQuestionDetail.setText(it.content)
            layImagePicker.addImages(it.pics)
            // performClick invokes the detail entry's click handler even if the title watcher has
            // just disabled that view, so the page switches into detail mode.
            tvQuestionDetailEntry.performClick()
            etQuestionDetail.requestFocus()
        }
    }

    /**
     * Sets both the colour and the enabled state so the two always agree.
     */
    private fun updateNextButton(enable: Boolean) {
        tvNext.setTextColor(context.color(if (enable) R.color.jike_blue else R.color.jike_text_medium_gray))
        tvNext.isEnabled = enable
    }

    /**
     * Accepts a full-width or ASCII mark as already present and appends the full-width one; an
     * empty title gets nothing.
     */
    private fun appendQuestionMark() {
        val content = etQuestionTitle.text.toString()
        if (!endsWithQuestionMark(content) && !TextUtils.isEmpty(content)) {
            etQuestionTitle.append("？")
        }
    }

    /**
     * Replaces the whole text with its trimmed copy where every newline becomes a space, looping
     * until none remain; for example "ab\ncd？" becomes "ab cd？".
     */
    private fun collapseNewlines(editable: Editable) {
        while (editable.toString().contains("\n")) {
            val length = editable.length
            val srcStr = editable.toString().trim()
            editable.replace(0, length, srcStr.replace("\n".toRegex(), " "))
        }
    }

    /**
     * Shrinks every run of two or more spaces to one and trims the ends, repeating until no double
     * space is left; for example "a   b？" becomes "a b？".
     */
    private fun collapseDoubleSpaces(editable: Editable) {
        while (editable.toString().contains("  ")) {
            val length = editable.length
            val srcStr = editable.toString().trim()
            editable.replace(0, length, srcStr.replace("[ ]{2,}".toRegex(), " "))
        }
    }

    private fun endsWithQuestionMark(s: String): Boolean {
        return s.endsWith("？") || s.endsWith("?")
    }

    /**
     * Acts only when there is no selection and the caret sits at the very end of a title ending in
     * a mark; for "abc？" (length 4) the caret moves from 4 to 3 so typing goes before the mark.
     */
    private fun adjustCursor() {
        val titleStr = etQuestionTitle.text.toString()
        val tail = titleStr.length
        val selStart = etQuestionTitle.selectionStart
        val selEnd = etQuestionTitle.selectionEnd
        if (selStart != selEnd) {
            return
        }
        if (selEnd != tail) {
            return
        }

        if (endsWithQuestionMark(titleStr)) {
            etQuestionTitle.setSelection(tail - 1)
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the page leaves the foreground.
        KeyboardUtil.hideKeyboardInContext(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or data-less results are ignored, leaving the page as it was.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        data ?: return

        if (REQ_CODE_MEDIA_PICK == requestCode) {
            addPickedImages(data.getStringArrayListExtra("mediaPickList"))
        } else if (REQ_CODE_PICK == requestCode) {
            onTopicPicked(data.getParcelableExtra("topic"))
        }
    }

    /**
     * A non-empty pick replaces the whole image list; a null or empty one keeps the current
     * images.
     */
    private fun addPickedImages(list: List<String>?) {
        if (list != null && list.isNotEmpty()) {
            layImagePicker.clearImages()
            layImagePicker.addImages(list)
        }
    }

    private fun onTopicPicked(topic: Topic?) {
        // A null topic leaves the page open; otherwise the question is returned with the chosen
        // topic.
        if (topic != null) {
            this.topic = topic
            returnResult()
        }
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        // Offsets the content below the status bar after the base class has set the bar state.
        StatusBarUtils.setContentTopMargin(layContainer)
    }

    override fun onBackPressed() {

        dismissPopupTip()

        // Any text in either field asks for confirmation before leaving; pictures alone do not.
        if (!TextUtils.isEmpty(etQuestionTitle.text)
                || !TextUtils.isEmpty(etQuestionDetail.text)) {
            DialogUtil.showLeavePageConfirm(context as Activity)
        } else {
            super.onBackPressed()
        }
    }

    override fun showBackIcon(): Boolean {
        return false
    }

    override fun shouldShowVideoPlayer(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_question
    }

    override fun getPageName(): String {
        return "EDIT_QUESTION"
    }

    /**
     * Takes a snapshot of the current pictures, title, detail and topic; the title keeps its
     * trailing question mark.
     */
    private fun buildPreviewData(): QuestionPreviewData {
        val preview = QuestionPreviewData()
        preview.pics.addAll(layImagePicker.getImageList())
        preview.title = etQuestionTitle.text.toString()
        preview.content = etQuestionDetail.text.toString()
        preview.topic = topic
        return preview
    }

    private fun returnResult() {
        val data = Intent()
        // The result uses the same extra key as the incoming draft, so a caller can pass it back
        // in to reopen the draft.
        data.putExtra(EXT_QUESTION_PREVIEW_DATA, buildPreviewData())
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {

        /**
         * Intent extra keys shared by checkIntent and returnResult.
         */
        private const val EXT_QUESTION_PREVIEW_DATA = "questionPreviewData"
        private const val EXT_CONTENT = "content"

        /**
         * Request codes matched in onActivityResult; MAX_PIC_COUNT caps how many pictures the
         * picker allows.
         */
        private const val REQ_CODE_MEDIA_PICK = 2
        private const val REQ_CODE_PICK = 3
        private const val MAX_PIC_COUNT = 3
    }
}
