/*
 * Declares an empty class with no constructor parameters or members.
 */
package com.weltatix.jike.business.chat.message

class ChatEmptyHolder
