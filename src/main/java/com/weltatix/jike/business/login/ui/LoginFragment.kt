/*
 * Hosts the login screen: initView passes Navigator.createLoginContainer a map of four keys to
 * lambdas that each only record a click statistic, then wires the back, menu and agreement-text
 * views. The fragment listens on the event bus between onCreate and onDestroy; when a
 * UserUpdateEvent arrives it finishes the host activity and posts an EmptyStub for other
 * listeners.
 */
package com.weltatix.jike.business.login.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.event.EmptyStub
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.android.sdk.core.view.updateSize
import org.greenrobot.eventbus.Subscribe

/**
 * 登录页面的fragment
 */

class LoginFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, not initView, so the subscription spans the whole fragment
        // lifetime and pairs with the unregister in onDestroy.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun getLayoutRes(): Int = io.belvinor.jellow.R.layout.fragment_login

    override fun getPageName(): String = "LOGIN"

    override fun initView(root: View) {
        val layLogin = root.findViewById<FrameLayout>(R.id.layLogin)
        layLogin.addView(Navigator.createLoginContainer(rgActivity, mapOf(
                "wechat" to { trackLoginClick("微信登录") },
                "qq" to { trackLoginClick("QQ登录") },
                "phone" to { trackLoginClick("手机登陆") },
                "weibo" to { trackLoginClick("微博登陆") }
        )))
        StatusBarUtils.padToolbar(root.findViewById<FrameLayout>(R.id.layToolbar))
        StatusBarUtils.setStatusBarDarkMode(rgActivity, true)

        // The picture width is 45% of the screen width, truncated: on a 1080-pixel-wide screen,
        // 1080 * 0.45 = 486.
        root.findViewById<ImageView>(R.id.ivPic).updateSize(width = (DisplayUtil.screenWidth * 0.45).toInt())

        // 返回
        root.findViewById<ImageView>(R.id.ivBack).clicks()
                .subscribe {
                    rgActivity.finish()
                }

        //更多选项
        root.findViewById<ImageView>(R.id.ivMenu).clicks()
                .subscribe {
                    Navigator.openFragment(rgActivity, MenuFragment::class.java, bundleOf("need_init_account" to false))
                }

        // 隐私说明
        root.findViewById<SliceTextView>(R.id.tvTips)
                .setSlices(Navigator.buildAgreementSlices(rgActivity))
    }


    /**
     * Sends a click event named login_button for page LOGIN, with the given title as a parameter.
     */
    private fun trackLoginClick(title: String) {
        ServiceHub.getStatService()
                .trackClickArgs(PageTrack.of("login_button", getPageName()).addParam("title" to title))
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Finish is called before the post, so the host is already finishing when EmptyStub
        // reaches other subscribers.
        rgActivity.finish()
        EventBusHelper.post(EmptyStub())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
