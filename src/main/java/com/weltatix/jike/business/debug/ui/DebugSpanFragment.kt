/*
 * Builds a debug screen that stacks many SliceTextView rows in one container so that span layout
 * can be checked by eye. initView calls createSliceView once per case, varying wrap versus single
 * line, the number of remote icon slices, the extra text slices, the padding and the line cap.
 * createSliceView builds one TextSlice list in a fixed order: content, icons, extra text, then an
 * optional clickable icon. It hands that list to setSlices in a single call. onViewCreated then
 * adjusts the root view's top margin through StatusBarUtils.
 */
package com.weltatix.jike.business.debug.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.user.TrailingIcon
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.span.TrailingIconSpan
import com.weltatix.jike.widget.view.slicetext.SliceTextBuilder
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import com.weltatix.jike.widget.view.slicetext.TextSlice
import com.weltatix.jike.widget.view.slicetext.span.ColorClickSpan
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import kotlin.math.roundToInt

/**
 * 对span文本和TrailingIconSpan的测试
 */
class DebugSpanFragment : BaseFragment() {

    companion object

    /**
     * ButterKnife fills this from the layout by id; as a lateinit property, reading it before
     * binding throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.layContent)
    lateinit var layContent: ViewGroup

    /**
     * Most cases come in pairs: the first passes singleLine false so the text wraps, and the
     * second uses the default true so the same text is cut to one line with an end ellipsis; rows
     * are added in call order.
     */
    override fun initView(view: View) {
        layContent.addView(createSliceView("路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索", false))
        layContent.addView(createSliceView("路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索"))

        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnm", false))
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnm"))

        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索", false))
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索"))

        // One string mixes Latin letters, a few CJK characters and a long digit run with no
        // spaces.
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm一二三四五12345678901234567890123456789012345678901234567890", false))
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm一二三四五12345678901234567890123456789012345678901234567890"))

        // Each URL in the list becomes one icon slice placed right after the content text.
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索", false,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png")))

        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索",
                urlList = listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png")))

        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索", false,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png", "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128")))

        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索",
                urlList = listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png", "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128")))

        layContent.addView(createSliceView("我是火车王：", false,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png"),
                listOf("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索123qwe", "2333")))

        layContent.addView(createSliceView("我是火车王：", true,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png"),
                listOf("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索123qwe", "2333")))

        val pics = listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png", "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128")
        // activity!! throws NullPointerException if the fragment is not attached; dip(15) turns 15
        // dp into pixels, used as padding on all four sides.
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnm", false, pics, i = activity!!.dip(15)))
        layContent.addView(createSliceView("qwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnmqwertyuiopasdfghjklzxcvbnm", urlList = pics, i = activity!!.dip(15)))


        layContent.addView(createSliceView("路漫漫其修远兮 吾将上下而求索", false,
                list = listOf("路漫漫其修远兮 吾将上下而求索", "23333333")))

        layContent.addView(createSliceView("路漫漫其修远兮 吾将上下而求索", true,
                list = listOf("路漫漫其修远兮 吾将上下而求索", "23333333")))

        layContent.addView(createSliceView("路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索，", false,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png",
                        "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128",
                        "https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png",
                        "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128"),
                listOf("路漫漫其修远兮 吾将上下而求索", "23333333")))

        layContent.addView(createSliceView("路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索，", true,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png",
                        "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128",
                        "https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png",
                        "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128"),
                listOf("路漫漫其修远兮 吾将上下而求索", "23333333")))

        layContent.addView(createSliceView("路漫漫其修远兮，吾将上下而求索路漫漫", false,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png",
                "https://www.easyicon.net/api/resizeApi.php?id=12737&size=128")))
        
        layContent.addView(createSliceView("我是火车王：", false,
                listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png"),
                listOf("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索123qwe", "233344444444444444444442123djdkajkdjakldjd")))
        
        // Despite its name, this row is built with singleLine false; maxLines is set after the
        // view is built, so the two-line cap applies on top of the wrapping mode.
        val singleLineSlice = createSliceView("我是火车王：", false, listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png"),
                listOf("qwertyuiopasdfghjklzxcvbnm路漫漫其修远兮 吾将上下而求索路漫漫其修远兮 吾将上下而求索123qwe", "2333444444444444444444345djakldjfkaljfdkl"))
        singleLineSlice.maxLines = 2
        layContent.addView(singleLineSlice)

        // trailing = true appends the clickable icon after a long text slice, and the row is then
        // capped at two lines.
        val multiLineSlice = createSliceView("小鹿萌萌哒：", false, listOf("https://upload.wikimedia.org/wikipedia/commons/thumb/e/e6/Noto_Emoji_KitKat_263a.svg/250px-Noto_Emoji_KitKat_263a.svg.png"),
                listOf("路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!路漫漫其修远兮，吾将上下而求索路漫漫!"), trailing = true)
        multiLineSlice.maxLines = 2
        layContent.addView(multiLineSlice)
    }

    /**
     * 先放正文，再放urlList里的图片，最后放list里的字符串；trailing为true时末尾再加可点击的图标
     */
    private fun createSliceView(content: String, singleLine: Boolean = true, urlList: List<String> = ArrayList(), list: List<String> = ArrayList(), i: Int = 0, trailing: Boolean = false) = SliceTextView(rgActivity).apply {
        // The same value pads every side; with the default 0 the row has no padding.
        setPadding(i, i, i, i)

        // true keeps one line and, with END ellipsize, truncates with an ellipsis; false lets the
        // text wrap.
        this.isSingleLine = singleLine
        this.ellipsize = TextUtils.TruncateAt.END

        // List order is display order; all slices are collected first and applied once at the end.
        val sliceList = ArrayList<TextSlice>()
        // The content gets a ColorClickSpan in dark gray, with the resource resolved to a color
        // int through rgActivity.color.
        sliceList.add(TextSlice(content, ColorClickSpan(rgActivity.color(R.color.jike_text_dark_gray))))


        // Each URL maps to a slice whose text is the single character "p", carrying a
        // TrailingIconSpan built with this view and a new TrailingIcon whose picUrl is that URL;
        // an empty list adds nothing.
        sliceList.addAll(urlList.map { TextSlice("p", TrailingIconSpan(this, TrailingIcon().apply { picUrl = it })) })
        // Each extra string becomes its own slice with the same dark gray ColorClickSpan as the
        // content.
        sliceList.addAll(list.map { TextSlice(it, ColorClickSpan(rgActivity.color(R.color.jike_text_dark_gray))) })

        if (trailing) {
            // The builder takes a drawable resource; iconSize is the text size in pixels rounded,
            // so 14.6 becomes 15, and linkColor is passed as a color resource id rather than a
            // resolved color.
            val builder = SliceTextBuilder(R.drawable.ic_feedback_sendpic)
            builder.context = context
            builder.iconSize = textSize.roundToInt()
            builder.linkColor = R.color.jike_red
            // Tapping the appended icon shows a styled toast; the builder's slices are added last,
            // after all text.
            builder.clickBlock = { Toaster.showStyled("不给看") }
            sliceList.addAll(builder.createSlices())
        }

        // setSlices receives the finished list in one call, after the single-line and ellipsize
        // settings above.
        setSlices(sliceList)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated and moves the root view's top margin through
        // StatusBarUtils.
        StatusBarUtils.setContentTopMargin(view)
    }

    override fun getSecondaryPageName() = "SpanTextView"

    /**
     * The layout must contain a view with id layContent for the binding above.
     */
    override fun getLayoutRes() = R.layout.fragment_debug_span
}
