/*
 * Screen for writing a new post, whose work is done by a view object held in the field named
 * presenter. The init block links that view and a PersonalUpdateCreatePresenter to each other. The
 * activity then forwards lifecycle, intent, keyboard and result events to the view.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.jellow.R

class CreatePostActivity : ViewCacheActivity() {

    private val presenter: ICreatePostView = CreatePostView(this)

    init {
        // wire the view and its presenter to each other
        val createPresenter: ICreatePostPresenter = PersonalUpdateCreatePresenter()
        // Both sides are linked in init, before any lifecycle callback can reach them.
        presenter.attachView(createPresenter)
        createPresenter.attachView(presenter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getVideoBottomInset(): Int = presenter.videoBottomInset

    override fun getPageName(): String
        = "CREATE_ORIGINAL_POST"

    override fun getLayoutResId(): Int = R.layout.activity_create_post

    override fun shouldShowVideoPlayer(): Boolean = true

    override fun onPause() {
        super.onPause()
        KeyboardUtil.hideKeyboardInContext(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        presenter.onNewIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()
        // Refreshes first, then hands over the launching intent, so it is handled the same way as
        // one from onNewIntent.
        presenter.refresh()
        presenter.onNewIntent(intent)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onKeyboardToggled(shown: Boolean, height: Int) {
        if (shown) {
            presenter.onKeyboardShown()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results with no data are not forwarded.
        if (resultCode == Activity.RESULT_OK && data != null) {
            presenter.onActivityResult(requestCode, data)
        }
    }
}
