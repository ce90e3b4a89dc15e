/*
 * Declares an unchecked exception whose only content is a caller-supplied message.
 */
package com.weltatix.jike.video.ui.exception

class LayoutInvalidException(msg: String) : RuntimeException(msg)
