/*
 * Edits the user's bio, starting from the "content" and "inputHint" intent extras and limiting
 * input to 70 with a remaining-count view. setupContent fills and guards the field, setupToolbar
 * wires back navigation and the save action, and onBackPressed asks for confirmation when the text
 * differs from the original. saveBio checks the line count, sends the trimmed text only when it
 * changed, then returns it under "data", posts PersonalFlag and finishes.
 */
package com.weltatix.jike.business.personal.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.belvinor.android.sdk.core.view.updateMargin
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.AndroidVersion
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.Nulls
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.widget.animation.TextLimitUtils
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class EditBioActivity : ViewCacheActivity() {
    @BindView(R.id.et_input)
    lateinit var etInput: EditText
    @BindView(R.id.tvToolbarAction)
    lateinit var tvSave: TextView
    @BindView(R.id.tv_remain_count)
    lateinit var tvRemainCount: TextView
    @BindView(R.id.tv_bio_tips)
    lateinit var tvBioTips: TextView
    private var content: String? = null
    private var hint: String? = null

    override fun getPageName(): String = "EDIT_BIO"

    override fun getLayoutResId(): Int = R.layout.activity_input

    /**
     * Every intent is accepted. Missing extras leave content and hint null, and the matching setup
     * steps are then skipped.
     */
    override fun checkIntent(intent: Intent): Boolean {
        content = intent.getStringExtra("content")
        hint = intent.getStringExtra("inputHint")
        return true
    }

    override fun setupContent() {
        super.setupContent()
        content?.let {
            etInput.setText(it)
            // The cursor is placed after the preloaded text.
            etInput.setSelection(it.length)
        }
        hint?.let {
            etInput.hint = it
        }
        // Normalizes the input in place whenever it changes.
        TextLimitUtils.bindLimitWatcher(etInput, 70, tvRemainCount, ActionCallback<Editable> { editable ->
            val text = editable.toString()
            // The editable is rewritten only when removing blank lines actually changes the text,
            // so ordinary keystrokes cause no replacement.
            val trim = CountFormatter.removeBlankLines(text)
            if (trim != text) {
                editable.replace(0, editable.length, trim)
            }
        })
        // Software rendering for the input is applied only on API levels 26 and 27.
        if (AndroidVersion.isSdk(26) || AndroidVersion.isSdk(27)) {
            etInput.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // Keeps the counter and tips above the soft keyboard.
        KeyboardObserver(this).addKeyboardToggleListener { isVisible, keyboardHeight ->
            tvRemainCount.updateMargin(bottom = if (isVisible) keyboardHeight else 0)
            tvBioTips.updateMargin(bottom = if (isVisible) keyboardHeight else 0)
        }
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        tvSave.setTextColor(color(R.color.jike_text_dark_gray))
        tvSave.text = getString(R.string.save)
        RxView.clicks(tvSave).subscribe { saveBio() }
    }

    override fun onBackPressed() {
        // The original is compared with the raw, untrimmed field text, so typing only spaces still
        // triggers the leave-page prompt.
        if (Nulls.stringOrEmpty(content) != etInput.text.toString()) {
            DialogUtil.showLeavePageConfirm(this)
        } else {
            super.onBackPressed()
        }
    }

    private fun saveBio() {
        KeyboardUtil.hideKeyboard(etInput)
        // On a TextView, lineCount counts laid-out lines, including wrapped ones. A long single
        // paragraph can therefore exceed 6 and be rejected before any request is made.
        if (etInput.lineCount > 6) {
            Toaster.showText("签名不能超过6行哦")
            return
        }
        val newBio = etInput.text.toString().trim()
        // The comparison uses the trimmed text, so "hi " against an original "hi" just finishes
        // without a request. A null original never matches, so even an empty bio is sent.
        if (content != newBio) {
            // The result, the event and finish all happen inside doOnNext, so none of them runs
            // unless the request emits a response.
            AccountApi.editProfileField("bio", newBio).doOnNext {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", newBio))
                EventBusHelper.post(PersonalFlag())
                finish()
            }.subscribe()
        } else {
            finish()
        }
    }

    companion object
}
