/*
 * Row for a blocked user that hides the follow control and adds a remove-block button. A click
 * that passes the data check opens a confirmation dialog for the row's username. Confirming posts
 * a BlockOption with selected set to false on the event bus, which BlockListAdapter handles by
 * removing the matching row.
 */
package com.weltatix.jike.business.setting.ui.block;

import android.view.View;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.business.setting.ui.block.option.BlockOption;
import com.weltatix.jike.business.user.ui.UserViewHolder;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.jellow.R;

import kotlin.Unit;

public class BlockListViewHolder extends UserViewHolder {
	@BindView(R.id.lay_remove_block)
	View mLayRemoveBlock;
	@BindView(R.id.tv_remove_block)
	View mTvRemoveBlock;

	public BlockListViewHolder(View itemView, ItemList itemList) {
		super(itemView, itemList);
	}

	@Override
	public void bindViews() {
		super.bindViews();
		// Draws a dark-gray stroke around the remove-block text.
		ViewDecorator.newStroke(R.color.jike_text_dark_gray).applyTo(mTvRemoveBlock);
		// Clicks pass the filter only while the holder has data, so confirmRemoveBlock can read
		// getData()'s username.
		RxView.clicks(mLayRemoveBlock)
				.filter(o -> canRemoveBlock(o))
				.doOnNext(o -> confirmRemoveBlock(o))
				.subscribe();
	}

	@Override
	protected boolean shouldShowFollow() {
		// Blocked users never show the follow control in this list.
		return false;
	}

	private boolean canRemoveBlock(Object o) {
		return hasData();
	}

	private void confirmRemoveBlock(Object o) {
		// The username is read at click time and captured by the callback, so confirming unblocks
		// the user shown when the dialog opened, even if the holder is rebound later.
		String id = getData().username;
		DialogUtil.showRemoveBlacklistConfirm(mLayRemoveBlock.getContext(), id, ServiceHub.getStatService().getViewName(mLayRemoveBlock), (String) null, () -> postUnblockEvent(id));
	}

	/**
	 * Returns Unit.INSTANCE because the confirm callback is a Kotlin function type that returns
	 * Unit.
	 */
	private static Unit postUnblockEvent(String id) {
		// selected is false, which is the only case BlockListAdapter.onEvent acts on, matching by
		// username.
		EventBusHelper.post(new BlockOption(id, false));
		return Unit.INSTANCE;
	}
}
