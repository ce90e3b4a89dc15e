/*
 * Shows a dialog where the user types a new screen name, checks it, asks for confirmation and
 * sends it to the account API. Callers chain setTitle, setTrackType and setUpdateAction, then call
 * populate, which fills the views and shows the dialog. The title and track type are read when
 * populate runs and on each tracked click, so they must be set first. The constructor binds views
 * and wires the input-cleaning stream and the button clicks. After a successful save, the callback
 * receives the new name, a PersonalFlag event is posted and the dialogs are dismissed.
 */
package com.weltatix.jike.business.personal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.DialogOption
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.widget.animation.TextLimitUtils
import com.weltatix.jike.widget.transform.CornerPathBuilder
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import java.util.Locale

class ScreenNameEditDialog(private val context: Context) {

    @BindView(R.id.btn_ok)
    lateinit var btnOk: TextView
    @BindView(R.id.tv_error)
    lateinit var tvError: TextView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.et_text)
    lateinit var etInput: EditText
    @BindView(R.id.lay_input)
    lateinit var layInput: View
    @BindView(R.id.iv_close)
    lateinit var ivClose: View
    @BindView(R.id.progress_bar)
    lateinit var progressBar: ProgressBar

    @BindView(R.id.tv_tip)
    lateinit var tvTip: TextView

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView

    @BindView(R.id.lay_content)
    lateinit var layContent: View

    @BindView(R.id.btn_cancel)
    lateinit var btnCancel: TextView

    /**
     * This is declared above the init block, so it is already inflated when ButterKnife.bind reads
     * it.
     */
    private val rootView = ViewUtils.inflate(context, R.layout.dialog_screen_name_edit)
    private val cornerRadius = context.dip(13f)
    private var updateAction: ActionCallback<String>? = null
    /**
     * The cast throws if the dialog is built with any context that is not an RgGenericActivity.
     */
    private val currentPageName: String = (context as RgGenericActivity<*>).currentPageName

    private var title = "先给自己起个响亮的昵称吧"
    private var trackType = ""

    companion object {
        /**
         * Every call increments the stored counter, even calls that return false. On the first
         * call of a day, the stored date is not today, so the count restarts at 0, 1 is stored and
         * the call returns true. The second call stores 2 and returns true. The third finds 2 and
         * returns false. A missing date defaults to 0L, which is never today, so the first call
         * ever takes the reset branch.
         */
        fun canEncourageEdit(): Boolean {
            val storeService = ServiceHub.getStoreService()
            var count: Int = storeService.getOrDefault("encourage_edit_auto_generated_screen_name_count_per_day", 0)
            val lastTime: Long = storeService.getOrDefault("encourage_edit_auto_generated_screen_name_date", 0L)

            // 如果不是同一天，则重新设置
            if (!DateUtils.isToday(lastTime)) {
                storeService.put("encourage_edit_auto_generated_screen_name_date", System.currentTimeMillis())
                count = 0
            }
            storeService.put("encourage_edit_auto_generated_screen_name_count_per_day", count + 1)

            // 每天最多引导 2 次
            return count < 2
        }
    }

    init {
        ButterKnife.bind(this, rootView)

        ViewDecorator.newCornerFill(R.color.jike_item_gray).setRadius(12f).bind(layContent)
        showNameTips()

        RgGlideRequests.with(context)
                .load("https://cdn.example/image/illustration_change_username.jpg")
                .transform(RoundedCornerTransform(context, cornerRadius.toFloat(), CornerPathBuilder.CORNER_PRESET_A))
                .placeholder(R.drawable.round_rect_top_radius_16_img_placeholder)
                .into(ivBg)

        // Each change hides the error first. Events are skipped while the edit_text_lock tag is
        // set. Whitespace is then stripped in place, and only non-empty text is truncated.
        RxTextView.afterTextChangeEvents(etInput)
                .doOnNext { tvError.visibility = View.GONE }
                .filter { etInput.getTag(R.id.edit_text_lock) == null && it.editable() != null }
                .map { it.editable()!! }
                .map {
                    // 去掉输入中的空白和换行
                    val input = it.toString()
                    // Only a space or a newline triggers the rewrite, and once triggered, \s+ also
                    // removes tabs. For example, "ab c\nd" becomes "abcd". Editing the Editable
                    // fires another change event, but the stripped text passes this check
                    // unchanged, so the rewrite does not repeat.
                    if (input.contains(" ") || input.contains("\n")) {
                        val filterStr = input.replace("\\n".toRegex(), "").replace("\\s+".toRegex(), "")
                        it.replace(0, it.length, filterStr)
                    }
                    it
                }
                .filter { !TextUtils.isEmpty(it) }
                .doOnNext { TextLimitUtils.truncateText(etInput, 24, true) }
                .subscribe()

        RxView.clicks(ivClose).subscribe {
            etInput.setText("")
        }

        // Validation runs before the click is tracked with the button's own label.
        RxView.clicks(btnOk).subscribe {
            validateAndConfirm()
            ServiceHub.getStatService().trackClickArgs(buildPopUpOption(btnOk.text.toString()))
        }

        RxView.clicks(btnCancel).subscribe {
            DialogManager.dismissAll(context)
            ServiceHub.getStatService().trackClickArgs(buildPopUpOption(btnCancel.text.toString()))
        }
    }

    fun setTitle(title: String): ScreenNameEditDialog {
        this.title = title
        return this
    }

    /**
     * 传入类型，埋点用
     */
    fun setTrackType(trackType: String): ScreenNameEditDialog {
        this.trackType = trackType
        return this
    }

    fun setUpdateAction(updateAction: ActionCallback<String>): ScreenNameEditDialog {
        this.updateAction = updateAction
        return this
    }

    fun populate() {
        tvTitle.text = title
        // The current screen name is pre-filled, and the cursor is placed after it on the next
        // line.
        etInput.setText(UserManager.instance().screenName)
        etInput.hint = "请输入新昵称"
        etInput.setSelection(etInput.text.length)
        DialogUtil.showCustomDialog(context, rootView, context.dip(15f))
        // No content argument is passed, so the view event is tracked with an empty "content"
        // value.
        ServiceHub.getStatService().trackViewArgs(buildPopUpOption())
    }

    @SuppressLint("SetTextI18n")
    private fun validateAndConfirm() {
        // Trimming means that leading or trailing spaces alone never count as a change. The checks
        // run in order: too short, then unchanged, then confirm. An unchanged name shows a success
        // toast and closes the dialog without a request.
        val input = etInput.text.toString().trim()
        val len = TextLimitUtils.gbkLength(input)
        when {
            len < 4 -> {
                tvError.visibility = View.VISIBLE
                tvError.text = "最少输入4个字符"
            }
            UserManager.instance().screenName == input -> {
                // 新老昵称相同，不发请求
                ToastHelper.showSuccessToast(R.string.action_setting)
                DialogManager.dismissAll(context)
            }
            else -> DialogUtil.showOptionDialog(DialogOption.newBuilder(context)
                    .content("确定要修改昵称吗？修改后一年内将无法再更改")
                    .positiveText(ResUtil.getString(R.string.ok))
                    .negativeText("不改了")
                    .positiveAction { saveScreenName(input) }
                    .build())
        }
    }

    private fun saveScreenName(name: String) {
        // The progress bar replaces the input row while the request runs. doFinally restores the
        // row whether the request succeeds or fails, so a failed save leaves the dialog open with
        // the error shown.
        AccountApi.editScreenName(name)
                .doOnNext {
                    ToastHelper.showSuccessToast(R.string.action_setting)
                    updateAction?.call(name)
                    EventBusHelper.post(PersonalFlag())
                    DialogManager.dismissAll(rootView.context)
                }
                .doOnSubscribe {
                    layInput.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                }
                .doFinally {
                    layInput.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
                .doOnError { e ->
                    tvError.visibility = View.VISIBLE
                    // A wrapped error shows its cause's message, and an unwrapped one shows its
                    // own.
                    tvError.text = (e.cause ?: e).localizedMessage
                }
                .subscribe({}, {})
    }

    private fun showNameTips() {
        val tip = ResUtil.getString(R.string.user_name_tips)
        tvTip.text = tip

        // If no last-change time is recorded, the plain tip set above stays.
        UserManager.instance().user.lastChangeNameTime?.let { lastTime ->
            // 上次修改 30 天后可再次修改
            val nextTime = DateFormatUtils.newCalendar().apply {
                // nextTime is the last change plus 30 days. For example, a change on March 1 gives
                // a next allowed date of March 31.
                timeInMillis = lastTime.millis + 30 * DateUtils.DAY_IN_MILLIS
            }

            val now = DateFormatUtils.newCalendar()

            // Once the 30 days have passed, the method returns early and the tip keeps no date.
            if (nextTime.timeInMillis < System.currentTimeMillis() || now.after(nextTime)) {
                return
            }

            val nextMonth = DateFormatUtils.formatPattern(nextTime.timeInMillis, "MM月dd日")
            val nickName = String.format(Locale.CHINA, "%s，下次可修改时间为%s", tip, nextMonth)
            val ssb = SpannableStringBuilder(nickName)

            val colorSpan = ForegroundColorSpan(context.color(R.color.jike_red))
            // The +1 skips the full-width comma after the tip, so only the "next change date" text
            // is coloured red. For example, a 10-character tip puts the span at index 11 through
            // the end.
            val startIndex = tip.count() + 1
            val endIndex = ssb.length
            if (endIndex > startIndex) {
                ssb.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvTip.text = ssb
        }
    }

    private fun buildPopUpOption(content: String? = null): PageTrack {
        // A null content is sent as an empty string, so every event carries the same three keys.
        return PageTrack.create("pop_up_window", currentPageName).addParams(mapOf(
                "title" to title,
                "content" to (content ?: ""),
                "type" to trackType))
    }
}
