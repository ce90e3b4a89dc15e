/*
 * Holds the package name a page asks about; it is empty by default.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadApp(val application: String = "")
