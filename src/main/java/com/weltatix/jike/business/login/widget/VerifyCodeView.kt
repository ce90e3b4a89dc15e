/*
 * Code-only input: the action passes the lower field to verifyCodeAndProceed, which calls
 * actionClick on success. Without a lower field, nothing happens.
 */
package com.weltatix.jike.business.login.widget

import android.content.Context
import android.util.AttributeSet
import io.belvinor.jellow.R

class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseLoginInputView(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int = R.layout.layout_verify_code

    fun code(): String {
        return etDown?.text.toString().trim()
    }

    override fun onActionClick() {
        etDown?.let {
            LoginViewHelper.verifyCodeAndProceed(it, { actionClick.invoke() })
        }
    }
}
