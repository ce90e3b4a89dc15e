/*
 * Finds offsets of 00 00 01 and 00 00 00 01 patterns between the buffer's position and limit using
 * absolute reads, leaving position unchanged.
 */
package com.weltatix.jike.video.compress

import java.nio.ByteBuffer

// Matches 00 00 01 (not preceded by a zero byte) or 00 00 00 01 at index i
private fun ByteBuffer.isStartCodeAt(i: Int): Boolean {
    if (i !in position() until limit())
        return false
    // The preceding-zero test stops 00 00 00 01 at 4 from also matching at 5.
    if (limit() > i + 2 && (i == position() || get(i - 1) != 0.toByte()) &&
            get(i) == 0.toByte() && get(i + 1) == 0.toByte() && get(i + 2) == 0x01.toByte()) {
        return true
    } else if (limit() > i + 3 && get(i) == 0.toByte() && get(i + 1) == 0.toByte() &&
            get(i + 2) == 0.toByte() && get(i + 3) == 0x01.toByte()) {
        return true
    }

    return false
}

/**
 *  Get start code indexes list
 */
fun ByteBuffer.getStartCodeIndexes(): List<Int> {
    val ret = arrayListOf<Int>()
    for (i in position()..limit()) {
        if (isStartCodeAt(i)) {
            ret.add(i)
        }
    }
    return ret
}
