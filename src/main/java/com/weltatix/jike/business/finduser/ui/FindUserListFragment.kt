/*
 * Fragment that lists the phone's contacts matched to users, in one page with no refresh layout.
 * Each request reads the device contacts, uploads them first if no contacts info is stored yet,
 * and then asks the server for the phone contacts to show.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.finduser.domain.ContactsInfoStore
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.helper.ContactsLoader
import com.weltatix.jike.model.api.FindUserApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable

class FindUserListFragment : RgListFragment<RefreshTarget<*>>() {
    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        // The double-bang requires the fragment to be attached to a context when the list view is
        // created.
        return object : LoadMoreRecyclerView<ClientItem>(context!!) {
            /**
             * The page number is ignored, so every request reloads the contacts from the device
             * and queries the server again.
             */
            override fun requestPageAt(page: Int): Observable<List<ClientItem>> = ContactsLoader.loadContacts(rgActivity)
                    .run {
                        // Upload the contacts first when no contacts info is stored yet
                        if (!ContactsInfoStore.hasContactsInfo()) {
                            // The upload result is mapped back to the original contact data, so
                            // the next step gets the contacts and not the server's upload
                            // response.
                            flatMap { contactsData -> FindUserApi.updateFriendsToBe(contactsData, false).map { contactsData } }
                        } else this
                    }
                    .flatMap(FindUserApi::getPhoneContacts)

            /**
             * With load-more turned off, the list shows a single page.
             */
            override val isLoadMoreEnabled: Boolean
                get() = false
        }.apply {
            // Child views cannot take focus.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> = ContactListAdapter()
    /**
     * With no refresh layout, the list cannot be refreshed by pulling.
     */
    override fun createRefreshLayout(): RefreshTarget<*>? = null
    override fun getSecondaryPageName(): String {
        return getString(R.string.activity_title_contacts)
    }

    override fun getPageName(): String {
        return "ADD_FRIENDS_CONTACT"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
