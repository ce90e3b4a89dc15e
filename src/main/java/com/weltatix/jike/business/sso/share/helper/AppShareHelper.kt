/*
 * Shows the app invitation share sheet inside a given dialog. It binds the dialog's views and
 * builds "APP" ShareData with fixed texts and images. Its invitation link carries source_username
 * when a user is logged in. It then builds a ShareMenu session with the browser entry enabled,
 * takes its view-method map as sharePresenter, sets the title and opens the sheet.
 */
package com.weltatix.jike.business.sso.share.helper

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.share.ShareData
import io.belvinor.jellow.R

class AppShareHelper : AbsHelper() {


    companion object
    
    fun showInviteShare(activity: Activity, view: Dialog) {
        // Binding must come first, because showShareDialog uses layContainer and tvCancel.
        ButterKnife.bind(this, view)

        // Without a logged-in user the link goes without source_username.
        val url = appendSourceUsername("https://m.share.example/share")
        val shareHolder = ShareData.newBuilder("APP")
            .withTitle("猜猜我最近对什么感兴趣")
            .withMomentTitle("猜猜我最近对什么感兴趣")
            .withContent("FriendApp，和好朋友一起玩，加倍的快乐")
            .withWeiboContent("猜猜我最近对什么感兴趣 → ${appendWeiboSource(url)}")
            .withLinkUrl(url)
            .withTargetUrl(url)
            .withThumbUrl("https://assets.share.example/image/illustration_invitation_wechat.png")
            .withPictures(listOf("https://assets.share.example/image/illustration_invitation_weibo.png"))
            .build()
        val shareMenu = ShareMenu.Session(activity, shareHolder)
            .forBrowser(true)
        // Assigned before showShareDialog, which needs it to lay out the entries.
        sharePresenter = ShareEntryLayout(shareMenu.viewMethodMap)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "去找我的朋友"
        showShareDialog(activity, view, shareHolder)
    }

}
