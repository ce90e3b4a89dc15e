/*
 * Click handler that opens the agreement page from the config manifest, with a query flag that
 * turns off the header share icon.
 */
package com.weltatix.jike.global

import android.content.Context
import android.net.Uri
import android.view.View

class AgreementLinkClick(val context: Context) : (View) -> Unit {

    override fun invoke(itView: View) {
        Navigator.openUrlAsync(context, Uri.parse(DcConfigManager.getManifest().base.pageUrls.appAgreement).buildUpon()
                .appendQueryParameter("displayHeaderShareIcon", "false").toString())
    }
}
