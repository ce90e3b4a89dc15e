/*
 * Base for share card views: inflates the given layout once at construction and exposes it as
 * view.
 */
package com.weltatix.jike.business.chat.sharecard

import android.content.Context
import android.view.View
import com.weltatix.jike.core.util.ViewUtils

abstract class ShareCardPresenter(context: Context, layoutId: Int) {

    val view: View = ViewUtils.inflate(context, layoutId)

}
