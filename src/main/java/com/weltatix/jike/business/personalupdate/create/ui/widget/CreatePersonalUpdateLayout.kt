/*
 * Builds the post-composing widget: it inflates a fixed layout, binds its child views, fills
 * optional slots named by XML attributes, and styles the text area and send button. A send button
 * exists only after setupSend or showSendInOptionBar finds a tv_send view in it. Its clicks go
 * into a PublishSubject that observeSend creates, so clicks made before observeSend is called are
 * dropped. The focused, hasText and sending flags together decide whether the button is enabled
 * and blue, and the button is restyled whenever one of them changes. Keyboard open and close
 * events shift the bottom margins of the bar and the scroll area by the keyboard height.
 */
package com.weltatix.jike.business.personalupdate.create.ui.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.view.widget.GradualLinearLayout
import com.weltatix.jike.view.widget.input.InputTextLimiter
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class CreatePersonalUpdateLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : NightFrameLayout(context, attrs, defaultStyle) {

    /**
     * Filled by ButterKnife.bind in initViews; in the layout preview bind is skipped, so these
     * stay uninitialized there.
     */
    @BindView(R.id.layExtraContainer) lateinit var layExtraContainer: FrameLayout
    @BindView(R.id.layOptionList) lateinit var layOptionContainer: FrameLayout
    @BindView(R.id.layBar) lateinit var layBar: View
    @BindView(R.id.etInput) lateinit var etInput: EditText
    @BindView(R.id.scrollView) lateinit var scrollView: View
    @BindView(R.id.viewStubAboveBar) lateinit var viewStubAboveBar: ViewStub
    // 发送按钮
    private var sendButton: TextView? = null
    /**
     * Null until observeSend runs; each call replaces it, so only the Observable returned by the
     * latest call receives clicks.
     */
    private var subject: PublishSubject<Any>? = null
    // 输入框聚焦
    private var focused = false
    // 数据是否有文字
    private var hasText = false
    // 是否正在发送
    private var sending = false

    // textCount presenter
    private lateinit var inputPresenter: InputTextLimiter

    /**
     * Before the first layout pass layBar.height is 0, so the send-height dimension is returned
     * instead of the measured height.
     */
    val barHeight: Int
        get() {
            return if (layBar.height > 0) layBar.height else ResUtil.getDimensionPixelSize(R.dimen.create_personal_update_send_height)
        }

    // 输入框内容
    val content: String
        get() = etInput.text.toString()

    init {
        initViews(context, attrs)
    }

    @SuppressLint("CheckResult")
    private fun initViews(context: Context, attrs: AttributeSet?) {
        // In the layout preview only the layout is inflated and every later step is skipped.
        if (isInEditMode) {
            View.inflate(context, R.layout.layout_create_personal_update, this)
            return
        }

        View.inflate(context, R.layout.layout_create_personal_update, this)
        ButterKnife.bind(this)
        // Styleable indices: 2 fills the extra container, 1 the option container, 0 the stub above
        // the bar, and 3 is a flag. A resource id of 0 leaves that slot empty.
        useAttrs(attrs, AppResources.styleable.CreatePersonalUpdateLayout) {
            (getResourceId(2, 0)).takeIf { it > 0 }?.let {
                View.inflate(context, it, layExtraContainer)
            }
            (getResourceId(1, 0)).takeIf { it > 0 }?.let {
                View.inflate(context, it, layOptionContainer)
            }
            (getResourceId(0, 0)).takeIf { it > 0 }?.let {
                viewStubAboveBar.layoutResource = it
                viewStubAboveBar.inflate()
            }
            // Lets this layout take focus ahead of its children, so focus can land here instead of
            // going straight to etInput.
            if (getBoolean(3, false)) {
                isFocusableInTouchMode = true
                descendantFocusability = FOCUS_BEFORE_DESCENDANTS
            }
        }

        // Caps the text at 2000 characters. The limiter is bound to the input and the counter only
        // once a send button is set.
        inputPresenter = InputTextLimiter().setLimit(2000)
        bindKeyboardAndInput()

        findViewById<View>(AppResources.id.contentBackground).apply {
            ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                    .setRadius(12f)
                    .applyTo(this)
        }

        findViewById<GradualLinearLayout>(AppResources.id.layAddExtra).apply {
            ViewDecorator.newCornerFill(R.color.jike_item_gray)
                .setCornerFlags(12)
                .setRadius(12f)
                .applyTo(this)
        }
    }

    @SuppressLint("RtlHardcoded")
    fun setupSend(toolbar: Toolbar) {
        val sendLayout = LayoutInflater.from(context).inflate(R.layout.layout_post_send, toolbar, false)
        val lp = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        lp.rightMargin = ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_margin)
        toolbar.addView(sendLayout, lp)
        setSendButton(sendLayout)
    }

    fun showSendInOptionBar() {
        layBar.visibility = View.VISIBLE
        setSendButton(layOptionContainer)
    }

    fun hideExtraViews() {
        findViewById<GradualLinearLayout>(AppResources.id.layAddExtra).visibility = View.GONE
        findViewById<Group>(AppResources.id.groupExtra).visibility = View.GONE
    }

    private fun setSendButton(layPostSend: View) {
        val sendButton = layPostSend.findViewById<TextView>(R.id.tv_send)
        // A click is forwarded only while subject is non-null, that is, after observeSend has been
        // called.
        RxView.clicks(sendButton).subscribe { subject?.onNext(it) }
        this.sendButton = sendButton
        // Ties the length limit to etInput, this button and the tv_remain_count view inside the
        // same send layout.
        inputPresenter.bind(etInput, sendButton, layPostSend.findViewById(R.id.tv_remain_count))
        updateSendButton()
    }

    private fun bindKeyboardAndInput() {
        // The cast throws if the unwrapped context is not an Activity.
        KeyboardObserver(ContextUtils.unwrapContext(context) as Activity)
                .addKeyboardToggleListener { isOpen, keyBoardHeight ->
                    val barView = if (layBar.isShown) layBar else null
                    if (barView != null) {
                        (barView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            // Lifts the bar only when it is shown on screen. For example, a 900px
                            // keyboard gives a 900px bottom margin, and closing the keyboard
                            // resets it to 0.
                            bottomMargin = if (isOpen) keyBoardHeight else 0
                        }
                        barView.requestLayout()
                    }

                    (scrollView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // The scroll area gets the keyboard height plus an extra text_7 gap, and 0
                        // once the keyboard closes.
                        bottomMargin = if (isOpen) keyBoardHeight + ResUtil.getDimensionPixelSize(R.dimen.text_7) else 0
                    }
                }
        RxTextView.afterTextChangeEvents(etInput).subscribe {
            val hadText = hasText
            // RxBinding emits the current text on subscribe, so hasText starts in sync. After
            // that, the button is refreshed only when the text switches between empty and
            // non-empty.
            hasText = !it.editable().isNullOrEmpty()
            if (hadText != hasText) {
                updateSendButton()
            }
        }
    }

    fun setFocused(focused: Boolean) {
        this.focused = focused
        updateSendButton()
    }

    fun setSending(sending: Boolean) {
        this.sending = sending
        updateSendButton()
    }

    /**
     * For example, focused=false with text typed gives true, while any state with sending=true
     * gives false.
     */
    private fun canSend() = !sending && (focused || hasText)

    private fun updateSendButton() {
        // Does nothing until a send button has been set.
        val sendButton = sendButton ?: return
        val canSend = canSend()
        sendButton.setTextColor(sendButton.context.color(R.color.white))
        ViewDecorator.newCornerFill(if (canSend) R.color.jike_blue else R.color.jike_text_medium_gray)
                .setRadiusFull()
                .applyTo(sendButton)
        sendButton.isEnabled = canSend
    }

    fun observeSend(checkTextCount: Boolean): Observable<String> {
        subject = PublishSubject.create()
        // A click that arrives while canSend is false is dropped. With checkTextCount set, text
        // over the limit is also dropped after checkCount shows its toast.
        return subject!!
                .filter { canSend() }
                .map { etInput.text.toString() }
                .filter { !checkTextCount || checkCount() }
    }

    fun setHint(hintText: String) {
        etInput.hint = hintText
    }

    fun textChanges(): Observable<String> {
        return RxTextView.afterTextChangeEvents(etInput).skipInitialValue().map { it.editable()?.toString() ?: "" }
    }

    fun setInputText(text: String?) {
        etInput.setText(text ?: "")
        // Moves the caret to the end of the new text.
        etInput.setSelection(etInput.text.length)
    }

    /**
     * Sets the bottom padding of etInput to 120dp when added is true, else to 60dp.
     */
    fun setExtraPadding(added: Boolean) {
        etInput.setPadding(
            etInput.paddingLeft,
            etInput.paddingTop,
            etInput.paddingRight,
            context.dip(if (added) 120 else 60)
        )
    }

    /**
     * Shows the over-limit toast as a side effect whenever the text is too long.
     */
    fun checkCount(): Boolean {
        val r = inputPresenter.isWithinLimit(etInput)
        if (!r) Toaster.showRes(R.string.text_count_over_limit)
        return r
    }

    fun showKeyboard() {
        KeyboardUtil.showKeyboard(etInput)
    }

    // The names the create-post view uses for the members above.
    fun onLinkStateChanged(loading: Boolean) = setSending(loading)

    fun sendObs(checkTextCount: Boolean): Observable<String> = observeSend(checkTextCount)

    /**
     * Leaving is allowed only when the text is within the limit; otherwise the over-limit toast is
     * shown.
     */
    fun canLeave(): Boolean = checkCount()

    fun requestInputFocus() = showKeyboard()

    fun setSyncEnabled(enabled: Boolean) = setExtraPadding(enabled)

    fun contentChanges(): Observable<String> = textChanges()

    /**
     * While a question is attached the text can't be edited.
     */
    fun setEditEnabled(enabled: Boolean) {
        etInput.isEnabled = enabled
    }
}
