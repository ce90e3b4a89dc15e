package com.weltatix.jike.business.debug.ui

import android.view.View
import android.widget.AdapterView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.UnitUtil

class PushVendorSelectListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Position 0 changes nothing, position 1 removes the stored vendor, and any later position
        // stores that item's normalised text.
        if (position == 0) {
            return
        }
        if (position == 1) {
            ServiceHub.storeService.remove("custom_push_vendor")
        } else {
            val vendor = parent.adapter.getItem(position) as String
            ServiceHub.storeService.put("custom_push_vendor", UnitUtil.normalize(vendor))
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }
}
