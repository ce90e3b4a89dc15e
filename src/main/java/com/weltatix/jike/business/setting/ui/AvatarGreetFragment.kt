/*
 * Shows the avatar greets the current user has received as a pull-to-refresh list whose rows come
 * from UserApi.getAvatarGreetList. The base list fragment calls the create* factories to build the
 * list view, adapter and refresh layout, then connects them. The list view's requestPage supplies
 * each response, and the nested adapter turns every AvatarGreet into a row from
 * list_item_avatar_greet. When the list is empty, the adapter shows a placeholder message.
 */
package com.weltatix.jike.business.setting.ui

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.personal.AvatarGreet
import com.weltatix.jike.data.server.response.AvatarGreetResponse
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable

class AvatarGreetFragment : RgListFragment<RefreshTarget<*>>() {

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<AvatarGreet, AvatarGreetResponse>(activity()) {
            /**
             * lastItem is ignored, so the first load and every later page both make the same call
             * with no cursor, and each request returns the same list.
             */
            override fun requestPage(lastItem: Any?): Observable<AvatarGreetResponse> {
                return UserApi.getAvatarGreetList()
            }
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        // The adapter is stored in the inherited field and also returned, so the base class and
        // the caller hold the same instance.
        adapter = AvatarGreetAdapter(AvatarGreetViewHolder::class.java)
        return adapter

    }

    override fun createRefreshLayout(): RefreshTarget<*> = PullRefreshLayout<AvatarGreet>(requireActivity())

    override fun getSecondaryPageName(): String {
        return "弹一弹"
    }

    /**
     * holderClass is only passed on to BaseListAdapter; rows are actually built by
     * createItemHolder through createPlaceholderHolder.
     */
    class AvatarGreetAdapter(holderClass: Class<*>) : BaseListAdapter<AvatarGreetViewHolder, AvatarGreet>(holderClass) {
        override fun createItemHolder(group: ViewGroup): AvatarGreetViewHolder {
            return createPlaceholderHolder(group)
        }

        override fun getEmptyView(container: ViewGroup): View? {
            // This view is used in place of rows when the list has no items.
            return PlaceholderViews.createEmptyView(container, "今天还没有人弹过你呀~")
        }

        protected fun createPlaceholderHolder(parent: ViewGroup): AvatarGreetViewHolder {
            return AvatarGreetViewHolder(ViewUtils.inflate(R.layout.list_item_avatar_greet, parent), this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
