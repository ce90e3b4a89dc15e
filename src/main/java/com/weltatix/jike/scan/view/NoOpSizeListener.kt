/*
 * Size-callback type plus a listener that ignores every call, used as a default.
 */
package com.weltatix.jike.scan.view

typealias SizeListener = (width: Int, height: Int) -> Unit

internal object NoOpSizeListener : SizeListener {
    override fun invoke(width: Int, height: Int) {
    }

}
