/*
 * Data class that returns a file identifier to the page.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
data class HybridResultBinaryFile(val fileId: String)
