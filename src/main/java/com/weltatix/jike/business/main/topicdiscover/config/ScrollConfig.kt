/*
 * Holds a scroll ratio, default 0.05, and an enabled flag, default off.
 */
package com.weltatix.jike.business.main.topicdiscover.config

class ScrollConfig(val ratio: Float = 0.05f, val enabled: Boolean = false)
