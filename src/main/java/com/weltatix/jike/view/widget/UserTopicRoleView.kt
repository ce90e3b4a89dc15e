/*
 * Shows an icon and a line of text for either a topic role or a verification notice. The content
 * is inflated from layout_topic_role into this row. The init block binds the icon and text views.
 * setData and setVerifyMessage then fill those views and can attach a click on the whole view that
 * opens a URL.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightLinearLayout
import com.weltatix.jike.data.server.meta.user.TopicRole
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R

/**
 * 话题身份信息 View
 */
class UserTopicRoleView constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightLinearLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.iv_icon)
    lateinit var ivIcon: ImageView

    @BindView(R.id.tv_text)
    lateinit var tvText: TextView

    init {
        View.inflate(context, R.layout.layout_topic_role, this)

        // In the layout editor, binding and layout params are skipped, so there ivIcon and tvText
        // stay unset.
        if (!isInEditMode) {
            ButterKnife.bind(this)
            orientation = HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setData(topicRole: TopicRole) {
        RgGlideRequests.with(this)
                .load(topicRole.picUrl)
                .into(ivIcon)
        tvText.text = topicRole.text
        // A click handler is attached only when the role has a non-empty url. An empty url
        // attaches no click subscription here.
        topicRole.url.takeIf { it.isNotEmpty() }?.apply {
            RxView.clicks(this@UserTopicRoleView)
                    .subscribe {
                        Navigator.openUrlAsync(context, this)
                    }
        }
    }

    fun setVerifyMessage(verifyMessage: String) {
        RgGlideRequests.with(this)
                .load(R.drawable.ic_common_verified)
                .into(ivIcon)
        tvText.text = verifyMessage
        // Multi-line text is allowed so a long verify message wraps instead of staying on one
        // line.
        tvText.setSingleLine(false)

        RxView.clicks(this@UserTopicRoleView)
                .subscribe {
                    // The target URL is read from the config manifest when the click happens, not
                    // when subscribing.
                    Navigator.openUrlAsync(context, DcConfigManager.getManifest().base.pageUrls.authenticationNotice)
                }
    }

}
