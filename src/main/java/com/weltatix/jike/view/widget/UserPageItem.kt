/*
 * Builds a row with an icon, a title, a "new" badge, a message count, an avatar and a hint, set up
 * from XML attributes or from a MeEntry through create. The badges compete for one spot. Each
 * visibility request is stored in a map keyed by priority, and on every change the adjuster with
 * the highest key gets true and all others get false. Setting the message count also swaps the
 * icon between two resources, but only when both are nonzero.
 */
package com.weltatix.jike.view.widget

import com.weltatix.jike.core.util.SystemUtil

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.click.view.DaImageView
import com.weltatix.jike.data.server.meta.configs.MeEntry
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class UserPageItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GradualLinearLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.iv_icon)
    lateinit var ivIcon: DaImageView

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    @BindView(R.id.tv_new)
    lateinit var tvNewIcon: TextView

    @BindView(R.id.tv_msg_count)
    lateinit var tvMsgCount: TextView

    @BindView(R.id.iv_new_msg_avatar)
    lateinit var ivNewMsgAvatar: ImageView

    @BindView(R.id.tv_hint)
    lateinit var tvHint: TextView

    private var defaultIconRes: Int = 0
    private var hiddenIconRes: Int = 0

    /**
     * Maps a priority key to the callback that shows or hides one badge. Only badges that
     * currently ask to be visible stay in the map.
     */
    private val adjustMsgVisibleMap = HashMap<Int, ((Boolean) -> Unit)>()

    init {
        initView(context, attrs)
    }

    fun setTitle(@StringRes resId: Int) {
        tvTitle.setText(resId)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(this.context, R.layout.layout_user_page_item, this)
        // In the layout editor ButterKnife is not used. Only these four fields are fetched through
        // SystemUtil.findCachedView, and the corner decoration is not applied.
        if (isInEditMode) {
            ivIcon = SystemUtil.findCachedView<DaImageView>(this, R.id.iv_icon)
            tvTitle = SystemUtil.findCachedView<TextView>(this, R.id.tv_title)
            tvMsgCount = SystemUtil.findCachedView<TextView>(this, R.id.tv_msg_count)
            ivNewMsgAvatar = SystemUtil.findCachedView<ImageView>(this, R.id.iv_new_msg_avatar)
        } else {
            ButterKnife.bind(this)
            ViewDecorator.newCornerFill(R.color.jike_yellow).setRadius(8f).bind(tvNewIcon)
        }

        useAttrs(attrs, AppResources.Styleable.UserPageItem) {
            val iconRes = getResourceId(1, 0)
            // A zero id means the icon attribute is absent. Otherwise the drawable is applied
            // later through post, not right away.
            if (iconRes > 0) {
                ivIcon.post {
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(this@UserPageItem.context, iconRes))
                }
            }
            // The attribute at index 0 works inverted: true turns the icon shadow off, and the
            // default of false keeps it on.
            ivIcon.setNeedImageShadow(!getBoolean(0, false))
            tvTitle.text = getString(2)
        }

        setBackgroundColorRes(R.color.jike_background_white)
    }

    fun setNewIconVisible(visible: Boolean) {
        // Registers with key 3, the highest key used here, so while it is present it wins over the
        // count at key 2.
        addVisibilityAdjuster(visible, 3) { v ->
            tvNewIcon.setVisibleOrGone { v }
        }
    }

    fun setMsgCount(count: Int) {
        // Key 2 loses to the new badge. The count text is refreshed only when this adjuster is
        // handed true.
        addVisibilityAdjuster(count > 0, 2) { v ->
            tvMsgCount.takeIfVisible { v }?.run {
                setMsgCountText(count)
            }
        }

        updateIconRes()
    }

    private fun setMsgCountText(count: Int) {
        // For example, 150 gives "･･･" with font padding on, and 7 gives "7" with font padding
        // off.
        val isLarge = count > 99
        tvMsgCount.text = if (isLarge) "･･･" else count.toString()
        tvMsgCount.includeFontPadding = isLarge
    }

    private fun addVisibilityAdjuster(visible: Boolean, order: Int, adjuster: (Boolean) -> Unit) {
        if (visible) {
            adjustMsgVisibleMap[order] = adjuster
            applyVisibilityAdjusters()
        } else {
            // The hide callback runs before the entry is removed, because applyVisibilityAdjusters
            // only calls entries still in the map. The re-run that follows lets a lower-key badge
            // show again.
            adjuster(false)
            adjustMsgVisibleMap.remove(order)
            applyVisibilityAdjusters()
        }
    }

    private fun applyVisibilityAdjusters() {
        if (adjustMsgVisibleMap.isNotEmpty()) {
            // With keys {2, 3}, maxKey is 3, so the new badge gets true and the count gets false.
            // An empty map leaves every view as it is.
            val keys = adjustMsgVisibleMap.keys.toTypedArray().apply { this.sort() }
            val maxKey = keys[keys.size - 1]

            adjustMsgVisibleMap.forEach { (key, adjust) ->
                adjust(key == maxKey)
            }
        }
    }

    private fun updateIconRes() {
        if (defaultIconRes == 0 || hiddenIconRes == 0) {
            return
        }

        // 有新关注或者消息的时候，切换 icon
        val iconRes = if (ivNewMsgAvatar.visibility == View.VISIBLE || tvMsgCount.visibility == View.VISIBLE) defaultIconRes else hiddenIconRes
        ivIcon.setImageResource(iconRes)
    }

    /**
     * View.isShown is true only when this view and all of its ancestors are visible and the view
     * is attached to a window.
     */
    fun isMsgCountShown(): Boolean {
        return tvMsgCount.isShown
    }

    fun isHintShown(): Boolean {
        return tvHint.isShown
    }

    companion object {

        /**
         * Builds a row in code and loads entry.icon with Glide. Each click opens entry.url,
         * records a "dynamic_entry" stat with the text and url, and then calls onClickListener
         * with the row.
         */
        fun create(context: Context, entry: MeEntry, onClickListener: (UserPageItem) -> Unit): UserPageItem {
            val item = UserPageItem(context)
            RgGlideRequests.with(item).load(entry.icon).into(item.ivIcon)
            item.tvTitle.text = entry.text
            item.clicks().subscribe {
                Navigator.openUrlAsync(context, entry.url)
                ServiceHub.getStatService().trackClickWithMap(entry, "dynamic_entry", mapOf("text" to entry.text, "url" to entry.url))
                onClickListener(item)
            }

            return item
        }
    }
}
