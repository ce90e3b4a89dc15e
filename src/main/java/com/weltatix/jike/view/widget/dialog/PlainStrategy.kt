/*
 * Enables the confirm button at once when the dialog is shown.
 */
package com.weltatix.jike.view.widget.dialog

class PlainStrategy(title: String, content: String) : DialogStrategy(title, content)
