/*
 * Wraps a search input with a clear button, progress bar and back button, and turns typing, IME
 * search actions and programmatic queries into either a submitted query or a debounced stream of
 * text changes. The text watcher installed by bindListeners records the last seen text in
 * queryText and pushes each real change to the emitter that observeQuery captures, so nothing is
 * streamed until that Observable is subscribed. setSearching drives the progress bar, and the
 * progress bar decides whether the clear button shows. slideIn and slideOut move the inner content
 * sideways, and focus requests are forwarded to the input except while clearFocus runs.
 */
package com.weltatix.jike.view.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.text.TextUtils.isEmpty
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.function.VoidCallback
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.KeyboardUtil
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setVisibleOrInvisible
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SearchActionBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr) {
    @BindView(R.id.et_input_field)
    internal lateinit var etInputField: EditText
    @BindView(R.id.iv_clear_query)
    internal lateinit var ivClear: ImageView
    @BindView(R.id.progress_bar_searching)
    internal lateinit var progressBar: ProgressBar
    @BindView(R.id.btn_back)
    internal lateinit var btnBack: View
    @BindView(R.id.lay_anim_content)
    internal lateinit var layAnimContent: View

    /**
     * Horizontal offset for both slide animations: 36 dp converted to pixels, for example 108 px
     * at density 3.
     */
    private val slideDistance = context.dip(36f).toFloat()

    /**
     * Last text seen by the watcher, compared against new text so that unchanged content is not
     * emitted again.
     */
    private var queryText: String? = null
    private var searching: Boolean = false
    private var onQuerySubmitListener: ActionCallback<String>? = null

    /**
     * Set only when observeQuery's Observable is subscribed and stays null until then, so earlier
     * text changes reach no one.
     */
    private var emitter: ObservableEmitter<in String>? = null

    private var clearingFocus: Boolean = false
    /**
     * When true, submitting an empty or blank input falls back to the hint text instead of showing
     * the toast.
     */
    private var hintAsDefault: Boolean = false

    val editText: EditText get() = etInputField

    init {
        View.inflate(context, R.layout.layout_search_action_bar, this)
        run {
        // In the layout editor nothing is bound and no listeners are set, so only the inflated
        // views appear.
        if (isInEditMode) {
            return@run
        }
        ButterKnife.bind(this)
        // Making this layout focusable lets the isFocusable check in requestFocus pass, so focus
        // is then forwarded to the input.
        isFocusable = true
        isFocusableInTouchMode = true

        bindListeners()
        }
    }

    private fun bindListeners() {
        etInputField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitQuery()
                true
            } else false
        }
        ivClear.setOnClickListener { etInputField.setText("") }
        etInputField.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateClearButton()
                // The check runs before queryText is updated, so setText with the same content,
                // such as setQuery with the current text, emits nothing.
                emitter?.takeIf { !TextUtils.equals(s, queryText) }?.onNext(s.toString())
                queryText = s.toString()
            }
        })
    }


    private fun submitQuery() {
        val query = etInputField.text.toString()
        val trim = query.trim()
        val hint = etInputField.hint.toString()
        val queryNotEmpty = !isEmpty(trim)

        // Submits only when a listener exists and either the trimmed text is non-empty or the hint
        // may stand in. Otherwise a toast appears, even when no listener is set.
        if (null != onQuerySubmitListener && (queryNotEmpty || hintAsDefault)) {
            val submitQuery: String
            // Example: input "  " with hintAsDefault true trims to empty, so the hint is written
            // into the field and submitted. Writing it also makes the watcher emit it. Input " cat
            // " submits "cat".
            if (hintAsDefault && !queryNotEmpty) {
                etInputField.setText(hint)
                submitQuery = hint
            } else {
                submitQuery = trim
            }
            onQuerySubmitListener?.call(submitQuery)
        } else {
            Toaster.showText("请输入想搜的词")
        }
    }

    fun setOnBackClickListener(listener: OnClickListener) {
        btnBack.setOnClickListener(listener)
    }

    fun setHint(hintStr: String, hintAsDefault: Boolean = false) {
        etInputField.hint = hintStr
        this.hintAsDefault = hintAsDefault
    }

    fun setQueryHint(hint: String) {
        // Always resets hintAsDefault to false through setHint's default argument.
        setHint(hint)
    }

    fun setOnQuerySubmitListener(onQuerySubmitListener: ActionCallback<String>) {
        this.onQuerySubmitListener = onQuerySubmitListener
    }

    fun observeQuery(): Observable<String> {
        // Each subscription replaces the shared emitter, so only the latest subscriber gets text.
        // Debouncing on the main thread drops any change followed by another within 50 ms.
        return Observable.create<String> { emitter ->
            this@SearchActionBarLayout.emitter = emitter
        }.debounce(50, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    fun setQuery(query: String?, submitQueryNew: Boolean) {
        etInputField.setText(query)
        // Puts the cursor at the end of the new text; a null query clears the field and the cursor
        // goes to 0.
        etInputField.setSelection(query?.length ?: 0)
        if (submitQueryNew) {
            submitQuery()
        }
    }

    fun setSearching(searching: Boolean) {
        if (this.searching != searching) {
            this.searching = searching
            if (this.searching) {
                animateProgress(true)
            } else {
                // Hiding waits 400 ms and then re-checks the flag, so a setSearching(true)
                // arriving within that window keeps the bar shown with no hide and show cycle.
                ContextUtils.postDelayed(context, {
                    if (!this.searching) {//防止闪烁
                        animateProgress(false)
                    }
                }, 400)
            }
        }
    }

    private fun animateProgress(searching: Boolean) {
        progressBar.setVisibleOrInvisible { searching }
        updateClearButton()
    }

    private fun updateClearButton() {
        // The clear button shows only while the progress bar is not visible and the input holds
        // text.
        ivClear.setVisibleOrInvisible { progressBar.visibility != View.VISIBLE && !isEmpty(etInputField.text) }
    }

    fun slideIn(endCallback: VoidCallback) {
        // Content starts slideDistance to the left and moves to rest over 200 ms; endCallback runs
        // when the animation ends.
        val animator = ObjectAnimator.ofFloat(layAnimContent, "translationX", -slideDistance, 0f)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                endCallback.call()
            }
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 200
        animator.start()
    }

    fun slideOut(endCallback: VoidCallback) {
        // The reverse of slideIn: content moves from rest to slideDistance left and stays there
        // once the animation ends.
        val animator = ObjectAnimator.ofFloat(layAnimContent, "translationX", 0f, -slideDistance)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 200
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                endCallback.call()
            }
        })
        animator.start()
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Requests arriving while focus is being cleared are ignored
        if (clearingFocus) return false
        if (!isFocusable) {
            return false
        }
        return etInputField.requestFocus(direction, previouslyFocusedRect)
    }

    override fun clearFocus() {
        // The flag makes requestFocus refuse any request made during these calls, so clearing
        // cannot hand focus straight back to the input.
        clearingFocus = true
        KeyboardUtil.hideKeyboard(this)
        super.clearFocus()
        etInputField.clearFocus()
        // Reset afterwards so that later requestFocus calls are forwarded to the input again.
        clearingFocus = false
    }
}
