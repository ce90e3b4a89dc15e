/*
 * Builds a row of five share icons (WeChat Moments, WeChat friends, QQ, Weibo, save), lays them
 * into a container and reports which one was tapped. iconMap is filled at construction and pairs
 * each icon view with its label string resource. That resource id is what click listeners receive
 * to identify the platform. layoutItems attaches the views to a parent, listenerObs streams their
 * clicks, and prepareShare is a hook that subclasses may override.
 */
package com.weltatix.jike.business.sso.share.helper.platform

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.core.util.DeviceUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.view.widget.VerticalIconTextItemLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R
import io.reactivex.Observable

abstract class PlatformShareHelper<T : ClientItem>(private val activity: Activity = Activity()) : AbsHelper() {
    /**
     * LinkedHashMap keeps insertion order, so icons are laid out in the order listed.
     */
    private val iconMap: LinkedHashMap<View, Int> = linkedMapOf(
            //分享到微信朋友圈
            createIconItem(ResUtil.getString(R.string.platform_wechat_moment), R.drawable.ic_share_wechat_timeline_white) to R
                    .string
                    .platform_wechat_moment,
            //分享给微信好友
            createIconItem(ResUtil.getString(R.string.platform_wechat_friends), R.drawable.ic_share_wechat_white) to R.string
                    .platform_wechat_friends,
            //分享到 QQ
            createIconItem(ResUtil.getString(R.string.platform_qq), R.drawable.ic_share_qq_white) to R.string.platform_qq,
            //分享到微博
            createIconItem(ResUtil.getString(R.string.platform_weibo), R.drawable.ic_share_weibo_white) to R.string.platform_weibo,
            createIconItem(ResUtil.getString(R.string.save), R.drawable.ic_share_card_save_white) to R.string.save)


    /**
     * Gives white title text, no press mask and a 10dp gap between icon and title.
     */
    private fun createIconItem(title: String, iconRes: Int): View {
        return with(VerticalIconTextItemLayout(activity)) {
            setTitle(title)
            setMaskEnable(false)
            setIcon(activity.drawable(iconRes))
            setTitleColor(activity.color(R.color.white))
            setVerticalDistance(context.dip(10f))
            this
        }
    }

    /**
     * Adds the same view instances each time it is called. A view that already has a parent cannot
     * be added again, so call this once per helper.
     */
    fun layoutItems(viewGroup: ViewGroup) {
        iconMap.keys.forEachIndexed { index, view ->
            viewGroup.addView(view)
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            // On a phone the start margins come out as 20, 15, 15, 15, 15 dp; on a tablet the gaps
            // after the first become 24 dp.
            layoutParams.marginStart = viewGroup.context.dip(if (index == 0) 20f else if (DeviceUtil.isTablet) 24f else 15f)
            view.layoutParams = layoutParams
        }
        // The 20dp end padding matches the first icon's 20dp start margin.
        viewGroup.setPadding(viewGroup.paddingLeft, viewGroup.paddingTop, viewGroup.context.dip(20f), viewGroup.paddingBottom)
    }

    /**
     * 用户点击选中的平台
     */
    fun listenerObs(): Observable<Int> {
        // Each click is mapped to its view's resource id, and merging gives one stream for all
        // five icons.
        return Observable.merge(iconMap.keys.map { view -> RxView.clicks(view).map { iconMap.getValue(view) } })
    }

    open fun prepareShare(index: Int, t: T, sourceCard: Bundle?, compressedImgUrl: String, originalImgUrl: String) {
        // Nothing to prepare by default
    }

}
