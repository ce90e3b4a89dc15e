package com.weltatix.jike.view.widget.dialog

/**
 * A DialogStyle subtype with both base arguments null. Instances can be created only from within
 * the class or a subclass.
 */
class DialogSizeSpec protected constructor() : DialogStyle(null, null) {
    /**
     * Nothing shown assigns this, so it stays 0.
     */
    val size: Int = 0
}
