/*
 * An immutable payload that names a file; the field is required and has no default.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
data class HybridPayloadBinaryFile(val file: String)
