/*
 * Stateless helpers shared by the phone and code login screens: a resend countdown, a
 * toast-plus-shake error, phone and code checks that pick a success or failure path, and phone
 * masking.
 */
package com.weltatix.jike.business.login.widget

import android.text.Html
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.helper.bindLifecycleWithContext
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 登录视图通用逻辑助手类
 * 抽象登录手机号和验证码页面中的共同业务逻辑
 */
object LoginViewHelper {

    private const val DEFAULT_DELAY = 100

    /**
     * 启动重新发送倒计时
     * @param activity Activity 上下文
     * @param tv 显示倒计时的 TextView
     * @param getResendHint 获取提示文本的函数
     */
    fun startResendCountdown(
        activity: BaseActivity,
        tv: TextView,
        getResendHint: (Int) -> String
    ) {
        // Emits 0 through 60 once per second on the main thread, the first value at once, so
        // seconds counts from 60 down to 0 over sixty seconds.
        Observable.intervalRange(0, (60 + 1).toLong(), 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnNext { aLong ->
                val seconds = (60 - aLong!!).toInt()
                // The label stays unclickable until the final tick, where seconds is 0.
                tv.isClickable = seconds == 0
                // The hint is parsed as HTML, so getResendHint may return markup.
                tv.text = Html.fromHtml(getResendHint(seconds))
            }
            .bindLifecycleWithContext(activity)
            .subscribe()
    }

    /**
     * 显示摇晃错误提示
     */
    fun showShakeError(v: View, msg: Int) {
        Toaster.showRes(msg)
        v.startAnimation(AnimationUtils.loadAnimation(v.context, R.anim.shake))
    }

    /**
     * 验证手机号并继续
     */
    fun verifyPhoneAndProceed(
        tvCountryCode: TextView,
        etUp: EditText,
        successCallback: () -> Unit,
        failure: (() -> Unit)?
    ) {
        val phone = etUp.text.toString().trim()
        // Validity comes from RegexPatterns.isValidPhone using the country code text and the
        // trimmed number; on failure the input shakes and failure, if given, runs.
        if (RegexPatterns.isValidPhone(tvCountryCode.text.toString(), phone)) {
            successCallback()
        } else {
            showShakeError(etUp, R.string.err_msg_phone_not_valid)
            failure?.invoke()
        }
    }

    /**
     * 验证验证码并继续
     */
    fun verifyCodeAndProceed(
        etDown: EditText,
        callback: (() -> Any)?
    ) {
        val code = etDown.text.toString().trim()
        // Only a trimmed code of exactly six characters passes; otherwise callback is not called.
        if (code.length != 6) {
            showShakeError(etDown, R.string.err_code_not_valid)
        } else {
            callback?.invoke()
        }
    }

    /**
     * 格式化脱敏手机号
     * 获取手机号并将其格式化为脱敏形式
     */
    fun maskPhone(phone: String): String {
        val len = phone.length
        // 4 * len / 11 is integer division before ceil, so an 11-character number gives 4 and a
        // 5-character one gives 1 (20 / 11).
        var hideNum = Math.ceil((4 * len / 11).toDouble()).toInt()
        // A result of 0 (lengths under 3) is raised to 1; an empty phone then yields keepNum -1
        // and substring throws, so input must be non-empty.
        if (hideNum == 0) {
            hideNum++
        }
        val keepNum = len - hideNum
        val keep = phone.substring(keepNum, len)
        val maskedPhoneBuilder = StringBuilder()
        // The leading keepNum characters become asterisks and the last hideNum are kept, so 11
        // characters give seven asterisks followed by the last four.
        for (i in 0 until keepNum) {
            maskedPhoneBuilder.append("*")
        }
        return maskedPhoneBuilder.append(keep).toString()
    }
}
