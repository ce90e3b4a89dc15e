/*
 * Keeps one process-wide ExpandState, starting as COLLAPSE, that any caller can read or change.
 */
package com.weltatix.jike.business.me

object ExpandStateHolder {
    var state: ExpandState = ExpandState.COLLAPSE
}
