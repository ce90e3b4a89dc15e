/*
 * Phone-only login input: a clear icon empties the phone field, and the action button calls
 * actionClick only after LoginViewHelper accepts the country code and number.
 */
package com.weltatix.jike.business.login.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.belvinor.jellow.R

class PhoneInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CountryCodeLoginInputView(context, attrs, defStyleAttr) {

    private lateinit var ivClear: View

    override fun getLayoutId(): Int = R.layout.layout_phone_input

    override fun onActionClick() {
        val editText = etUp ?: return
        LoginViewHelper.verifyPhoneAndProceed(tvCountryCode, editText, { actionClick.invoke() }, null)
    }

    override fun setupView(attrs: AttributeSet?) {
        // ivClear is lateinit and assigned only here, so setupView must run before it is used.
        ivClear = findViewById(R.id.iv_clear)
        ivClear.setOnClickListener { etUp?.setText("") }
    }

}
