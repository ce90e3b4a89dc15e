/*
 * Shows the text passed in the "data" extra. When that text holds a Key [ ... ] / Value [ ... ]
 * pair, it offers two buttons that write a new value for that key to the store service. onCreate
 * and onNewIntent both go through bindIntent, which reads the text, looks up the views, sets up
 * the buttons and then shows the text. setupActions parses the pair, picks the button labels and
 * decides whether the value is stored as a Boolean or an Int.
 */
package com.weltatix.jike.watcher.module.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.toast.Toaster
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.support.TextFormatter.formatKeyValue
import com.weltatix.jike.watcher.global.support.TextFormatter.isBooleanText
import com.weltatix.jike.watcher.global.support.TextFormatter.isIntegerText
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.reactivex.functions.Consumer
import java.util.regex.Pattern

class SimpleDetailContentActivity : BaseActivity() {

    companion object {
        /**
         * Group 1 is the key and group 2 the value, so "Key [ foo ]\nValue [ 1 ]" gives foo and 1.
         * The two parts must be separated by exactly one newline, and each bracket needs a space
         * on both sides.
         */
        private val keyValuePattern = Pattern.compile("Key.*?\\[ (.*?) ]\nValue.*?\\[ (.*?) ]")
    }

    private lateinit var tvContent: TextView
    private lateinit var layBtnContainer: ViewGroup
    private lateinit var btnSetTrue: Button
    private lateinit var btnSetFalse: Button

    // 值是否为布尔类型
    private var booleanMode: Boolean = false

    private var content: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // fade transition
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        setContentView(R.layout.activity_simple_detail)

        val intent = getIntent()

        bindIntent(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun bindIntent(intent: Intent) {
        content = intent.getStringExtra("data") ?: ""

        tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent = findViewById<TextView>(R.id.tv_content)
        layBtnContainer = findViewById<ViewGroup>(R.id.lay_btn_container)
        btnSetTrue = findViewById<Button>(R.id.btn_set_true)
        btnSetFalse = findViewById<Button>(R.id.btn_set_false)

        this.setupActions()

        tvContent.text = content
    }

    private fun setupActions() {
        // 1. 检查是否是 Key ... Value ... 格式文本
        val matcher = keyValuePattern.matcher(content)
        val hasMatch = matcher.find() && matcher.groupCount() == 2
        layBtnContainer.setVisibleOrGone { hasMatch }

        if (hasMatch) {
            // key & value
            val key = matcher.group(1)
            val value = matcher.group(2)

            // 2. 检查值是否是布尔值。
            if (isIntegerText(value)) {
                // 使用 1 / 0
                btnSetTrue.text = "0"
                btnSetFalse.text = "1"
                booleanMode = false
            } else if (isBooleanText(value)) {
                // 使用 True / False
                btnSetTrue.text = "True"
                btnSetFalse.text = "False"
                booleanMode = true
            } else {
                // A matched value that is neither integer nor boolean text still hides the
                // buttons, even though hasMatch was true.
                layBtnContainer.visibility = View.GONE
            }

            val invokeOnClicked: Consumer<String> = Consumer {
                // invoke via buttons
                ServiceHub.getStoreService().put(key, if (booleanMode) it.toBoolean() else it.toInt())
                Toaster.showText(String.format("修改 %s 为 %s 成功", key, it))
                // The shown text is rebuilt from the key and the chosen label, so it reflects the
                // value just written.
                tvContent.text = formatKeyValue(key, it)
            }
            btnSetTrue.clicks().map { btnSetTrue.text.toString() }.subscribe(invokeOnClicked)
            btnSetFalse.clicks().map { btnSetFalse.text.toString() }.subscribe(invokeOnClicked)
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        bindIntent(intent)
    }

    override fun finish() {
        super.finish()

        // Plays the same fade animations on leaving as onCreate does on entering.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
