/*
 * Base for handlers that get a HybridBridge host and receive HybridAction objects, with optional
 * attach and detach hooks.
 */
package com.weltatix.jike.hybrid

abstract class HybridHandler(protected val host: HybridBridge) {
    abstract fun handleAction(action: HybridAction)

    open fun onAttach() {}

    open fun onDetach() {}
}
