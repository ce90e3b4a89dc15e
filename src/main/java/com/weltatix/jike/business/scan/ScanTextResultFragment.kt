/*
 * Shows raw scanned text that was not routed as a link, read from the "data" extra. It also pushes
 * its container below the status bar.
 */
package com.weltatix.jike.business.scan

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R

class ScanTextResultFragment : BaseFragment() {

    @BindView(R.id.layContainer)
    lateinit var layContainer: ViewGroup

    @BindView(R.id.tv_result)
    lateinit var tvResult: TextView

    private var scanResult: String? = null

    override fun getSecondaryPageName(): String = getString(R.string.activity_title_scan_result)

    override fun getLayoutRes(): Int {
        return R.layout.fragment_scan_text_result
    }

    override fun handleIntent(intent: Intent) {
        scanResult = intent.getStringExtra("data")
    }

    override fun initView(view: View) {
        // A missing extra shows an empty text view rather than failing.
        tvResult.text = scanResult ?: ""
        StatusBarUtils.setContentTopMargin(layContainer)
    }
}
