/*
 * Reuses the fragment hub screen but hides its app bar after the base content setup, and turns off
 * status bar padding and dark status bar text.
 */
package com.weltatix.jike.ui.activity

import io.belvinor.jellow.R

import android.view.View
import butterknife.BindView

class FullScreenFragmentActivity : RgFragHubActivity() {
    @BindView(R.id.lay_app_bar)
    lateinit var layAppbar: View

    override fun setupContent() {
        super.setupContent()
        layAppbar.visibility = View.GONE
    }

    override fun hasStatusBarPadding() = false

    override fun isStatusBarDarkText() = false
}
