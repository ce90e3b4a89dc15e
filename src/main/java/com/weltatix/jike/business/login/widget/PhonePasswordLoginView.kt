/*
 * Phone-plus-password login input: password() reads the trimmed lower field, and the action
 * validates it with RegexPatterns before calling actionClick. showVerifyInput reveals an extra
 * verification block in the layout.
 */
package com.weltatix.jike.business.login.widget

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.helper.RegexPatterns
import io.belvinor.jellow.R

class PhonePasswordLoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CountryCodeLoginInputView(context, attrs, defStyleAttr) {

    fun password(): String =
        etDown?.text.toString().trim()

    override fun getLayoutId(): Int = R.layout.layout_phone_password_login

    override fun onActionClick() {
        val editText = etDown ?: return

        // A hidden password field skips validation and goes straight to actionClick; a visible
        // invalid one shakes with an error instead.
        if (editText.isShown && !RegexPatterns.isValidPassword(password())) {
            LoginViewHelper.showShakeError(editText, R.string.err_msg_password_not_valid)
        } else {
            actionClick.invoke()
        }
    }

    /**
     * Shows the extra verification input the server asked for (lay_verify in the layout).
     */
    fun showVerifyInput() {
        findViewById<android.view.View>(R.id.lay_verify)?.visibility = VISIBLE
    }
}
