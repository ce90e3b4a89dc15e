/*
 * Scan request flag that says whether the page wants the result back.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadScan(var needResult: Boolean = false)
