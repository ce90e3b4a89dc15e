/*
 * Portrait card subtype that adds a button label to the base fields.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep

@Keep
class ButtonPortraitCard : BasePortraitCard() {
    var buttonText: String = ""
}
