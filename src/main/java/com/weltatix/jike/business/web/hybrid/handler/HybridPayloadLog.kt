/*
 * Holds the text that LogHandler records as a watcher event; it is empty by default.
 */
package com.weltatix.jike.business.web.hybrid.handler

import androidx.annotation.Keep

@Keep
class HybridPayloadLog(var content: String = "")
