/*
 * Carries the keep-awake flag read by KeepAwakeHandler; it is false by default.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadKeepAwake(var enable: Boolean = false)
