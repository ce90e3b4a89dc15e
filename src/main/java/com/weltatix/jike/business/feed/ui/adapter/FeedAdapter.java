/*
 * Multi-type RecyclerView adapter for the feed that maps each ClientItem class to a card binder
 * and keeps shown items in step with changes made elsewhere. The constructor registers a stub for
 * unknown types and, when sections are enabled, three header and three footer layouts, chosen per
 * item by an index function. While attached to a RecyclerView it listens on the event bus. Each
 * handler finds matching items with a predicate, mutates them in place where needed and lets
 * updateMatching refresh them. Handlers whose event carries a sender skip events this adapter
 * posted.
 */
package com.weltatix.jike.business.feed.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.business.comment.model.CommentWithSender;
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.business.core.viewholder.SimpleViewHolder;
import com.weltatix.jike.business.feed.holder.FeedMessageHolder;
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder;
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder;
import com.weltatix.jike.business.feed.ui.section.PlainSectionFooterViewHolder;
import com.weltatix.jike.business.feed.ui.section.SectionBulletinViewHolder;
import com.weltatix.jike.business.feed.ui.section.SectionHeaderViewHolder;
import com.weltatix.jike.business.feed.ui.section.SectionOptionsHeaderViewHolder;
import com.weltatix.jike.business.feed.ui.section.SectionSearchFooterViewHolder;
import com.weltatix.jike.business.media.MediaManager;
import com.weltatix.jike.business.media.session.MediaSession;
import com.weltatix.jike.business.picture.options.TileControllerHolder;
import com.weltatix.jike.business.question.event.AnswerSenderEvent;
import com.weltatix.jike.business.story.tag.StoryItemUserFilter;
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.core.scaffold.multitype.IndexProvider;
import com.weltatix.jike.core.scaffold.multitype.ItemBinder;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.data.client.ability.SelfUpdatable;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.KeyValue;
import com.weltatix.jike.data.server.meta.recommend.SingleRecommend;
import com.weltatix.jike.data.server.meta.section.SectionFooter;
import com.weltatix.jike.data.server.meta.section.SectionHeader;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.type.UnknownTypeNeo;
import com.weltatix.jike.data.server.meta.type.message.Answer;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.event.MessageEvent;
import com.weltatix.jike.event.TopicEvent;
import com.weltatix.jike.event.UsernameHolder;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.ui.adapter.BaseViewHolderAdapter;

import io.belvinor.android.sdk.collection.ListExtKt;
import io.belvinor.jellow.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;

public class FeedAdapter extends BaseViewHolderAdapter<CompositeCardViewHolder, ClientItem> {
	/**
	 * Callback given to each options section header holder; by default it ignores every value. The
	 * field is read when a holder is created, so holders created before a new value is assigned
	 * keep the old callback.
	 */
	public Function1<KeyValue, Unit> valueListener = FeedAdapter::ignoreValue;

	private static Unit ignoreValue(KeyValue it) {
		return Unit.INSTANCE;
	}

	@Override
	protected CompositeCardViewHolder createItemHolder(ViewGroup parent) {
		// Item holders come from createPlaceholderHolder, which subclasses can override.
		return createPlaceholderHolder(parent);
	}

	public FeedAdapter() {
		super(CompositeCardViewHolder.class);
		// UnknownTypeNeo gets an empty stub layout, and isEmptyViewAvailable names the same class.
		register(UnknownTypeNeo.class, new BaseCardBinder(R.layout.layout_stub, SimpleViewHolder::new));
		// isSectionEnabled is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialized and must not depend on them.
		if (isSectionEnabled()) {
			registerSectionTypes();
		}
	}

	private void registerSectionTypes() {
		// 分区样式
		IndexProvider<ClientItem> headerIndex = FeedAdapter::getSectionHeaderType;
		registerIndexed(SectionHeader.class, new BaseCardBinder(R.layout.list_item_section_header, SectionHeaderViewHolder::new), headerIndex);
		registerIndexed(SectionHeader.class, new BaseCardBinder(R.layout.list_item_section_bulletin, SectionBulletinViewHolder::new), headerIndex);
		registerIndexed(SectionHeader.class, new BaseCardBinder(R.layout.list_item_section_header_options, this::createSectionOptionsHolder), headerIndex);

		IndexProvider<ClientItem> footerIndex = FeedAdapter::getSectionFooterType;
		registerIndexed(SectionFooter.class, new BaseCardBinder(R.layout.list_item_section_plain_footer, PlainSectionFooterViewHolder::new), footerIndex);
		registerIndexed(SectionFooter.class, new BaseCardBinder(R.layout.list_item_section_search_footer, SectionSearchFooterViewHolder::new), footerIndex);
		//空视图
		registerIndexed(SectionFooter.class, new BaseCardBinder(R.layout.layout_stub, SimpleViewHolder::new), footerIndex);
	}

	private <T> void registerIndexed(Class<? extends T> clazz, ItemBinder<T, ?> binder, IndexProvider<T> indexer) {
		registerWithIndex(clazz, binder, indexer);
	}

	private static int getSectionHeaderType(int p, ClientItem it) {
		// Example: sectionViewType "OPTIONS" gives 2 (the options layout), "TOPIC_BULLETIN" gives
		// 1 (the bulletin), and any other value gives 0 (the plain header).
		switch (Nulls.stringOrEmpty(((SectionHeader) it).sectionViewType)) {
			case "TOPIC_BULLETIN":
				return 1;
			case "OPTIONS":
				return 2;
			default:
				return 0;
		}
	}

	private ExposureViewHolder createSectionOptionsHolder(View itemView, ItemList ada) {
		// Hands the current valueListener to the new holder.
		return new SectionOptionsHeaderViewHolder(itemView, ada, valueListener);
	}

	private static int getSectionFooterType(int p, ClientItem it) {
		// PLAIN and EMPTY share the plain footer at 0, and the two search types share the search
		// footer at 1. Any other type, or an item that is not a footer, falls through to 2, the
		// empty stub.
		if (it instanceof SectionFooter) {
			switch (Nulls.stringOrEmpty(((SectionFooter) it).sectionViewType)) {
				case "PLAIN":
				case "EMPTY":
					return 0;
				case "LESS_SEARCH_RESULTS":
				case "SEARCH_MORE":
					return 1;
			}
		}
		return 2;
	}

	protected CompositeCardViewHolder createPlaceholderHolder(ViewGroup parent) {
		return null;
	}

	@Override
	protected Class<?> isEmptyViewAvailable() {
		return UnknownTypeNeo.class;
	}

	@Override
	public boolean isMultiType() {
		return true;
	}

	@Override
	protected boolean useIndexedList() {
		return true;
	}

	@Override
	protected int getHeaderMargin() {
		return ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height);
	}

	protected boolean isSectionEnabled() {
		return true;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Registration follows attach and detach, so the adapter gets bus events only while a
		// RecyclerView shows it.
		EventBusHelper.register(this);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		EventBusHelper.unregister(this);
	}

	@Subscribe
	public void onEvent(MessageEvent event) {
		// Skips events this adapter posted itself. Every SelfUpdatable item is offered the message
		// and counts as matched when updateSelf returns true.
		if (equals(event.getSender())) {
			return;
		}
		updateMatching(it -> {
			if (it instanceof SelfUpdatable) {
				return ((SelfUpdatable) it).updateSelf(event.getMessage());
			}
			return false;
		}, true);
	}

	@Subscribe
	public void onEvent(CommentWithSender event) {
		if (equals(event.getSender())) {
			return;
		}
		updateMatching(it -> {
			if (it instanceof Message) {
				// Only Message items can take the new top comment, and updateTopComment decides
				// whether an item matched.
				return ((Message) it).updateTopComment(event.getComment());
			}
			return false;
		}, true);
	}

	@Subscribe
	public void onEvent(MediaSession session) {
		updateMatching(it -> {
			if (it instanceof SingleRecommend) {
				// Recommendation wrappers are unwrapped, so the playing media is compared with the
				// inner item. There is no sender check, so every adapter showing that media
				// refreshes.
				it = ((SingleRecommend) it).item;
			}
			return session.mediable.equals(it);
		}, false);
	}

	@Subscribe
	public void onEvent(TileControllerHolder holder) {
		updateMatchingWithMapper(it -> {
			// The match uses equals on the message, and the matching message's picture list is
			// replaced by the one from the picture option.
			if (it instanceof Message && it.equals(holder.getPictureOption().message)) {
				ListExtKt.replace(((Message) it).getPictures(), holder.getPictureOption().pictures);
				return true;
			}
			return false;
		}, true, FeedAdapter::setLoadMoreView);
	}

	private static ClientItem setLoadMoreView(ClientItem raw) {
		// Returns a recommendation's inner item and null for every other item; it is passed as the
		// mapper to updateMatchingWithMapper.
		return raw instanceof SingleRecommend ? ((SingleRecommend) raw).item : null;
	}

	@Subscribe
	public void onEvent(TopicEvent event) {
		if (equals(event.getSender())) {
			return;
		}
		updateMatching(it -> {
			// The cast assumes only a Topic can equal the event's topic. Subscription state and
			// subscriber count are copied onto the shown instance instead of replacing it.
			if (it.equals(event.getTopic())) {
				Topic topic = (Topic) it;
				topic.subscribedStatusRawValue = event.getTopic().subscribedStatusRawValue;
				topic.setSubscribersCount(event.getTopic().subscribersCount);
				return true;
			}
			return false;
		}, false);
	}

	@Subscribe
	public void onEvent(FeedMessageHolder holder) {
		// Removes the card and stops playback if MediaManager is currently on that message.
		removeItem(holder.message);
		if (MediaManager.getInstance().isCurrent(holder.message)) {
			MediaManager.getInstance().stop();
		}
	}

	@Subscribe
	public void onEvent(AnswerSenderEvent event) {
		if (equals(event.getSender())) {
			return;
		}
		updateMatching(it -> {
			if (it instanceof Answer) {
				// Only Answer items are offered the update.
				return ((Answer) it).updateSelf(event.getAnswer());
			}
			return false;
		}, true);
	}

	@Subscribe
	public void onEvent(UsernameHolder holder) {
		// Matching by username is left to StoryItemUserFilter, and nothing on the items is changed
		// here.
		updateMatching(it -> StoryItemUserFilter.matchesUsername(it, holder.getUsername()), false);
	}

}
