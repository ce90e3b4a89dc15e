/*
 * Contract for a single deferred operation that an embedded comment owner supplies.
 */
package com.weltatix.jike.business.comment.ui.embedded.action

interface EmbeddedAction {
    fun execute()
}
