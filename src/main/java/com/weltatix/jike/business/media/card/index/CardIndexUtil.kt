/*
 * Declares CardIndexUtil, a class with no members, state or behavior.
 */
package com.weltatix.jike.business.media.card.index

class CardIndexUtil
