/*
 * Shows a list of relationship states fetched from the account API, lets the user pick one, and
 * lets the user clear the current one. initView builds a single-page list whose completed load
 * calls refreshVisibility, which wires the delete entry against the state stored in UserManager.
 * Each row's holder puts a checkmark on the stored state and, on click, saves that row's id as the
 * "relationshipState" profile field. After a successful save, both the pick path and the clear
 * path set an OK result with a "data" extra, post PersonalFlag on the event bus and finish the
 * hosting activity.
 */
package com.weltatix.jike.business.personal.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.TextNeo
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.bindLifecycleWithContext
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.core.view.setDrawableTop
import io.belvinor.jellow.R
import io.reactivex.Observable

class ChooseRelationshipFragment : BaseFragment() {
    @BindView(R.id.lay_delete)
    lateinit var layDelete: View

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup

    override fun getPageName(): String = "EDIT_RELATIONSHIP_STATUS"

    override fun getSecondaryPageName(): String = "选择情感状态"

    override fun getLayoutRes(): Int {
        return R.layout.fragment_choose_relationship
    }

    override fun initView(view: View) {
        // Paging is effectively off: load-more is disabled, and every page request returns the
        // same full state list, so only the first request matters.
        recyclerView = object : LoadMoreRecyclerView<TextNeo>(rgActivity) {
            override val isLoadMoreEnabled: Boolean
                get() = false

            override fun requestPageAt(page: Int): Observable<List<TextNeo>> {
                return AccountApi.getRelationshipStates()
            }

            // The delete entry is refreshed after each finished load, using whatever relationship
            // state UserManager holds at that moment.
            override fun onLoadFinished() {
                super.onLoadFinished()
                refreshVisibility()
            }
        }
        (recyclerView as LoadMoreRecyclerView<*>).setAdapter(object : BaseListAdapter<RelationshipViewHolder, TextNeo>(RelationshipViewHolder::class.java) {
            override fun getHeaderMargin(): Int {
                return ResUtil.getDimensionPixelSize(R.dimen.divider_size_thin)
            }

            override fun hasFooter(): Boolean {
                return false
            }

            override fun isLoadMoreEnabled(): Boolean {
                return false
            }

            override fun createItemHolder(group: ViewGroup): RelationshipViewHolder {
                return createRelationshipHolder(group)
            }

            protected fun createRelationshipHolder(parent: ViewGroup): RelationshipViewHolder {
                val view = ViewUtils.inflate(rgActivity, R.layout.list_item_relationship, parent)
                return RelationshipViewHolder(view, this)
            }
        })
        // The list is inserted at index 0, ahead of any children the layout already declares in
        // this container.
        layContainer.addView(recyclerView, 0)
        // This starts the first request. refreshVisibility runs only once that request finishes.
        recyclerView.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        StatusBarUtils.setContentTopMargin(view)
    }

    // The delete entry is only offered while a relationship state is set; clicking it clears the state.
    private fun refreshVisibility() {
        this.layDelete.takeIfVisible(predicate = { UserManager.getInstance().relationshipState != null })?.clicks()?.subscribe {
            // Clearing sends an empty string as the field value, and the result's "data" extra is
            // also the empty string.
            AccountApi.editProfileField("relationshipState", "").bindLifecycle(fragment()).subscribe {
                rgActivity.setResult(Activity.RESULT_OK, Intent().putExtra("data", ""))
                EventBusHelper.post(PersonalFlag())
                rgActivity.finish()
            }
        }
    }

    class RelationshipViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<TextNeo>(itemView, host) {
        @BindView(R.id.tv_text)
        lateinit var tvText: TextView

        override fun bindViews() {
            super.bindViews()
            // mapNonNull drops clicks that arrive while the holder has no item bound.
            tvText.clicks().mapNonNull { data }.subscribe {
                AccountApi.editProfileField("relationshipState", it.id)
                        .bindLifecycleWithContext(context2)
                        .subscribe {
                            val activity = ContextUtils.getActivity(context2)
                            // The server receives the state's id, while the result extra carries
                            // its display text.
                            activity.setResult(Activity.RESULT_OK,
                                    Intent().putExtra("data", data.text))
                            EventBusHelper.post(PersonalFlag())
                            activity.finish()
                        }
            }
        }

        override fun onBind(oldItem: TextNeo?, newItem: TextNeo, position: Int) {
            tvText.text = newItem.text
            // The checkmark depends on equality with the stored state. Passing null in the else
            // branch clears a checkmark a recycled holder may still show from an earlier item.
            if (newItem == UserManager.getInstance().relationshipState) {
                tvText.setDrawableTop(R.drawable.ic_common_checkmark_blue)
            } else {
                tvText.setDrawableTop(null)
            }
        }
    }
}
