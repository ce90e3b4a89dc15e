/*
 * Declares CardIndex, a holder for one immutable integer index value.
 */
package com.weltatix.jike.business.media.card.index

class CardIndex(val index: Int)
