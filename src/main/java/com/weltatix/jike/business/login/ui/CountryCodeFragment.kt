/*
 * Shows a list of phone country codes read from the bundled country_code.csv asset. loadContent
 * parses the file into an Rx stream, appends each CountryCode to the shared countryCodes list and,
 * when the file ends, refreshes the recycler view, whose page request hands back that same list.
 * Load-more is off and createPullRefreshLayout returns null, so this one parse is the only source
 * of rows.
 */
package com.weltatix.jike.business.login.ui

import com.weltatix.jike.business.login.domain.CountryCode
import com.weltatix.jike.core.util.RxUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.LinkedList

/**
 * 全球手机区号选择列表页面
 */

class CountryCodeFragment : RgListFragment<RefreshTarget<CountryCode>>() {


    /**
     * Filled only by loadContent's doOnNext and handed unchanged to every page request, so a
     * refresh before parsing completes shows an empty or partial list.
     */
    private val countryCodes = LinkedList<CountryCode>()

    override fun getSecondaryPageName(): String {
        return getString(R.string.activity_title_country_code)
    }

    override fun createRefreshLayout(): RefreshTarget<CountryCode>? {
        return createPullRefreshLayout()
    }

    protected fun createPullRefreshLayout(): PullRefreshLayout<CountryCode>? = null

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreRecyclerView<CountryCode>(rgActivity) {
            /**
             * The page number is ignored: page 0 and page 5 both get the whole list.
             */
            override fun requestPageAt(page: Int): Observable<List<CountryCode>>? {
                return Observable.just<List<CountryCode>>(countryCodes)
            }

            override val isLoadMoreEnabled = false
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> = CountryCodeAdapter()

    override fun loadContent() {
        Flowable.create({ emitter: FlowableEmitter<CountryCode> ->
            try {
                val reader = InputStreamReader(resources.assets.open("country_code.csv"))
                var country = ""
                BufferedReader(reader).use {
                    it.lineSequence().forEach {
                        when {
                            // A line with a slash is held as the label for the next
                            // comma-separated entry, not emitted itself.
                            it.contains("/") -> {
                                country = it
                            }
                        // 国家（或地区）名称和区号
                            it.contains(",") -> {
                                // Only fields 0 and 2 are used: a line "Name,x,86" gives name
                                // "Name" and code "+86". A line with fewer than three fields
                                // throws, which ends the stream through onError.
                                val countryArr = it.split(",")
                                val name = countryArr[0]
                                val code = "+${countryArr[2]}"
                                emitter.onNext(CountryCode(country, name, code))
                                // Clearing here attaches a label to one entry only; later entries
                                // get an empty country until another slash line.
                                country = ""
                            }
                            else -> {
                            }
                        }
                    }
                }
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }

        }, BackpressureStrategy.BUFFER)
                .toObservable().compose(RxUtils.ioThreadTransformer<CountryCode>())
                .doOnNext { countryCodes.add(it) }
                .doOnComplete { recyclerView.refresh() }
                .bindLifecycle(this)
                .subscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
