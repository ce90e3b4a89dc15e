/*
 * Vibration request with its duration as a Long; zero by default.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadVibrate(var duration: Long = 0)
