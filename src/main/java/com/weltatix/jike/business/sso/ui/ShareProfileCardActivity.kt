/*
 * Builds a shareable profile card for the user named in the launching intent, overriding the hooks
 * of ShareCardActivity. checkIntent stores the username, and setupContent fetches the profile: the
 * signed-in user's own endpoint when the name matches, otherwise a lookup by username. showProfile
 * then fills the card views, saves the user in a field and sizes the background layers once layout
 * has run. onFilesReady passes that saved user and the optional share event bundle to the
 * UserShareHelper, so it expects showProfile to have run first.
 */
package com.weltatix.jike.business.sso.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.business.sso.share.helper.platform.UserShareHelper
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.ImageUrlBuilder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions as AvatarOption
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import java.util.Locale

class ShareProfileCardActivity : ShareCardActivity() {

    @BindView(R.id.tvBio)
    lateinit var tvBio: TextView

    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: ImageView

    @BindView(R.id.tvName)
    lateinit var tvName: TextView

    @BindView(R.id.tvVerified)
    lateinit var tvVerified: TextView

    @BindView(R.id.tvFollow)
    lateinit var tvFollow: TextView

    @BindView(R.id.tvFollower)
    lateinit var tvFollower: TextView

    @BindView(R.id.layProfileInfo)
    lateinit var layProfileInfo: ViewGroup

    @BindView(R.id.scrollView)
    lateinit var scrollView: View

    @BindView(R.id.profileShareBottomBackground)
    lateinit var profileShareBottomBackground: View

    @BindView(R.id.tvQrTitle)
    lateinit var tvQrTitle: TextView

    @BindView(R.id.tvQrSubtitle)
    lateinit var tvQrSubtitle: TextView

    @BindView(R.id.ivProfileBackground)
    lateinit var ivProfileBackground: ImageView

    @BindView(R.id.layQrCode)
    lateinit var layQrCode: View

    @BindView(R.id.ivDot)
    lateinit var ivDot: ImageView

    @BindView(R.id.tvCardRecall)
    lateinit var tvCardRecall: TextView

    private lateinit var username: String
    private var isMe = false
    private var user: User? = null
    private var shareEventBundle: Bundle? = null
    private lateinit var animHelper: ShareProfileAnimHelper

    /**
     * The "username" extra wins, and the Navigator id extra is used only when it is absent; with
     * neither, the username stays empty and the check fails.
     */
    override fun checkIntent(intent: Intent): Boolean {
        username = intent.getStringExtra("username")
                ?: Navigator.getIdExtra(intent) ?: ""
        shareEventBundle = intent.getBundleExtra("share_event_bundle")
        return !TextUtils.isEmpty(username)
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setTitle("分享个人名片")
    }

    override fun setupContent() {
        super.setupContent()

        // Chooses between fetchCurrentUser and getProfile for the request below; bindLifecycle
        // ties the subscription to this activity.
        isMe = UserManager.getInstance().isCurrentUsername(username)
        // Hidden until showProfile has filled every view and makes it visible again after the
        // fields are set.
        laySnapshot.visibility = View.GONE
        (if (isMe) AccountApi.fetchCurrentUser() else AccountApi.getProfile(username))
                .doOnNext {
                    showProfile(it.user)
                }
                .bindLifecycle(this)
                .subscribe()

        SystemUtil.setKeepScreenOn(this)
        animHelper = ShareProfileAnimHelper(this)
    }

    /**
     * Called from the fetch's doOnNext, so it runs once for each emitted profile and overwrites
     * the stored user each time.
     */
    private fun showProfile(user: User) {

        this.user = user

        adjustLayoutSizes()
        AvatarOption.newBuilder()
                .small()
                .noBorder()
                .build().let {
                    AvatarLoader.loadAvatar(user, ivAvatar, it)
                }

        tvName.text = user.screenName()
        tvBio.text = user.bio

        tvVerified.setVisibleOrGone { user.isVerified }
        tvVerified.text = user.verifyMessage

        // Only the follower count is capped: 123456 followers shows "99999 被关注", while the
        // following count is printed as it is.
        tvFollow.text = String.format(Locale.CHINA, "%d 关注", user.statsCount.followingCount)
        tvFollower.text = String.format(Locale.CHINA, "%d 被关注",
                minOf(user.statsCount.followedCount, 99999))

        ViewDecorator.newCornerFill(R.color.white).setRadius(10f).applyTo(layProfileInfo)
        ViewDecorator.newCornerFill(R.color.white).setRadius(10f).applyTo(layQrCode)
        ViewDecorator.newShadow().setCornerRadius(10f).applyTo(layProfileInfo)

        // Falls back to the avatar image when there is no background image; when neither URL
        // exists, nothing is loaded and the view keeps its layout default.
        val backgroundImageUrl = user.backgroundImage?.picUrl ?: user.avatarImage?.picUrl ?: ""
        if (backgroundImageUrl.isNotEmpty()) {
            RgGlideRequests.with(this@ShareProfileCardActivity)
                    .load(backgroundImageUrl)
                    .into(ivProfileBackground)
        }

        tvQrTitle.text = if (isMe) "我在，扫码来找我"
        else "扫描二维码，来Jellow关注TA"
        tvQrSubtitle.text = String.format(Locale.CHINA, "下载JellowApp，搜索👉🏻%s", user.screenName())


        // Whole days since the account was created, capped at 9999. Under the padding below, 5
        // becomes three spaces, "5" and three spaces; 42 gets two spaces on each side; three or
        // four digits get one.
        val timeStr = minOf(DateFormatUtils.daysBetween(user.createdAt.millis, System.currentTimeMillis()), 9999).toString()
        // pad shorter day counts with spaces on both sides
        val timeStrFormat = if (timeStr.length == 1) {
            "   $timeStr   "
        } else if (timeStr.length == 2) {
            "  $timeStr  "
        } else {
            " $timeStr "
        }
        tvCardRecall.text = "已加入Jellow社区${timeStrFormat}天"

        laySnapshot.visibility = View.VISIBLE
        // post defers this until after the next layout pass, so laySnapshot.height is the measured
        // height and not 0 from the view that was just made visible.
        laySnapshot.post {
            profileShareBottomBackground.layoutParams.height = laySnapshot.height
            // Scales a 320/710 position to the screen; on a 1420 px tall screen the bottom
            // background starts at y = 640.
            profileShareBottomBackground.y = DisplayUtil.screenHeight * 320 / 710f

            ivDot.layoutParams.height = laySnapshot.height
            RgGlideRequests.with(ivDot.context)
                    .load(ImageUrlBuilder.buildImageUrl("illustration_personal_card_dot"))
                    .into(ivDot)

            // Background colour is set here, once sizes are known, together with the requestLayout
            // that applies the new height.
            scrollView.setBackgroundColor(this.color(R.color.yellow))
            profileShareBottomBackground.requestLayout()

        }
    }

    /**
     * Sizes are proportions of a 375 by 710 reference layout; a 1080 px wide screen gives a
     * profile block 806 px wide (1080 × 280 / 375, truncated).
     */
    private fun adjustLayoutSizes() {
        layProfileInfo.layoutParams.width = (DisplayUtil.screenWidth * 280 / 375f).toInt()
        ivProfileBackground.layoutParams.height = (DisplayUtil.screenHeight * 377 / 710f).toInt()
    }

    /**
     * The link is built from the intent's username, not the fetched user, and is tagged
     * "ProfileCard".
     */
    override fun shareUrl(): String =
            AbsHelper.shareUserLink(username, "ProfileCard")

    override fun getQrSize() = dip(90f)

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> = UserShareHelper(this@ShareProfileCardActivity as Activity)


    /**
     * The cast relies on createShareHelper above returning a UserShareHelper; the compressed and
     * original image paths are passed on unchanged.
     */
    override fun onFilesReady(shareWay: Int, imgCompressedPath: String, imgOriginalPath: String) {
        (shareHelper as UserShareHelper).prepareShare(shareWay, user!!, shareEventBundle, imgCompressedPath, imgOriginalPath)
    }

    override fun getLayoutResId(): Int = R.layout.activity_share_profile_card
}
