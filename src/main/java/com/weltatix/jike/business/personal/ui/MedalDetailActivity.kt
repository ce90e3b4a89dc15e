/*
 * Shows the medals passed in the intent in a two-column grid, under a transparent toolbar with
 * white icons and light status-bar text. checkIntent copies and pads the list, and setupContent
 * then hands it to a list adapter, so checkIntent must run first. The grid never pages:
 * requestPageAt returns an empty observable and load-more is turned off in both the view and the
 * adapter.
 */
package com.weltatix.jike.business.personal.ui

import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.user.Medal
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import io.reactivex.Observable

class MedalDetailActivity : ViewCacheActivity() {

  companion object

  private val medals = arrayListOf<Medal>()

  @BindView(R.id.lay_container)
  lateinit var mLayContainer: ViewGroup

  override fun checkIntent(intent: Intent): Boolean {
    // A missing extra becomes an empty list, and replace swaps out the previous contents.
    medals.replace(intent.getParcelableArrayListExtra<Medal>("medal_list") ?: arrayListOf())
    // Pads with blank Medal objects up to six cells. For example, 2 medals get 4 blanks, which
    // fill three rows of two. Lists of six or more are left unchanged.
    if (medals.size < 6) {
      for (index in medals.size until 6) {
        medals.add(Medal())
      }
    }
    return super.checkIntent(intent)
  }

  override fun isStatusBarDarkText(): Boolean = false

  override fun setupToolbar(toolbar: Toolbar) {
    super.setupToolbar(toolbar)
    toolbar.setBackgroundColor(color(R.color.transparent))
  }

  override fun getIconColor() = color(R.color.white)

  override fun setupContent() {
    super.setupContent()

    StatusBarUtils.setContentTopMargin(mLayContainer)

    // Assigns the inherited listView; with paging disabled, its only content is the list set
    // below.
    listView = object : LoadMoreRecyclerView<ClientItem>(this@MedalDetailActivity) {
      override fun requestPageAt(page: Int): Observable<List<ClientItem>> = Observable.empty<List<ClientItem>>()

      override fun createLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(this@MedalDetailActivity, 2)
      }

      override val isLoadMoreEnabled: Boolean = false
    }
    mLayContainer.addView(listView)
    // The adapter is also stored in the inherited pageNavigator field, and each cell is inflated
    // from the detail medal layout.
    pageNavigator = object : BaseListAdapter<MedalViewHolder, Medal>(MedalViewHolder::class.java) {
      override fun createItemHolder(parent: ViewGroup): MedalViewHolder {
        val view = ViewUtils.inflate(parent.context, R.layout.list_item_medal_detail, parent)
        return MedalViewHolder(view, this)
      }

      override fun isLoadingEnabled(): Boolean {
        return false
      }
    }
    listView.setAdapter(pageNavigator)

    // Real medals and padding blanks go through the same MedalViewHolder.
    pageNavigator.replaceData(medals)
  }

  override fun getLayoutResId() = R.layout.activity_medal_detail

  override fun getPageName() = "PERSONAL_PAGES_MEDALS"

}
