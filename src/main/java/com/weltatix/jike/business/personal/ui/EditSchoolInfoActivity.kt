/*
 * Lets the user pick a school from server search results, or type a major, and returns the chosen
 * text to the caller as the "data" extra with RESULT_OK. The mOnlySearch flag is read from the
 * intent in checkIntent, and setupContent, setupToolbar and triggerSearch all branch on it. Each
 * typed query is debounced and passed to triggerSearch, which cancels the previous request and
 * then shows results, the empty placeholder or the error placeholder. Clicking a result finishes
 * the screen with that result. In major mode, the toolbar action finishes it with the typed text.
 */
package com.weltatix.jike.business.personal.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.weltatix.jike.data.server.meta.user.SchoolMajor
import com.weltatix.jike.data.server.response.user.SchoolMajorListResponse
import com.weltatix.jike.data.server.response.user.StringListResponse
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import com.weltatix.jike.core.function.ActionCallback
import io.belvinor.jellow.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class EditSchoolInfoActivity : ViewCacheActivity() {


    @BindView(R.id.et_input_field)
    lateinit var mInput: EditText

    @BindView(R.id.iv_clear_query)
    lateinit var mIvClearQuery: ImageView

    @BindView(R.id.progress_bar_searching)
    lateinit var mProgressBar: ProgressBar

    @BindView(R.id.recycler_view)
    lateinit var mSchoolSearchRv: RecyclerView

    @BindView(R.id.lay_container)
    lateinit var mLayContainer: ViewGroup

    @BindView(R.id.tvToolbarAction)
    lateinit var mTvToolbarAction: TextView

    @BindView(R.id.iv_search_icon)
    lateinit var mIvSearchIcon: ImageView

    // true: search for a school, false: type in a major
    private var mOnlySearch: Boolean = true

    private lateinit var mEmptyView: View
    private lateinit var mErrorView: View

    private val mAdapter: SchoolMajorAdapter = SchoolMajorAdapter()
    private var mSearchDisposable: Disposable? = null

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra defaults to true, so the screen opens in school-search mode.
        mOnlySearch = intent.getBooleanExtra("is_only_search", true)
        return super.checkIntent(intent)
    }

    override fun setupContent() {
        super.setupContent()
        StatusBarUtils.setContentTopMargin(mLayContainer)

        // The empty placeholder is added to the container hidden; triggerSearch shows it only when
        // a response holds an empty list.
        mEmptyView = PlaceholderViews.createEmptyView(mLayContainer, "抱歉没有匹配到任何结果", 100)
        mEmptyView.visibility = View.GONE
        mLayContainer.addView(mEmptyView)

        // The retry action re-runs the search only when the input is non-empty, so an empty field
        // never reaches the server.
        mErrorView = PlaceholderViews.createErrorView(mLayContainer) {
            if (mInput.text.toString().isNotEmpty()) {
                triggerSearch(mInput.text.toString())
            }
        }
        mErrorView.visibility = View.GONE
        mLayContainer.addView(mErrorView)

        mSchoolSearchRv.layoutManager = LinearLayoutManager(context)
        mSchoolSearchRv.adapter = mAdapter
        // The clicked value goes straight to finishWithResult, so a click ends the screen without
        // a confirm step.
        mAdapter.setOnItemClickListener(ActionCallback { s -> finishWithResult(s) })

        if (mOnlySearch) {
            mIvSearchIcon.visibility = View.VISIBLE
            mInput.hint = "搜索你的学校"
        } else {
            mIvSearchIcon.visibility = View.GONE
            mInput.hint = "输入你的专业"
        }

        // With a 300 ms debounce, typing "ab" and then "abc" within 300 ms emits only "abc".
        // Emitting on the main thread means the view changes in doOnNext run there.
        RxTextView.textChanges(mInput)
                .debounce(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnNext {
                    // Empty text clears the list and hides every indicator instead of searching.
                    if (it == null || it.isEmpty()) {
                        mAdapter.clearItems()
                        mIvClearQuery.visibility = View.GONE
                        mProgressBar.visibility = View.GONE
                        mEmptyView.visibility = View.GONE
                        mErrorView.visibility = View.GONE
                    } else {
                        triggerSearch(it.toString())
                    }
                }
                .subscribe()

        // Setting empty text fires textChanges, which reaches the empty branch above after the
        // debounce.
        RxView.clicks(mIvClearQuery).subscribe {
            mInput.setText("")
        }
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        if (!mOnlySearch) {
            // In major mode this action returns whatever is typed, including empty text.
            mTvToolbarAction.text = "完成"
            mTvToolbarAction.setTextColor(this.color(R.color.jike_text_dark_gray))
            RxView.clicks(mTvToolbarAction).subscribe {
                finishWithResult(mInput.text.toString())
            }
        } else {
            mTvToolbarAction.visibility = View.GONE
        }
        toolbar.setTitle(if (mOnlySearch) "选择学校" else "填写专业")
    }

    private fun finishWithResult(data: String) {
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun triggerSearch(keyword: String) {
        // Disposing the earlier request stops a slower old response from overwriting newer
        // results.
        mSearchDisposable?.dispose()
        mProgressBar.visibility = View.VISIBLE
        mIvClearQuery.visibility = View.GONE
        val stream = if (mOnlySearch) AccountApi.searchSchool(keyword)
                .map(SchoolMajorExtractor)
        else AccountApi.searchMajor(keyword)
                .map(SchoolMajorNameMapper)

        mSearchDisposable = stream
                .doFinally {
                    mProgressBar.visibility = View.GONE
                    mIvClearQuery.visibility = View.VISIBLE
                }
                .doOnNext {
                    // An empty list still goes to the adapter, which drops rows from the previous
                    // query while the empty view appears.
                    mEmptyView.setVisibleOrGone { it.isEmpty() }
                    mAdapter.setItems(it)
                    mErrorView.visibility = View.GONE
                }
                .doOnError {
                    mErrorView.visibility = View.VISIBLE
                }
                .subscribe({}, {})
    }

    override fun getLayoutResId(): Int = R.layout.activity_edit_school_info


    /**
     * School responses already carry SchoolMajor items, so their data passes through unchanged.
     */
    private object SchoolMajorExtractor : io.reactivex.functions.Function<SchoolMajorListResponse, List<SchoolMajor>> {
        override fun apply(t: SchoolMajorListResponse): List<SchoolMajor> = t.data
    }

    private object SchoolMajorNameMapper : io.reactivex.functions.Function<StringListResponse, List<SchoolMajor>> {

        /**
         * Each major name is wrapped as a SchoolMajor with only name set, so both modes feed the
         * same adapter. For example, ["Math", "Law"] becomes two items.
         */
        override fun apply(t: StringListResponse): List<SchoolMajor> =
                t.data.map {
                    SchoolMajor().apply { name = it }
                }.toMutableList()
    }


}
