/*
 * Shows one CountryCode row and, when the row is tapped, hands its code back to the calling
 * activity as a result.
 */
package com.weltatix.jike.business.login.domain

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.Nulls
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class CountryCodeViewHolder(itemView: View, host: ItemList<CountryCode>) : ExposureViewHolder<CountryCode>(itemView, host) {
    @BindView(R.id.tv_country_code)
    lateinit var tvCountryCode: TextView
    @BindView(R.id.tv_country_name)
    lateinit var tvCountryName: TextView
    @BindView(R.id.tv_country_title)
    lateinit var tvCountryTitle: TextView

    override fun bindViews() {
        super.bindViews()
        // Clicks that arrive before data is bound are dropped by the filter. A tap puts the code
        // under the extra key "data", sets RESULT_OK and finishes the host activity, so the caller
        // reads the code in its result callback.
        RxView.clicks(itemView)
                .filter { hasData() }
                .subscribe {
                    val activity = ContextUtils.unwrapContext(itemView.context) as Activity
                    val data = Intent()
                    data.putExtra("data", this.data.code)
                    activity.setResult(Activity.RESULT_OK, data)
                    activity.finish()
                }
    }

    override fun onBind(oldItem: CountryCode?, item: CountryCode, position: Int) {
        // The title text is only written when takeIfVisible yields the view for a non-empty title,
        // while the name and code are written on every bind.
        tvCountryTitle.takeIfVisible { item.title.isNotEmpty() }?.text = Nulls.stringOrEmpty(item.title)
        tvCountryName.text = item.name
        tvCountryCode.text = item.code
    }

}
