/*
 * A page's payload and enabled flag, readable from outside but set only within the class. They
 * default to null and false.
 */
package com.weltatix.jike.business.web.model

class PageState {
    var payload: Any? = null
        private set
    var enabled: Boolean = false
        private set
}
