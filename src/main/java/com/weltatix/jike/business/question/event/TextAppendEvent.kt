/*
 * Event carrying text to append and the offset it belongs at.
 */
package com.weltatix.jike.business.question.event

class TextAppendEvent(val offset: Int, val appendText: String) {
}
