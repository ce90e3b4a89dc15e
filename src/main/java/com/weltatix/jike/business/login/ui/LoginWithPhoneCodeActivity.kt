/*
 * Phone-number login screen that requests a one-time SMS code through AccountApi with the action
 * "PHONE_MIX_LOGIN". On success it logs a click stat, opens VerifyCodeActivity with the phone,
 * country code, action and a sign_up or log_in type, then closes itself. A link switches to
 * password login and passes on whatever phone and country code have been typed so far. The back
 * key is intercepted by a confirm dialog, and declining it posts an SsoCallbackHelper event before
 * finishing. Every subscription here is tied to the activity through bindLifecycle.
 */
package com.weltatix.jike.business.login.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.login.widget.PhoneInputView
import com.weltatix.jike.business.sso.auth.SsoCallbackHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.DialogOption
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import io.belvinor.jellow.R

class LoginWithPhoneCodeActivity : BaseLoginActivity() {

    @BindView(R.id.phone_input)
    lateinit var phoneInputView: PhoneInputView

    @BindView(R.id.tv_login_with_phone_password)
    lateinit var tvLoginWithPhonePassword: View

    override fun setupContent() {
        super.setupContent()
        // Each tap opens the password screen without finishing this one, so going back from there
        // returns here; the "phone" and "countryCode" extras are the keys that
        // LoginWithPhonePasswordActivity reads to prefill its fields.
        tvLoginWithPhonePassword.clicks().bindLifecycle(this).subscribe {
            val intent = Intent(this, LoginWithPhonePasswordActivity::class.java)
                    .putExtra("phone", phoneInputView.phone())
                    .putExtra("countryCode", phoneInputView.countryCode())
            Navigator.startIntent(this, intent)
        }
        phoneInputView.setActionClick {
            // The same action string is forwarded unchanged below as the codeAction extra, and the
            // next screen opens only from doOnNext, which runs only after the request emits.
            AccountApi.requestSmsCode(phoneInputView.countryCode(), phoneInputView.phone(), "PHONE_MIX_LOGIN")
                    .doOnNext { sms ->
                        ServiceHub.statService.trackClickArgs(PageTrack.of("account_dynamic_code", currentPageName).addParam("is_first" to true))
                        val intent = Intent(this, VerifyCodeActivity::class.java)
                                .putExtra("phone", phoneInputView.phone())
                                .putExtra("countryCode", phoneInputView.countryCode())
                                .putExtra("codeAction", "PHONE_MIX_LOGIN")
                                .putExtra("type", if (sms.isRegister) "sign_up" else "log_in")
                        Navigator.startIntent(this, intent)
                        // Finishing after starting the verify screen removes this screen from the
                        // back stack, so going back from verification does not land here.
                        finish()
                    }
                    .bindLifecycle(this)
                    .subscribe()

        }
    }

    /**
     * The phone input's etUp field is the EditText handed to the base class.
     */
    override fun getInputEditText(): EditText? {
        return phoneInputView.etUp
    }

    override fun onPause() {
        super.onPause()
    }

    // 拦截后退键
    override fun onBackPressed() {
        // The view stat is logged before the dialog is shown, and the click stat inside the
        // subscription repeats the same title and adds the text of the chosen button.
        ServiceHub.statService.trackViewArgs(PageTrack.of("pop_up_window", currentPageName).addParam("title" to "真的不登录吗？只差一步，更多惊喜等着你噢"))
        val options = DialogOption.newBuilder(this)
                .negativeText("不用了")
                .positiveText("试试看")
                .title("真的不登录吗？只差一步，更多惊喜等着你噢")
                .build()
        DialogUtil.createOptionObservable(options).bindLifecycle(this)
                .subscribe { yes ->
                    ServiceHub.statService.trackClickArgs(PageTrack.of("pop_up_window", currentPageName).addParam("title" to "真的不登录吗？只差一步，更多惊喜等着你噢").addParam("content" to if (yes) "试试看" else "不用了"))
                    // Choosing the positive button only dismisses the dialog and leaves the user
                    // on this screen. super.onBackPressed is never called, so the back key by
                    // itself never closes the screen.
                    if (!yes) {
                        // The event is posted before finish, so bus subscribers receive it while
                        // this activity is still alive.
                        EventBusHelper.post(SsoCallbackHelper())
                        finish()
                    }
                }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_with_phone_code
    }

    override fun getPageName(): String = "ACCOUNT_LOG_IN_BY_DYNAMIC_CODE"
}
