package com.weltatix.jike.view.widget.dialog

/**
 * A DialogStrategy subtype with an empty title and content. Instances can be created only from within
 * the class or a subclass.
 */
class DialogSizeSpec protected constructor() : DialogStrategy("", "") {
    /**
     * Nothing shown assigns this, so it stays 0.
     */
    val size: Int = 0
}
