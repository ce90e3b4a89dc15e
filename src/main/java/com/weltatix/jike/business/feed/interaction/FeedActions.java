/*
 * Wires feed card views to their user actions: tap to open a detail or comment page, long press to
 * copy text, picture grid taps, music play and the media card list, plus a shared topic cover
 * renderer. Every binder takes an ExposureViewHolder and reads its data only when the event fires,
 * so a rebound holder acts on its newest message. Handlers first check hasData and do nothing on
 * an empty holder. Navigation goes through Navigator, click statistics through the stat service,
 * and cross-list updates through the event bus.
 */
package com.weltatix.jike.business.feed.interaction;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.weltatix.jike.business.comment.ui.CommentLaunchParams;
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.business.media.card.MediaCardActivity;
import com.weltatix.jike.business.media.card.MediaCardList;
import com.weltatix.jike.business.media.domain.MediaCard;
import com.weltatix.jike.business.picture.model.PicturePayload;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.Trackable;
import com.weltatix.jike.data.server.meta.type.message.Answer;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.data.server.meta.type.message.Question;
import com.weltatix.jike.event.MessageEvent;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.StyleType;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.view.widget.MediaAreaLayout;
import com.weltatix.jike.view.widget.OnSelectListener;
import com.weltatix.jike.view.widget.grid.GridPicLayout;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;
import com.weltatix.jike.widget.transform.SquareCropTransformation;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.jellow.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Description：动态卡片简单行为的封装
 */

public class FeedActions {

	// 开启互动详情界面
	public static <T extends Message> void openComment(ExposureViewHolder<T> holder, StyleType styleType, String recommendSubtitle) {
		// For styles where isDetailCommon is true, the card is reset rather than given a click
		// that opens the detail page.
		handleComment(holder, styleType.isDetailCommon(), styleType, recommendSubtitle);
	}

	public static <T extends Message> void toggleComment(ExposureViewHolder<T> holder, boolean isReset) {
		// With isReset false, the bound click opens the comment page with no style type and an
		// empty recommend subtitle.
		handleComment(holder, isReset, null, "");
	}

	private static <T extends Message> void handleComment(ExposureViewHolder<T> holder,
	                                                      boolean isReset, StyleType styleType, String recommendSubtitle) {
		// Reset only reaches item views that implement OnSelectListener; other views are left as
		// they are.
		if (isReset) {
			if (holder.itemView instanceof OnSelectListener) {
				((OnSelectListener) holder.itemView).onReset();
			}
		} else {
			// Each tap is checked against hasData at tap time, then routed to openMessageDetail
			// with the style and subtitle captured here.
			com.jakewharton.rxbinding2.view.RxView.clicks(holder.itemView)
					.filter(o -> canComment(holder, o))
					.subscribe(o -> openMessageDetail(holder, styleType, recommendSubtitle, o));
		}
	}

	private static boolean canComment(ExposureViewHolder holder, Object o) {
		return holder.hasData();
	}

	private static void openMessageDetail(ExposureViewHolder holder, StyleType styleType,
	                                      String recommendSubtitle, Object o) {
		Message message = (Message) holder.getData();
		// Questions and answers open their own detail pages, and a question also needs a non-null
		// topic for its id. Everything else opens the comment page with a Bundle that flags the
		// feed origin and carries the source style and subtitle.
		if (message instanceof Question) {
			Navigator.openQuestionDetail(holder.itemView.getContext(), message.id, message.getTopic().id);
		} else if (message instanceof Answer) {
			Navigator.openAnswerDetail(holder.itemView.getContext(), message.id);
		} else {
			Bundle data = new Bundle();
			data.putBoolean("MESSAGE_FROM_FEED", true);
			data.putSerializable("SOURCE_UGC_STYLE_TYPE", styleType);
			data.putString("SOURCE_UGC_RECOMMEND_SUBTITLE", recommendSubtitle);
			Navigator.openCommentMessage(holder.itemView.getContext(), new CommentLaunchParams(message), data);
		}
		// The view_comment click is tracked for all three branches, after navigation starts.
		ServiceHub.getStatService().trackClick(message, "view_comment");
	}

	// 长按复制内容
	public static <T extends Message> void copyContent(ExposureViewHolder<T> holder) {
		com.jakewharton.rxbinding2.view.RxView.longClicks(holder.itemView)
				.filter(o -> isActive(holder, o))
				.doOnNext(o -> copyMessageText(holder, o))
				.subscribe();
	}

	private static boolean isActive(ExposureViewHolder holder, Object o) {
		return holder.hasData();
	}

	private static void copyMessageText(ExposureViewHolder holder, Object o) {
		String msgContent = ((Message) holder.getData()).getContent();
		// TextUtils.isEmpty covers both null and empty content, and in either case no dialog is
		// shown.
		if (!TextUtils.isEmpty(msgContent)) {
			DialogUtil.showCopyTextDialog(holder.itemView.getContext(), msgContent);
		}
	}

	// 打开大图浏览
	public static <T extends Message> void bindPicClick(ExposureViewHolder<T> holder, GridPicLayout layout) {
		layout.setOnImageClickListener(new GridPicLayout.OnPicClickListener() {
			@Override
			public void onPicClick(View target, int position) {
				if (!holder.hasData()) {
					return;
				}
				// The viewer gets the tapped index, the grid's picture data and on-screen rects,
				// and the tapped view, so it can open on the right image.
				Navigator.openPicture(layout.getContext(),
						new PicturePayload(position, layout.getPicData(), layout.getPicRects())
								.withMessage(holder.getData())
								.withView(target)
				);
			}

			@Override
			public void onPlaceholderClick(View target, int position) {
				if (!holder.hasData()) {
					return;
				}
				// Marks the tapped picture to skip its placeholder and redraws this card. It then
				// broadcasts the message with this card's adapter as sender; FeedAdapter ignores
				// events whose sender is itself, so only other lists refresh their copy.
				holder.getData().getPictures().get(position).ignorePlaceholder = true;
				holder.notifyChange();
				EventBusHelper.post(new MessageEvent(holder.getData(), holder.getAdapterRaw()));
			}
		});
	}

	// 播放音乐
	public static <T extends Message> void bindMusicAction(ExposureViewHolder<T> holder, MediaAreaLayout layout) {
		layout.setAction(() -> playMusic(holder));
	}

	private static Object playMusic(ExposureViewHolder holder) {
		if (holder.hasData()) {
			// Only records the play_music click; the Unit return is what the Kotlin function given
			// to setAction must produce.
			ServiceHub.getStatService().trackClick((Trackable) holder.getData(), "play_music");
		}
		return Unit.INSTANCE;
	}

	// 音乐列表
	public static <T extends Message> void bindMediaCard(ExposureViewHolder<T> holder, MediaAreaLayout mediaAreaLayout) {
		mediaAreaLayout.setMediaCardListener(() -> openMediaCard(mediaAreaLayout, holder));
	}

	private static void openMediaCard(MediaAreaLayout mediaAreaLayout, ExposureViewHolder holder) {
		// FLAG_IGNORE_GLOBAL_SETTING makes the vibration fire even when haptics are off
		// system-wide.
		mediaAreaLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		// 收集列表中最多为10条包含音乐的条目
		List items = holder.getAdapterRaw().getItems();
		// Only items from this card onward are collected, to the end of the list.
		int l = items.size();
		int i = items.indexOf(holder.getData());
		List cards = new ArrayList<>();
		// If the card's data is not in the adapter list, the list holds this card alone. Example:
		// 30 items with this card at index 5 gives items 5 to 29, and the first 10 of those with
		// audio become media cards.
		if (i < 0) {
			cards.add(holder.getData());
		} else {
			cards.addAll(items.subList(i, l));
		}
		io.reactivex.Observable.fromIterable((List<?>) cards)
				.filter(FeedActions::hasAudio)
				.map(FeedActions::asMessage)
				.map(MediaCard.MediaCardFactory::fromMessage)
				.take(10L)
				.toList()
				.subscribe(mediaCards -> launchMediaCards(holder, mediaCards));
	}

	private static boolean hasAudio(Object it) {
		// Non-message items fail this check, and the filter runs before asMessage, so that cast
		// cannot fail.
		return it instanceof Message && ((Message) it).hasAudio();
	}

	private static Message asMessage(Object it) {
		return ((Message) it);
	}

	private static void launchMediaCards(ExposureViewHolder holder, List mediaCards) {
		// The list is posted as a sticky event before the activity starts, so a subscriber that
		// registers later still receives it.
		EventBusHelper.postSticky(new MediaCardList(mediaCards));
		// 打开一个独立的音频列表
		Context context = holder.itemView.getContext();
		Navigator.openActivity(context, MediaCardActivity.class);
		Navigator.clearActivityTransition(context);
	}

	/**
	 * 提供一个通用的话题封面显示方式
	 */
	public static void bindTopicImage(ImageView imageView, TextView textView, Message message) {
		// 加载封面图片
		Context context = imageView.getContext();
		// Integer.MIN_VALUE is Glide's original-size marker, so the thumbnail loads at full size
		// before it is cropped square and given 5dp rounded corners. The topic must be non-null,
		// since both the image and the text read it.
		RgGlideRequests.with(imageView).load(message.getTopic().preferThumbnailUrl())
				.transforms(new SquareCropTransformation(), new RoundedCornerTransform(context, DimensionKt.dip(context, 5)))
				.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
				.placeholder(R.drawable.round_rect_radius_4_img_placeholder)
				.priority(Priority.HIGH)
				.into(imageView);
		textView.setText(message.getTopic().content);
	}

}
