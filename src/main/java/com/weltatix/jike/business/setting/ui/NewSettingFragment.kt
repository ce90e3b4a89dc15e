/*
 * Settings screen in which each ButterKnife-bound row opens a screen, a web page or a confirmation
 * dialog through a click stream tied to the fragment's lifecycle. The fragment registers with
 * EventBus in onViewCreated and unregisters in onDestroyView, so UserUpdateEvent reaches onEvent
 * only between those two calls, and onEvent then shows or hides the logout row. Clearing the cache
 * deletes the cache directory and empties the cache service inside RxUtil.io, then shows a toast.
 * initView also hands the root view to SettingEggPresenter, which wires its own views on the same
 * layout.
 */
package com.weltatix.jike.business.setting.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.login.domain.LogoutHelper
import com.weltatix.jike.business.setting.ui.block.BlockListFragment
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.AppDirectories
import com.weltatix.jike.core.util.RxUtil
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.upgrade.UpgradeManager
import com.weltatix.jike.view.widget.RgSettingTab
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.fragment_setting.view.*
import org.greenrobot.eventbus.Subscribe

class NewSettingFragment : BaseFragment() {
    /**
     * These lateinit views are filled by ButterKnife from fragment_setting; reading one before
     * binding throws UninitializedPropertyAccessException, so initView depends on binding having
     * run first.
     */
    @BindView(R.id.lay_edit_profile)
    lateinit var layEditProfile: View
    @BindView(R.id.lay_clear_cache)
    lateinit var layClearCache: RgSettingTab
    @BindView(R.id.lay_my_collects)
    lateinit var layMyCollects: View
    @BindView(R.id.layPrivacyPolicy)
    lateinit var layPrivacyPolicy: View
    @BindView(R.id.layUserAgreement)
    lateinit var layUserAgreement: View
    @BindView(R.id.lay_avatar_greet)
    lateinit var layAvatarGreet: View
    @BindView(R.id.lay_private)
    lateinit var layPrivate: View
    @BindView(R.id.lay_logout)
    lateinit var layLogout: View
    private lateinit var eggPresenter: SettingEggPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The matching unregister in onDestroyView keeps onEvent from touching layLogout after its
        // view is gone.
        EventBusHelper.register(this)
        StatusBarUtils.setContentTopMargin(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    override fun getSecondaryPageName(): String {
        return getString(R.string.activity_title_settings)
    }

    /**
     * The lint check is suppressed because the Disposables returned by each subscribe call are not
     * kept.
     */
    @SuppressLint("CheckResult")
    override fun initView(view: View) {

        layMyCollects.clicks()
            .bindLifecycle(this)
            .subscribe { Navigator.openCollectList(requireActivity()) }

        layClearCache.clicks()
            .bindLifecycle(this)
            .subscribe {
                // The view is inflated against the activity's content view with attachToRoot
                // false, so its layout params resolve while the dialog attaches it through
                // setView.
                val clearCacheView = LayoutInflater.from(context).inflate(R.layout.dialog_clear_cache, ContextUtils.getContentView(requireActivity()), false)
                // Only the positive button calls clearCache; the negative button has a null
                // listener.
                DialogManager.showBuilder(DialogManager.createBuilderForContext(requireActivity())
                    .setView(clearCacheView).setPositiveButton(R.string.ok) { _, _ -> clearCache() }
                    .setNegativeButton(R.string.cancel, null))
            }


        layPrivate.clicks()
            .bindLifecycle(this)
            .subscribe {
                Navigator.openFragment(requireActivity(), BlockListFragment::class.java)
            }

        layLogout.clicks()
            .bindLifecycle(this)
            .subscribe {
                // Logging out needs confirmation: LogoutHelper.logout runs only from the positive
                // button.
                DialogManager.showBuilder(DialogManager.createBuilder(layLogout)
                    .setTitle(R.string.account_logout)
                    .setMessage("退出登录后将回到新用户初始状态，下次登录时将载入保存在帐号中的数据。")
                    .setPositiveButton(R.string.account_logout) { _, _ -> LogoutHelper.logout(requireActivity()) }
                    .setNegativeButton(R.string.cancel, null))
            }

        layAvatarGreet.clicks()
            .bindLifecycle(this)
            .subscribe {
                Navigator.openFragment(requireActivity(), AvatarGreetFragment::class.java)
            }

        // Both URLs are read from the DcConfigManager manifest at click time rather than when the
        // view is built, so a manifest that changes while the screen is open is honored.
        layUserAgreement.clicks()
            .bindLifecycle(fragment())
            .subscribe {
                Navigator.openUrlAsync(requireActivity(), DcConfigManager.getManifest().base.pageUrls.appAgreement)
            }

        layPrivacyPolicy.clicks()
            .bindLifecycle(fragment())
            .subscribe {
                Navigator.openUrlAsync(requireActivity(), DcConfigManager.getManifest().base.pageUrls.privacyPolicy)
            }

        layEditProfile.clicks()
            .bindLifecycle(this)
            .subscribe {
                Navigator.openEditPersonalInfo(requireActivity())
            }

        // This row is found through the Kotlin synthetic lookup on the root view, not through
        // ButterKnife.
        view.layUpgradeApp.clicks()
            .bindLifecycle(this)
            .subscribe {
                // The loading dialog is shown before the update check starts, and the check's flow
                // is bound to the fragment's lifecycle and subscribed without callbacks.
                DialogUtil.showLoadingDialog(activity())
                val flow = UpgradeManager.checkUpdate(rgActivity, true)
                flow.bindLifecycle(fragment()).subscribe()
            }

        // The presenter binds ivGuoguo, ivCreate and tvBuild from this same root view.
        eggPresenter = SettingEggPresenter(view)

    }

    private fun clearCache() {
        // The directory delete and the service clear run in order inside one RxUtil.io block, and
        // the toast fires when that stream emits.
        RxUtil.io {
            AppDirectories.getCacheDir().deleteRecursively()
            ServiceHub.getCacheService().clear()
        }
            .bindLifecycle(this)
            .subscribe { Toaster.showText("缓存已清除") }
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // This runs on every UserUpdateEvent, so the logout row is gone whenever the current user
        // is not a logged-in user.
        val isLoginUser = UserManager.getInstance().isLoginUser()
        layLogout.setVisibleOrGone { isLoginUser }
    }

    override fun getPageName(): String = "SETTINGS"

    override fun getLayoutRes(): Int = R.layout.fragment_setting

}
