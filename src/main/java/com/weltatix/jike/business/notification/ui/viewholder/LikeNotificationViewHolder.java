/*
 * Binds one like-notification row. The row shows the liked reference as an image or as text, up to
 * two liker names with a count phrase, up to three avatars and the time, and it has two click
 * targets. onBind reads the Notification's actionItem and referenceItem. It wires row taps either
 * to a stop/restore menu or to the link, and taps on the user strip either to a profile or to the
 * liked-users list. The menu's labels also serve as the switch keys in showMoreMenu.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.business.user.UserSliceTextBuilder;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.network.ApiPaths;
import com.weltatix.jike.ui.image.AvatarLoader;
import com.weltatix.jike.ui.image.ImageOptions;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;
import com.weltatix.jike.widget.view.slicetext.TextSlice;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public class LikeNotificationViewHolder extends ExposureViewHolder<Notification> {

    @BindView(R.id.iv_refer)
    ImageView ivRefer;
    @BindView(R.id.tv_refer)
    TextView tvRefer;
    @BindView(R.id.stv_like_username)
    SliceTextView stvLikeUsername;
    @BindView(R.id.lay_like_avatar_more)
    View layLikeAvatarMore;
    @BindView(R.id.tv_like_time)
    TextView tvLikeTime;
    /**
     * Three fixed avatar slots. Their count is also the threshold for the more indicator.
     */
    @BindViews({R.id.iv_like_avatar_1, R.id.iv_like_avatar_2, R.id.iv_like_avatar_3})
    List<ImageView> ivLikeAvatars;
    @BindView(R.id.divider_line)
    public View dividerLine;
    @BindView(R.id.lay_users)
    View mLayUsers;

    public LikeNotificationViewHolder(View itemView, ItemList itemList) {
        super(itemView, itemList);
    }

    @Override
    protected void onBind(Notification oldItem, Notification newItem, int position) {
        // The divider runs full width only on the last row when no load-more footer follows. Every
        // other row gets a 15dip left inset.
        boolean lastItem = position == LikeNotificationViewHolder.this.getAdapterRaw().getItems().size() - 1;
        ((LinearLayout.LayoutParams) dividerLine.getLayoutParams()).leftMargin = lastItem && !getAdapterRaw().shouldShowLoadMore() ? 0 : DimensionKt.dip(itemView, 15);

        // Rows without users stop here, after the divider margin is set.
        if (newItem.actionItem.users.isEmpty()) return;

        String referenceImageUrl = getReferenceImageUrl(newItem);
        // A non-empty image URL selects the image view. Otherwise the reference text is shown and
        // the image is hidden.
        boolean isImgRefer = !TextUtils.isEmpty(referenceImageUrl);
        ivRefer.setVisibility(isImgRefer ? View.VISIBLE : View.GONE);
        tvRefer.setVisibility(isImgRefer ? View.GONE : View.VISIBLE);
        if (isImgRefer) {
            RgGlideRequests.with(ivRefer).asBitmap().load(referenceImageUrl).placeholder(R.color.image_placeholder).into(ivRefer);
        } else {
            tvRefer.setText(getReferenceContent(newItem));
        }
        String action = newItem.getActionString();
        // usersCount is the total number of likers and can exceed the users list. With usersCount
        // 5 the tail reads "等5人" followed by the action; with 2 or fewer it is the action alone.
        int realUserCount = newItem.actionItem.usersCount;
        String usersStr = realUserCount > 2 ? String.format(Locale.CHINA, "等%d人%s", realUserCount, action) : action;

        List<User> users = newItem.actionItem.users;
        int size = users.size();

        List<TextSlice> sliceTexts = CollectionsKt.mutableListOf(new TextSlice[0]);
        // Only the first min(size, 2) users are named, in dark gray, so a single liker yields one
        // name.
        sliceTexts.addAll(new UserSliceTextBuilder(newItem.actionItem.users.subList(0, Math.min(newItem.actionItem.users.size(), 2)), ResourcesKt.color(getContext2(), R.color.jike_text_dark_gray)).toSliceTexts(stvLikeUsername));
        sliceTexts.add(new TextSlice(" " + usersStr));
        stvLikeUsername.setSlices(sliceTexts);

        // Slot i shows users[i] when it exists and is hidden otherwise, so two users leave the
        // third slot gone.
        for (int i = 0; i < ivLikeAvatars.size(); i++) {
            boolean showAvatar = i < users.size();
            ivLikeAvatars.get(i).setVisibility(showAvatar ? View.VISIBLE : View.GONE);
            if (showAvatar) {
                User user = users.get(i);
                AvatarLoader.loadAvatar(user, ivLikeAvatars.get(i),
                        roundedCorners(DimensionKt.dip(getContext2(), 2)));
            }
        }
        // This compares the total count, not the list size. usersCount 5 with three slots shows
        // the indicator; usersCount 3 does not.
        layLikeAvatarMore.setVisibility(realUserCount > ivLikeAvatars.size() ? View.VISIBLE : View.GONE);

        tvLikeTime.setText(newItem.updatedAt.formatTime());

        // Row taps pass through only while referenceItem.isValid() holds.
        RxView.clicks(itemView)
                .filter(o -> isReferenceValid(newItem, o))
                .doOnNext(o -> onReferClicked(newItem, o))
                .subscribe();
        // size and users are captured at bind time for the click handler.
        RxView.clicks(mLayUsers)
                .doOnNext(o -> onAvatarMoreClicked(size, users, newItem, o))
                .subscribe();
    }

    private static boolean isReferenceValid(Notification notification, Object o) {
        return notification.referenceItem.isValid();
    }

    /**
     * Stoppable notifications open the menu instead of navigating directly.
     */
    private void onReferClicked(Notification notification, Object o) {
        if (notification.stoppable) {
            showMoreMenu(notification);
        } else {
            Navigator.openUrlWithPageName(itemView.getContext(), notification.linkUrl, notification.sourcePageName());
        }
    }

    /**
     * One user goes straight to that profile and is tracked as view_user. Two or more open the
     * liked-users list for the reference. onBind returns early on an empty list, so size is at
     * least 1 here.
     */
    private void onAvatarMoreClicked(int size, List<User> users, Notification newItem, Object o) {
        Context context = itemView.getContext();
        if (size == 1) {
            User user = users.get(0);
            Navigator.openProfile(context, user);
            ServiceHub.getStatService().track(user, "view_user");
        } else {
            openLikedUsers(newItem);
        }
    }

    /**
     * Builds the menu labels, then dispatches by label text. The view-source entry needs a link.
     * The stop/restore entry needs a valid, stoppable reference, and its label follows the current
     * stopped flag.
     */
    private void showMoreMenu(Notification notification) {
        List<String> menus = new ArrayList<>();

        if (notification.hasLink()) {
            menus.add(getData().getViewSourceString());
        }
        if (notification.isReferenceValid() && notification.stoppable) {
            if (notification.stopped) {
                menus.add("恢复通知");
            } else {
                menus.add("不再通知");
            }
        }

        DialogUtil.showItemsDialog(itemView.getContext(),
                menus,
                "",
                (DialogInterface dialogInterface, Integer index) -> {
                    // Because this matches on label text, the strings added above and these case
                    // labels must stay identical. Any unmatched label, meaning the view-source
                    // one, opens linkUrl.
                    switch (menus.get(index)) {
                        case "不再通知":
                        case "恢复通知":
                            // The hint and the dialog read getData(), the bound item, rather than
                            // the notification passed in.
                            String hint = getData().stopped ? "对这条的点赞将继续通知你" : "对这条的点赞将不再通知你";
                            DialogUtil.showNotificationMenuDialog(itemView.getContext(), hint, getData());
                            break;
                        default:
                            Navigator.openUrlWithPageName(itemView.getContext(), notification.linkUrl, notification.sourcePageName());
                            break;
                    }
                    // The callback is a Kotlin function returning Unit, so Java must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                });

    }

    private String getReferenceContent(Notification notification) {
        return notification.referenceItem.content;
    }

    private String getReferenceImageUrl(Notification notification) {
        return notification.referenceItem.referenceImageUrl;
    }

    /**
     * Chooses the liked-users path by reference type. Comments send id and targetType to the
     * comment path, stories use the story path, and every other type gets its path from ApiPaths.
     */
    private void openLikedUsers(Notification notification) {
        String listType;
        Context context = itemView.getContext();

        Bundle extras = new Bundle();
        if ("COMMENT".equals(notification.referenceItem.type)) {
            extras.putString("id", notification.referenceItem.id);
            extras.putString("targetType", notification.referenceItem.targetType);
            listType = "/comments/listLikedUsers";
        } else {
            extras.putString("id", notification.referenceItem.id);
            if ("STORY".equals(notification.referenceItem.type)) {
                listType = "/stories/listLikedUsers";
            } else {
                listType = ApiPaths.listLikedUsersPath(notification.referenceItem.type);
            }
        }
        Navigator.openLikeUsers(context, listType, extras);
    }

    /** Avatar options with rounded corners of the given radius (in place of the circle crop). */
    private static ImageOptions roundedCorners(int radius) {
        // The radius goes into extraSpace on options built with column count 0. onBind passes 2dip
        // converted by dip.
        ImageOptions options = ImageOptions.builder().setColumnCount(0).build();
        options.extraSpace = radius;
        return options;
    }
}
