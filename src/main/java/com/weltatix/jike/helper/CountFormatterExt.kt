package com.weltatix.jike.helper

/**
 * The count as the lists show it ("1.2万" from 10000 on), unpadded.
 */
fun Int.getCountString(): String = CountFormatter.formatCount(this, false)
