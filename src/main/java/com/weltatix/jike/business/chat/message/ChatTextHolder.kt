/*
 * Holds a nullable text whose setter is private to the class.
 */
package com.weltatix.jike.business.chat.message

class ChatTextHolder {
    var text: String? = null
        private set
}
