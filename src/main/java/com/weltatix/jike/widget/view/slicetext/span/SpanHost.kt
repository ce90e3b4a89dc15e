package com.weltatix.jike.widget.view.slicetext.span

/**
 * Implemented by span that can host a span data.
 *
 */
interface SpanHost {
    /**
     * Defaults to null; spans that carry data override this.
     */
    val spanData: Any?
        get() = null

    val isInteractive: Boolean
        get() = true
}
