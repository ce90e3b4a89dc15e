/*
 * Fills the country code row holder's three TextView fields, title, name and code, from its item
 * view. Any missing or non-TextView id makes construction throw; unbind clears only the held
 * holder and throws if called twice.
 */
package com.weltatix.jike.business.login.domain;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class CountryCodeViewHolder_ViewBinding implements Unbinder {
    private CountryCodeViewHolder target;

    public CountryCodeViewHolder_ViewBinding(CountryCodeViewHolder countryCodeViewHolder, View view) {
        this.target = countryCodeViewHolder;
        // Lookups run in field order, so the first absent id is the one reported in the exception.
        countryCodeViewHolder.tvCountryTitle = Utils.findRequiredViewAsType(view, R.id.tv_country_title, "field 'tvCountryTitle'", TextView.class);
        countryCodeViewHolder.tvCountryName = Utils.findRequiredViewAsType(view, R.id.tv_country_name, "field 'tvCountryName'", TextView.class);
        countryCodeViewHolder.tvCountryCode = Utils.findRequiredViewAsType(view, R.id.tv_country_code, "field 'tvCountryCode'", TextView.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
