/*
 * Gson-mapped base class for server responses carrying error details. It holds a primary code and
 * a list of codes, a captcha id, message text, untyped alert and web-view payloads, and a toast
 * duration in milliseconds. The companion constants give the known code values to compare against
 * code. @Keep keeps the class and its fields through shrinking, so reflection-based
 * deserialization still finds them by name.
 */
package com.weltatix.jike.core.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class ServerResponse {

    /**
     * 错误码用于 app 进行特定处理
     */
    var code: String? = null

    /**
     * 错误列表
     */
    var codes: List<String> = ArrayList()

    /**
     * 人机验证码的 id
     */
    var captchaId: String? = null

    var error: String? = null

    var alert: Any? = null

    /**
     * The JSON key is webView while the Kotlin name differs, so Gson needs this annotation to fill
     * the field.
     */
    @SerializedName("webView")
    var eggPayload: Any? = null

    /**
     * 吐司的展示时间，单位为毫秒
     */
    var toastDuration: Int = 0

    companion object {
        const val CODE_PHONE_NUMBER_MUST_BIND = "E102"
        const val CODE_ANONYMOUS_USER_FORBIDDEN = "E101"
        // 服务端存在敏感词过滤，触发敏感词时会以此异常返回
        const val CODE_COMMENT_SENSITIVE = "E103"
        const val CODE_NEED_CAPTCHA = "E104"

        // 修改昵称时提示设定昵称
        const val CODE_SCREEN_NAME_SET_SUGGEST = "E201"
        const val CODE_UNIVERSAL_DIALOG = "E202"
        // 操作异常，需要刷新相应页面。
        const val CODE_REFRESH_ACTIVITIES = "E204"
        const val CODE_HYBRID_EASTER_EGG = "E203"
        // 运营页面弹框，与 easterEgg 保持一致
        const val CODE_HYBRID_OPERATIONAL_WEBVIEW = "E205"
    }
}
