package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.ShareMethodFactory
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.web.hybrid.WebButton
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

/**
 * Share to an outside app (Weibo, WeChat session/moments, QQ, QZone). The app has none of these
 * platforms' SDKs, so this plain stand-in hands the share text to the app's package through the
 * system share intent; without that app installed it falls back to the system chooser.
 */
class AppSharePlatform(activity: Activity, shareHolder: ShareData, private val methodType: String) : BaseSharePlatform(activity, shareHolder) {

    override val shareMethod: String
        get() = methodType

    override val label: String
        get() = activity.getString(when (methodType) {
            ShareMethodFactory.WEIBO -> R.string.platform_weibo
            ShareMethodFactory.WECHAT_SESSION -> R.string.platform_wechat_friends
            ShareMethodFactory.WECHAT_TIMELINE -> R.string.platform_wechat_moment
            ShareMethodFactory.QQ -> R.string.platform_qq
            else -> R.string.platform_qzone
        })

    override val icon: Drawable?
        get() = activity.drawable(when (methodType) {
            ShareMethodFactory.WEIBO -> R.drawable.ic_share_weibo_white
            ShareMethodFactory.WECHAT_SESSION -> R.drawable.ic_share_wechat_white
            ShareMethodFactory.WECHAT_TIMELINE -> R.drawable.ic_share_wechat_timeline_white
            else -> R.drawable.ic_share_qq_white
        })

    private val packageName: String
        get() = when (methodType) {
            ShareMethodFactory.WEIBO -> "com.sina.weibo"
            ShareMethodFactory.WECHAT_SESSION, ShareMethodFactory.WECHAT_TIMELINE -> "com.tencent.mm"
            ShareMethodFactory.QQ -> "com.tencent.mobileqq"
            else -> "com.qzone"
        }

    override fun performShare() {
        val text = if (methodType == ShareMethodFactory.WEIBO && !shareHolder.weiboContent.isNullOrEmpty()) {
            shareHolder.weiboContent
        } else {
            listOfNotNull(shareHolder.title, shareHolder.getDisplayTitle()).joinToString(" ")
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, shareHolder.title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        val targeted = Intent(send).setPackage(packageName)
        if (targeted.resolveActivity(activity.packageManager) != null) {
            Navigator.startIntent(activity, targeted)
        } else {
            Toaster.showText(activity.getString(R.string.share_app_not_installed, label))
            Navigator.startIntent(activity, Intent.createChooser(send, ResUtil.getString(R.string.share_more_title)))
        }
        EventBusHelper.post(WebButton.ofText(methodType))
    }
}
