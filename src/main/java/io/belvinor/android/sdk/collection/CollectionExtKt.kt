package io.belvinor.android.sdk.collection

/**
 * Compares elements pairwise in iteration order and returns false when the sizes differ.
 */
fun <T> Collection<T>.contentEquals(other: Collection<T>) =
    if (size == other.size) {
        zip(other) { a, b -> a == b }
            .all { it }
    } else {
        false
    }
