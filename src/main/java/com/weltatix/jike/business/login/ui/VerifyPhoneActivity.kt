/*
 * First step for an account that already has a bound phone. It shows the masked bound number,
 * requests an SMS code for it with the action from the intent, and on success forwards the phone,
 * area code, action and type to VerifyCodeActivity. A second control lets the user say the number
 * is no longer in use. The server then replies with a link, which opens in place of this screen.
 */
package com.weltatix.jike.business.login.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.login.widget.LoginViewHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.jellow.R

class VerifyPhoneActivity : BaseLoginActivity() {

    @BindView(R.id.tv_phone)
    lateinit var tvPhone: TextView

    @BindView(R.id.tv_action)
    lateinit var tvAction: TextView

    @BindView(R.id.tv_phone_not_use)
    lateinit var tvPhoneNotUse: View

    private var codeAction: String = ""
    private var type: String = ""

    override fun checkIntent(intent: Intent): Boolean {
        codeAction = intent.getStringExtra("codeAction") ?: ""
        type = intent.getStringExtra("type") ?: ""
        // Opens only when an action is given and a phone is bound, because the number comes from
        // the logged-in user rather than from the intent.
        return codeAction.isNotEmpty() && UserManager.getInstance().isPhoneBound
    }

    override fun setupContent() {
        super.setupContent()
        // The user is read once here, and every later click reuses these values.
        val user = UserManager.getInstance().user
        ViewDecorator.newCornerFill(R.color.jike_yellow).setRadius(8f).bind(tvAction)
        tvPhone.text = "${user.areaCode} ${LoginViewHelper.maskPhone(user.mobilePhoneNumber)}"
        RxView.clicks(tvAction).doOnNext {
            // is_first is true for this first code request, while resends on VerifyCodeActivity
            // log false.
            ServiceHub.statService.trackClickArgs(PageTrack.of("account_dynamic_code", currentPageName)
                    .addParam(Pair("is_first", true)))
        }.bindLifecycle(this).subscribe {
            AccountApi.requestSmsCode(user.areaCode, user.mobilePhoneNumber, codeAction)
                    .bindLifecycle(this).subscribe {
                        val intent = Intent(this, VerifyCodeActivity::class.java)
                                .putExtra("phone", user.mobilePhoneNumber)
                                .putExtra("countryCode", user.areaCode)
                                .putExtra("codeAction", codeAction)
                                .putExtra("type", type)
                        Navigator.startIntent(this, intent)
                        // Finishing drops this screen, so going back from the code screen does not
                        // return here.
                        finish()
                    }
        }

        RxView.clicks(tvPhoneNotUse).bindLifecycle(this).subscribe {
            AccountApi.requestChangeDeprecatedPhone()
                    .bindLifecycle(this).subscribe { phone ->
                        if (!phone.link.isNullOrEmpty()) {
                            Navigator.openUrl(this, phone.link)
                            finish()
                        }
                    }
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_verify_phone

    override fun getPageName() = "ACCOUNT_SAFETY_VERIFICATION"

}
