/*
 * Declares an empty object with no members.
 */
package com.weltatix.jike.widget.view.swipe

object SwipeConstants {

}
