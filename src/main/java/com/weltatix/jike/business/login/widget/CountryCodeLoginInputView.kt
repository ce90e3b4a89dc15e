/*
 * Extends the login form with a country-code label: tapping it opens CountryCodeFragment for a
 * result and writes the returned "data" string into the label, which countryCode() reads back.
 * phone() returns the upper input's text with spaces removed, and setCountryCode fills the label
 * from code.
 */
package com.weltatix.jike.business.login.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.login.ui.CountryCodeFragment
import com.weltatix.jike.core.transfer.IntentResultHelper
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.jellow.R

abstract class CountryCodeLoginInputView @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, i: Int = 0) : BaseLoginInputView(context, set, i) {

    protected var tvCountryCode: TextView

    init {
        // The layout from getLayoutId must contain tv_country_code, or this lookup fails during
        // construction.
        tvCountryCode = findViewById(R.id.tv_country_code)
        tvCountryCode.clicks().subscribe {
            // The view's context must resolve to an AppCompatActivity; any other type makes this
            // cast throw.
            val activity = ContextUtils.getActivity(getContext()) as AppCompatActivity
            IntentResultHelper(activity)
                    .requestResult(Navigator.buildFragmentIntent(
                            getContext(),
                            CountryCodeFragment::class.java,
                            bundleOf("need_init_account" to false)))
                    .doOnSuccess { bundle ->
                        tvCountryCode.text = bundle.getString("data")
                    }
                    .subscribe()
        }
    }

    fun countryCode(): String {
        return tvCountryCode.text.toString()
    }

    fun phone(): String {
        // Example: "12 34 56" becomes "123456".
        return etUp?.text.toString().replace(" ", "")
    }

    fun setCountryCode(code: String) {
        // An empty code is ignored, leaving the current label unchanged.
        if (code.isNotEmpty()) {
            tvCountryCode.text = code
        }

    }
}
