/*
 * Carries an optional identifier for a locally served file; it is null by default.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadLocalServerFile(var fileId: String? = null)
