package com.weltatix.jike.view.widget.dialog

/**
 * A marker strategy with an empty title and content. It can be created only from within the
 * class or a subclass.
 */
class DialogBaseStyle protected constructor() : DialogStrategy("", "")
