/*
 * Guide screen shown before post creation to a user who has never posted, when the input does not
 * allow hiding the option. Otherwise setupContent opens CreatePostActivity at once and finishes.
 * Its two buttons both open the create screen and close this one: the confirm button asks it to
 * pick a topic and the cancel button does not. Each button click is tracked with the button's
 * label.
 */
package com.weltatix.jike.business.personalupdate.create.ui

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.input.PostInputModel
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class CreatePostPrepareActivity : ViewCacheActivity() {

    @BindView(R.id.lay_root)
    lateinit var layRoot: View

    @BindView(R.id.iv_back)
    lateinit var ivBack: ImageButton

    @BindView(R.id.lay_cancel)
    lateinit var layCancel: View

    @BindView(R.id.lay_ok)
    lateinit var layOk: View

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView

    @BindView(R.id.tv_cancel)
    lateinit var tvCancel: TextView

    @BindView(R.id.tv_ok)
    lateinit var tvOk: TextView

    override fun getLayoutResId(): Int = R.layout.activity_create_post_prepare

    private fun shouldShowPrepare(): Boolean {
        val input = PostInputModel.Factory.parseIntent(intent)

        // Both conditions must hold: the parsed input must not allow hiding the option, and the
        // current user must not have posted before.
        return !input.canHideOption &&
                !UserManager.getInstance().user.userHasPosted
    }

    /**
     * Returns false while SendingPostManager reports a post is still sending.
     */
    override fun checkIntent(intent: Intent) = SendingPostManager.isSending().not()

    override fun setupContent() {
        super.setupContent()

        if (!shouldShowPrepare()) {
            openCreatePost(false)
            return
        }

        // 通栏
        layRoot.setPadding(
                layRoot.paddingLeft, DisplayUtil.statusBarHeight,
                layRoot.paddingRight, layRoot.paddingBottom
        )

        (ivBack as? NightBackgroundView)?.addNightAction {
            // This action only runs when ivBack is a NightBackgroundView; in night mode the icon
            // is tinted white, otherwise the tint is cleared.
            if (NightHelper.isNightMode(this)) {
                ivBack.setColorFilter(ServiceHub.application.color(R.color.white))
            } else {
                ivBack.clearColorFilter()
            }
        }

        // 按钮样式
        ViewDecorator.newCornerFill(R.color.jike_yellow)
                .setRadius(8f)
                .bind(layOk)
        // The cancel button gets an outline in the same corner radius as the filled confirm
        // button.
        ViewDecorator.newStroke(R.color.divider_gray)
                .setCornerRadius(8f)
                .bind(layCancel)

        RgGlideRequests.with(ivPic)
                .load("https://cdn.example/image/illustration_activity_topic_tutorial.png")
                .intoImageView(ivPic)

        RxView.clicks(ivBack).subscribe { onBackPressed() }
        RxView.clicks(layOk).subscribe {
            // Opens the create screen with pick_topic set, then logs the click with the label
            // shown on the button.
            openCreatePost(true)
            ServiceHub.statService.trackClickArgs(PageTrack.of("new_user_post_guide_button", currentPageName)
                    .addParam("content" to tvOk.text.toString()))
        }
        RxView.clicks(layCancel).subscribe {
            // Opens the create screen without pick_topic.
            openCreatePost(false)
            ServiceHub.statService.trackClickArgs(PageTrack.of("new_user_post_guide_button", currentPageName)
                    .addParam("content" to tvCancel.text.toString()))
        }

        // hide the illustration once it is laid out narrower than the root minus the side margins
        ivPic.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            ivPic.visibility = if (right - left < layRoot.width - dip(57) * 2 - dip(50)) {
                // The cutoff is the root width minus 164dp (57 on each side plus 50); on a
                // 360dp-wide root the image is hidden when it is narrower than 196dp.
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun getPageName(): String
        = "NEW_USER_POST_GUIDE"

    private fun openCreatePost(openTopic: Boolean) {
        val intent = Intent(this, CreatePostActivity::class.java)
        // Copies all extras from the launching intent, so the create screen receives the same
        // input this screen parsed.
        intent.putExtras(getIntent())
        if (openTopic) {
            intent.putExtra("pick_topic", true)
        }
        startActivity(intent)
        // Finishing removes this guide from the back stack, so going back from the create screen
        // does not return to it.
        finish()
    }

}
