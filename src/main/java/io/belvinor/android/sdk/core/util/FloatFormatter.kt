/*
 * Formats a float with at most the given number of fraction digits, caching one DecimalFormat per
 * digit count.
 */
package io.belvinor.android.sdk.core.util

import android.util.SparseArray
import java.text.DecimalFormat

private val formatters = SparseArray<DecimalFormat>()

fun format(value: Float, digits: Int): String {
    var formatter: DecimalFormat? = formatters.get(digits)
    if (formatter == null) {
        // Example: digits 2 gives pattern "0.##", so 1.5f prints "1.5" and 2f prints "2", while
        // digits 0 or below round to a whole number.
        formatter = DecimalFormat(if (digits > 0) "0.${"#".repeat(digits)}" else "0")
        formatters.put(digits, formatter)
    }
    return formatter.format(value)
}
