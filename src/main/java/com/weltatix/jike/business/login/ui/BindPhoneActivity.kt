/*
 * Phone binding screen driven by a BindPhoneConfig taken from the intent: checkIntent stores it,
 * and setupContent uses it for the title, tip, skip link, back icon and confirm text. Asking for a
 * code first checks with the server whether the number is already taken, and may show a dialog
 * before the SMS goes out. Confirming binds the number, shows a toast, may open password setup,
 * and then closes the screen.
 */
package com.weltatix.jike.business.login.ui

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.login.widget.PhoneCodeLoginView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class BindPhoneActivity : BaseLoginActivity() {

    /**
     * Assigned only in checkIntent when the extra is present; setupContent reads it, so it relies
     * on checkIntent having returned true first.
     */
    private lateinit var uiParam: BindPhoneConfig


    @BindView(R.id.phone_code_login_view)
    lateinit var phoneCodeLoginView: PhoneCodeLoginView
    @BindView(R.id.tv_skip)
    lateinit var tvSkip: View


    override fun checkIntent(intent: Intent): Boolean {
        // The cast is safe, so a missing extra and a Parcelable of another type both give null and
        // a false result.
        val config = intent.getParcelableExtra<Parcelable>("loginUiParam") as? BindPhoneConfig
        if (config != null) {
            uiParam = config
        }
        return config != null
    }

    override fun getLayoutResId(): Int = R.layout.activity_bind_phone

    override fun getInputEditText(): EditText? = phoneCodeLoginView.etUp

    override fun setupContent() {
        super.setupContent()

        tvTitle?.text = uiParam.title
        // The tip text is set only when takeIfVisible returns the view for a non-empty tip;
        // otherwise the safe call skips the assignment.
        tvSubtitle?.takeIfVisible { !uiParam.tip.isNullOrEmpty() }?.text = uiParam.tip

        // The skip link is wired only when the config allows skipping; a click records a tracking
        // event, then closes the screen without binding.
        tvSkip.takeIfVisible { uiParam.isSkippable }?.run {
            RxView.clicks(this)
                    .map(AnyToUnit)
                    .bindLifecycle(this)
                    .subscribe {
                        ServiceHub.statService.trackClickArgs(PageTrack.of("account_bind_phone_skip", currentPageName))
                        finish()
                    }
        }

        // A false isEnabled removes the back icon from the layout with GONE rather than just
        // hiding it.
        ivBack.visibility = if (!uiParam.isEnabled) View.GONE else View.VISIBLE

        // Read once at setup, before any binding, so the later toast reflects the state before
        // this bind: the modify text if a phone was already bound, the bind text if not.
        val bindPhone = UserManager.getInstance().isPhoneBound

        phoneCodeLoginView.run {
            setActionText(uiParam.confirmText)
            // successCallback runs only after the SMS request emits; a cancelled dialog or an
            // unbindable number never calls it.
            setGetCodeClick { successCallback ->
                val sendSmsCode = {
                    AccountApi.requestSmsCode(countryCode(), phone(), "BIND_PHONE")
                            .bindLifecycle(this)
                            .subscribe { successCallback() }
                }
                // Occupancy is checked before any code is sent. A free number gets the SMS at
                // once, while a taken number always shows a dialog first.
                AccountApi.checkPhoneOccupied(countryCode(), phone())
                        .bindLifecycle(this)
                        .subscribe { occupied ->
                            if (occupied.isOccupied) {
                                val builder = DialogManager.createBuilderForContext(this@BindPhoneActivity)
                                        .setTitle(R.string.tip)
                                // For a bindable number, cancel only dismisses the dialog, and the
                                // positive button sends the code.
                                if (occupied.isBindable) {
                                    builder.setMessage("此手机号已被其他帐号绑定，是否要将手机号绑定至本帐号，并解绑另一帐号？")
                                            .setNegativeButton(R.string.cancel, null)
                                            .setPositiveButton("确认操作") { _, _ ->
                                                sendSmsCode()
                                            }
                                } else {
                                    // For a number that can't be bound, the dialog shows the
                                    // server's reason with one button that only dismisses it, so
                                    // no code is sent.
                                    builder.setMessage(occupied.unbindableReason)
                                            .setPositiveButton("确认", null)
                                }
                                DialogManager.showBuilder(builder)
                            } else {
                                sendSmsCode()
                            }
                        }
            }
            setActionClick {
                // Sends the same country code and phone used for the code request, together with
                // the code typed into the view.
                AccountApi.bindMobilePhone(countryCode(), phone(), code())
                        .bindLifecycle(this)
                        .subscribe { needSetPassword ->
                            if (bindPhone) {
                                ToastHelper.showSuccessToast(R.string.action_modify)
                            } else {
                                ToastHelper.showSuccessToast(R.string.bind_phone)
                            }
                            // When the server asks for a password, ResetPasswordActivity opens
                            // with codeAction BIND_PHONE; this screen finishes in both cases.
                            if (needSetPassword) {
                                Intent(this@BindPhoneActivity, ResetPasswordActivity::class.java).run {
                                    putExtra("codeAction", "BIND_PHONE")
                                    Navigator.startIntent(this@BindPhoneActivity, this)
                                }
                            }
                            finish()
                        }
            }
        }

    }

    override fun getPageName(): String = "ACCOUNT_BIND_PHONE"
}
