/*
 * Decides divider visibility for cards in a search results section. A card's divider is hidden
 * when the base binder already hides it, and otherwise unless both the card and the adapter item
 * directly before it are Message objects. Dividers therefore appear only between consecutive
 * messages. For example, with items [user, message, message], index 1 hides its divider because
 * its predecessor is a user, while index 2 shows one.
 */
package com.weltatix.jike.business.search.ui.integrated;

import android.view.View;

import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder;
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.data.server.meta.type.message.Message;

import kotlin.jvm.functions.Function2;

public class SearchMessageSectionViewHolder extends BaseCardBinder {

	public SearchMessageSectionViewHolder(int layoutId, Function2<View, ItemList<?>, ExposureViewHolder<?>> delegate) {
		super(layoutId, delegate);
	}

	@Override
	protected boolean shouldHideDivider(CompositeCardViewHolder current, int index) {
		boolean messageSectionFirstCard = super.shouldHideDivider(current, index);
		if (messageSectionFirstCard) {
			return true;
		}
		// Position of this holder in the adapter's data list. At index 0 the pos > 0 check
		// short-circuits before getItem(pos - 1), so index -1 is never read and the divider stays
		// hidden.
		int pos = current.getAdapterRaw().getDataIndex(current);
		DrawableBitmapTransformer isMessage = SearchMessageSectionViewHolder::isMessage;
		// false only when this item and the one before it are both messages
		return !(((Boolean) isMessage.call(current.getData())).booleanValue() && pos > 0
				&& ((Boolean) isMessage.call(current.getAdapterRaw().getItem(pos - 1))).booleanValue());
	}

	/**
	 * Wrapped as a one-argument function above, so the result of call is cast back to Boolean
	 * before unboxing.
	 */
	private static Boolean isMessage(Object data) {
		return data instanceof Message;
	}
}
