package com.weltatix.jike.business.scan

/**
 * Returns true only when the string begins, case-sensitively, with one of five fixed http or https
 * prefixes.
 */
fun String.isWxLink(): Boolean {
    return when {
        startsWith("http://w.url.cn/") -> true
        startsWith("https://wx.tenpay.com/") -> true
        startsWith("https://u.wechat.com/") -> true
        startsWith("http://weixin.qq.com/") -> true
        startsWith("https://weixin.qq.com/") -> true
        else -> false
    }
}
