/*
 * Shows a network diagnosis as a growing text log. checkIntent stores the "data" extra, and
 * setupContent later hands it to NetworkDiagnoser.diagnose together with sourcePageName. Every
 * line from both diagnoser calls goes through appendLog. When runDiagnosis completes, the whole
 * log is copied to the clipboard and a toast is shown. Each subscription is tied to the activity
 * lifecycle through bindLifecycle.
 */
package com.weltatix.jike.business.debug.ui

import android.content.Intent
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class DiagnoseActivity : ViewCacheActivity() {

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    @BindView(R.id.tv_toolbar_action)
    lateinit var tvToolbarAction: TextView

    @BindView(R.id.scroll_view)
    lateinit var scrollView: ScrollView

    /**
     * Must be assigned by checkIntent before setupContent reads it. Otherwise the lateinit access
     * throws.
     */
    private lateinit var throwableMessage: String

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra becomes an empty string, so the field is always assigned and checkIntent
        // never rejects the intent.
        throwableMessage = intent.getStringExtra("data") ?: ""
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_diagnose
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        tvToolbarAction.text = "去反馈"
        tvToolbarAction.setTextColor(this.color(R.color.jike_text_dark_gray))
        tvToolbarAction.clicks()
                .bindLifecycle(this)
                .subscribe {
                    Navigator.openMainUserFeedback(this)
                }
    }

    override fun setupContent() {
        appendLog("开始诊断")
        NetworkDiagnoser.diagnose({ appendLog(it) }, sourcePageName, throwableMessage)
        NetworkDiagnoser.runDiagnosis { appendLog(it) }
                .doOnComplete {
                    appendLog("\n完成诊断\n")
                    // This copies the full TextView text, including the completion line appended
                    // just before it.
                    ClipboardUtil.copyText(tvContent.text.toString())
                    Toaster.showStyled("已经复制到粘贴板了 😏")
                }
                .bindLifecycle(this)
                .subscribe()
    }

    /**
     * Each call adds a newline after the string. The scroll is posted so that it runs after the
     * new text has been measured. For example, a content height of 1200 and a scroll view height
     * of 800 scroll to 400. ScrollView.scrollTo clamps a negative target, which occurs while the
     * text is still short.
     */
    private fun appendLog(string: String) {
        tvContent.append(string + "\n")
        // keep the latest line visible
        scrollView.post { scrollView.scrollTo(0, tvContent.measuredHeight - scrollView.measuredHeight) }
    }

    override fun getPageName(): String {
        return "DIAGNOSE_DETAIL"
    }

    override fun isPageTrackingDisabled(): Boolean {
        return true
    }
}
