/*
 * Fragment showing the blocked-users list with pull-to-refresh. Its RecyclerView loads pages of
 * User items through UserApi.getBlockedList, and its adapter is a BlockListAdapter built on the
 * block-list row layout. An empty result shows the empty-block-list string. Unblocking a row
 * removes it through the adapter's event handler, without a refetch.
 */
package com.weltatix.jike.business.setting.ui.block;

import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.data.server.response.user.UserListResponse;
import com.weltatix.jike.model.api.UserApi;
import com.weltatix.jike.ui.adapter.BaseListAdapter;
import com.weltatix.jike.ui.fragment.RgListFragment;
import com.weltatix.jike.view.LoadMoreRecyclerView;
import com.weltatix.jike.view.widget.loadmore.ListWidget;
import com.weltatix.jike.view.widget.loadmore.LoadMoreFactory;
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout;
import com.weltatix.jike.view.widget.refresh.RefreshTarget;

import io.belvinor.jellow.R;
import io.reactivex.Observable;

public class BlockListFragment extends RgListFragment {

	@Override
	protected RefreshTarget createRefreshLayout() {
		return newPullRefreshLayout();
	}

	@Override
	public String getSecondaryPageName() {
		return getString(R.string.activity_title_block_list);
	}

	/**
	 * Kept as a separate method so that subclasses can supply a different refresh layout instance.
	 */
	protected PullRefreshLayout newPullRefreshLayout() {
		return new PullRefreshLayout(getContext());
	}

	@Override
	protected LoadMoreRecyclerView createRecyclerView() {
		return LoadMoreFactory.create(new ListWidget<User>(getContext()) {
			@Override
			protected Observable<UserListResponse> fetch(Object loadMore) {
				// The loadMore value handed in by the list widget is passed unchanged to the API
				// call for each page.
				return UserApi.getBlockedList(loadMore);
			}
		});
	}

	@Override
	protected BaseListAdapter createAdapter() {
		return new BlockListAdapter(R.layout.list_item_block);
	}

	@Override
	protected int[] getEmptyViewRes() {
		// Two-entry array whose second entry is the empty-list message.
		return new int[]{0, R.string.empty_block_list};
	}
}
