/*
 * Page display options. Visibility is fixed at construction, and an optional title may be set
 * later.
 */
package com.weltatix.jike.business.web.model

class PageOptions(val visible: Boolean) {
    var title: String? = null
}
