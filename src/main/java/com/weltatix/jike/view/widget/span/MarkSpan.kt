/*
 * A span built from a color and a click handler; when the mark is non-null, a click opens the
 * mark's target URL and logs a click with the current page name.
 */
package com.weltatix.jike.view.widget.span

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.Mark
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan

class MarkSpan(color: Int, private var mark: Mark?) : ColorClickSpan(color, {
    if (mark != null) {
        Navigator.openUrl(it.context, mark.targetUrl)
        ServiceHub.getStatService().trackClickWithMap(mark, "view_content_url", mapOf("page_name" to ServiceHub.getStatService().getContextName(it.context)))
    }
})
