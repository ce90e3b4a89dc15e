package com.weltatix.jike.view.widget.dialog

/**
 * A marker style with both DialogStyle arguments null. It can be created only from within the
 * class or a subclass.
 */
class DialogBaseStyle protected constructor() : DialogStyle(null, null)
