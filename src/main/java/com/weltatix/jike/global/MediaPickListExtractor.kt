/*
 * Reads the picked paths from a result bundle's "mediaPickList" entry, giving null when the entry
 * is absent.
 */
package com.weltatix.jike.global

import android.os.Bundle
import io.reactivex.functions.Function

object MediaPickListExtractor : Function<Bundle, ArrayList<String>?> {
    override fun apply(result: Bundle): ArrayList<String>? = result.getStringArrayList("mediaPickList")
}
