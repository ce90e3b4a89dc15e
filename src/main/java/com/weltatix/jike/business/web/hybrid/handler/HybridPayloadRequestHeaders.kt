/*
 * Carries an optional force-refresh flag; null means the page left it unset.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadRequestHeaders(
        /**
         * 是否强制刷新
         */
        var forceRefresh: Boolean? = null
)
