/*
 * Portrait card subtype with no fields beyond those of the base card.
 */
package com.weltatix.jike.data.server.meta.personal

import androidx.annotation.Keep

@Keep
class UnknownPortraitCard : BasePortraitCard()
