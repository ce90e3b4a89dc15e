/*
 * Binds CountryCode items to list rows: BaseListAdapter calls createItemHolder for each new row,
 * which inflates list_item_country_code into the parent and builds a CountryCodeViewHolder that
 * keeps a reference to this adapter.
 */
package com.weltatix.jike.business.login.ui

import android.view.ViewGroup
import com.weltatix.jike.business.login.domain.CountryCode
import com.weltatix.jike.business.login.domain.CountryCodeViewHolder
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.ui.adapter.BaseListAdapter
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

class CountryCodeAdapter: BaseListAdapter<CountryCodeViewHolder, CountryCode>(CountryCodeViewHolder::class.java) {
    override fun createItemHolder(group: ViewGroup): CountryCodeViewHolder {
        return createCountryCodeHolder(group)
    }

    protected fun createCountryCodeHolder(parent: ViewGroup): CountryCodeViewHolder =
            CountryCodeViewHolder(ViewUtils.inflate(R.layout.list_item_country_code, parent), this)

    /**
     * Spacing between rows is half a dip, converted to pixels against hostContext.
     */
    override fun getCustomMargin(): Int = hostContext.dip(0.5f)
}
