/*
 * Holds a web button's label and visibility. Instances come only from the factories: ofText sets a
 * label and leaves the button hidden, while shown makes it visible with an empty label.
 */
package com.weltatix.jike.business.web.hybrid

class WebButton private constructor() {

    var text: String = ""
    var visible: Boolean = false

    companion object {
        fun ofText(button: String): WebButton {
            val webButton = WebButton()
            webButton.text = button
            return webButton
        }

        fun shown(): WebButton {
            val webButton = WebButton()
            webButton.visible = true
            return webButton
        }
    }
}
