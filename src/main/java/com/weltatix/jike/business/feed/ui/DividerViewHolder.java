/*
 * Feed card for a SplitBar divider that shows the bar's text and, once bound, calls onRecycle when
 * tapped.
 */
package com.weltatix.jike.business.feed.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.data.server.meta.type.SplitBar;

import io.belvinor.jellow.R;

public class DividerViewHolder extends FeedCardViewHolder<SplitBar> {
	@BindView(R.id.tv_content)
	TextView mTvContent;

	public DividerViewHolder(View itemView, ItemList adapter) {
		super(itemView, adapter);
	}

	@Override
	public void bindViews() {
		super.bindViews();
		// Clicks are subscribed once in bindViews and checked against hasData at tap time, so taps
		// on an unbound holder are ignored.
		com.jakewharton.rxbinding2.view.RxView.clicks(itemView)
				.filter(o -> isEnabled(o))
				.doOnNext(o -> onTap(o))
				.subscribe();
	}

	private boolean isEnabled(Object o) {
		return hasData();
	}

	private void onTap(Object o) {
		onRecycle();
	}

	@Override
	protected void onBind(SplitBar oldItem, SplitBar item, int position) {
		super.onBind(oldItem, item, position);
		mTvContent.setText(item.text);
	}
}
