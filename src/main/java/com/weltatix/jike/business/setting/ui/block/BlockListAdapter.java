/*
 * Adapter for the blocked-users list. Each row is a BlockListViewHolder inflated from the given
 * layout. While attached to a RecyclerView, the adapter listens on the event bus for BlockOption
 * events. An event whose selected flag is false removes the first row whose username equals the
 * event's label. Rows post such events after an unblock is confirmed.
 */
package com.weltatix.jike.business.setting.ui.block;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.business.setting.ui.block.option.BlockOption;
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.util.ViewUtils;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.ui.adapter.BaseListAdapter;

import org.greenrobot.eventbus.Subscribe;

public class BlockListAdapter extends BaseListAdapter {
	public BlockListAdapter(int itemLayout) {
		super(BlockListViewHolder.class, itemLayout);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Registration is paired with the unregister in onDetachedFromRecyclerView, so events are
		// delivered only while the list is on screen.
		EventBusHelper.register(this);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		EventBusHelper.unregister(this);
	}

	@Override
	protected boolean useIndexedList() {
		return true;
	}

	@Override
	protected BlockListViewHolder createItemHolder(ViewGroup parent) {
		// The holder receives this adapter as its ItemList.
		return createPlaceholderHolder(parent);
	}

	protected BlockListViewHolder createPlaceholderHolder(ViewGroup parent) {
		return new BlockListViewHolder(ViewUtils.inflate(parent.getContext(), itemLayout, parent), this);
	}

	@Subscribe
	public void onEvent(BlockOption option) {
		// Events with selected set to true are ignored, so only unblocks change the list.
		if (!option.selected) {
			for (int i = 0; i < dataCount(); i++) {
				User user = (User) getItem(i);
				// option.label is dereferenced, so a null label throws. A row with a null username
				// simply does not match.
				if (option.label.equals(user.username)) {
					removeDataAt(i);
					// Returning right after the removal removes only the first match and keeps the
					// loop from running over shifted indices.
					return;
				}
			}
		}
	}
}
