/*
 * Full-screen page that collects a web link and returns it to the caller as the "url" extra with
 * RESULT_OK. setupContent wires each control through lifecycle-bound Rx streams. The add button
 * checks the text against the domain link pattern, the clear button empties the field, and
 * scanning fills the field from a scan result. When the boolean "data" extra is set, a clipboard
 * link matching the same pattern is offered in a popup tip. setupContent relies on checkIntent
 * having stored that flag first.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import com.weltatix.jike.business.scan.ScanLauncher
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.functions.Function
import java.util.Locale

class LinkInputActivity : ViewCacheActivity() {

    /**
     * Set from the intent's "data" extra, and used only to decide whether the clipboard link popup
     * is offered.
     */
    private var fromHistory = false

    @BindView(R.id.iv_nav_close)
    lateinit var ivNavClose: View
    @BindView(R.id.layoutInput)
    lateinit var layInput: View
    @BindView(R.id.iv_close)
    lateinit var ivCloseInput: View
    @BindView(R.id.et_input)
    lateinit var etInput: EditText
    @BindView(R.id.tv_add)
    lateinit var tvAdd: View

    @BindView(R.id.iv_scan)
    lateinit var ivScan: View

    @BindView(R.id.popup_anchor)
    lateinit var popupAnchor: View

    override fun checkIntent(intent: Intent): Boolean {
        fromHistory = intent.getBooleanExtra("data", false)
        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()

        ViewDecorator
                .newCornerFill(R.color.jike_item_dark_gray)
                .setRadius(8f)
                .bind(layInput)

        RxView.clicks(ivNavClose)
                .bindLifecycle(this)
                .subscribe { finish() }

        RxView.clicks(tvAdd)
                .bindLifecycle(this)
                .subscribe {
                    // Empty input is ignored silently, while non-empty input without a match shows
                    // a toast and keeps the page open.
                    val source = etInput.text.toString()
                    if (!TextUtils.isEmpty(source)) {
                        val matcher = RegexPatterns.domainLinkPattern.matcher(source)
                        if (matcher.find()) {
                            val data = Intent()
                            // find() accepts a match anywhere in the text, so only the matched
                            // substring is returned; for example, text with words around a link
                            // yields just the link part.
                            data.putExtra("url", matcher.group(0))
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        } else {
                            Toaster.showText("请输入合法链接")
                        }
                    }
                }

        // The mapped flag is true for empty text, so the clear button shows only while the field
        // has content.
        RxTextView.afterTextChangeEvents(etInput)
                .map(EmptyTextPredicate)
                .bindLifecycle(this)
                .subscribe { b ->
                    ivCloseInput.setVisibleOrGone { !b }
                }

        RxView.clicks(ivCloseInput)
                .bindLifecycle(this)
                .subscribe { etInput.setText("") }

        val link = ClipboardUtil.matchClipboard(RegexPatterns.domainLinkPattern)
        // The popup needs both the flag and a clipboard link matching the same pattern that the
        // add button checks.
        if (fromHistory && !TextUtils.isEmpty(link)) {
            val popupTip = PopupTipFactory.create(this, R.style.PopupTipStyle_BelowAnchor)
                    .setContent(CountFormatter.ellipsize(String.format(Locale.CHINA, "最近复制过的链接\n%s", link), 25, 25))
                    .setClickListener {
                        etInput.setText(link)
                        // The enclosing check guarantees link is non-empty here, and the cursor is
                        // placed after the pasted text.
                        etInput.setSelection(link!!.length)
                    }
                    .setDuration(3000L)
                    .anchorTo(popupAnchor)

            // skipInitialValue keeps the current text from dismissing the tip at once; the first
            // later edit, including the paste from the tip itself, closes it.
            RxTextView.afterTextChangeEvents(etInput)
                    .skipInitialValue()
                    .bindLifecycle(this)
                    .subscribe { popupTip.dismiss() }
        }

        KeyboardUtil.showKeyboard(etInput)

        RxView.clicks(ivScan)
                .bindLifecycle(this)
                .subscribe {
                    // Scan results arrive on a separate stream, also bound to the lifecycle, and
                    // replace the field's text with the cursor at its end.
                    ScanLauncher.scanForResult(this)
                            .bindLifecycle(this)
                            .subscribe { text ->
                                etInput.setText(text)
                                etInput.setSelection(text.length)
                            }
                }
    }

    override fun getLayoutResId(): Int = R.layout.activity_link_input

    override fun getPageName(): String = "CREATE_ORIGINAL_POST_ADD_LINK"

    override fun onPause() {
        super.onPause()
        // Hides the keyboard opened during setup whenever the page is paused.
        KeyboardUtil.hideKeyboardInContext(this)
    }

    override fun shouldShowVideoPlayer(): Boolean {
        return true
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.adjustContentPadding(this)
    }

    private object EmptyTextPredicate : Function<TextViewAfterTextChangeEvent, Boolean> {
        override fun apply(event: TextViewAfterTextChangeEvent): Boolean {
            val editable = event.editable()
            // A null editable counts as empty, the same as zero length.
            return editable == null || editable.length == 0
        }
    }
}
