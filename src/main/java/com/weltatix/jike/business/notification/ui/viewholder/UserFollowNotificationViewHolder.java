/*
 * Binds a follow-notification row for the first user in actionItem. The row shows the avatar, the
 * name plus a fixed suffix, the time, the brief intro, a follow button handed to FollowPresenter,
 * and an optional reference line. Tapping the row opens the user's profile, and tapping the
 * reference opens its link.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.data.server.meta.type.notification.NotificationExtra;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.ui.image.AvatarLoader;
import com.weltatix.jike.ui.presenter.FollowPresenter;
import com.weltatix.jike.view.widget.FollowButton;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;
import com.weltatix.jike.widget.view.slicetext.TextSlice;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public class UserFollowNotificationViewHolder extends ExposureViewHolder<Notification> {
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.stv_username)
    SliceTextView stvUsername;
    @BindView(R.id.tv_update_time)
    TextView tvUpdateTime;
    @BindView(R.id.btn_follow)
    FollowButton btnFollow;
    @BindView(R.id.tv_brief_intro)
    TextView tvBriefIntro;
    @BindView(R.id.tv_ref_label)
    TextView tvRefLabel;
    @BindView(R.id.tv_ref)
    TextView tvRef;

    public UserFollowNotificationViewHolder(View itemView, ItemList itemList) {
        super(itemView, itemList);
    }

    @Override
    protected void onBind(Notification oldItem, Notification newItem, int position) {
        // Only the first user is shown, so users must be non-empty.
        User user = newItem.actionItem.users.get(0);

        AvatarLoader.loadAvatar(user, ivAvatar);
        // The row root is stored on the name view under slice_text_root_view before the slices are
        // built and set.
        stvUsername.setTag(R.id.slice_text_root_view, itemView);
        List<TextSlice> sliceTexts = CollectionsKt.mutableListOf(new TextSlice[0]);
        SingleUserSliceTextBuilder builder = new SingleUserSliceTextBuilder(user);
        builder.setColorRes(ResourcesKt.color(getContext2(), R.color.jike_text_dark_gray));
        sliceTexts.addAll(builder.toSliceTexts(stvUsername));
        // The follower's name is followed by the fixed text " 关注了你".
        sliceTexts.add(new TextSlice(" 关注了你"));
        stvUsername.setSlices(sliceTexts);
        tvUpdateTime.setText(newItem.updatedAt.formatTime());

        // The click captures this bind's user for the profile jump and the view_user tracking.
        RxView.clicks(this.itemView)
                .subscribe(o -> openUserProfile(user, o));

        // The presenter instance is not stored; it receives this bind's button and user, with
        // false as the third argument.
        new FollowPresenter(btnFollow, user, false);
        tvBriefIntro.setText(user.briefIntro);
        NotificationExtra extra = newItem.extra;
        // The reference line appears only when extra exists and reports available. Otherwise both
        // views are hidden explicitly, so a recycled row does not keep an earlier reference.
        if (extra != null && extra.available()) {
            tvRefLabel.setVisibility(View.VISIBLE);
            tvRef.setVisibility(View.VISIBLE);
            tvRef.setText(extra.ref);
            RxView.clicks(tvRef)
                    .subscribe(o -> openRefLink(extra, o));
        } else {
            tvRefLabel.setVisibility(View.GONE);
            tvRef.setVisibility(View.GONE);
        }
    }

    private void openUserProfile(User user, Object o) {
        Navigator.openProfile(itemView.getContext(), user);
        ServiceHub.getStatService().track(user, "view_user");
    }

    /**
     * Opens refLink, the link paired with the ref text shown in the row.
     */
    private void openRefLink(NotificationExtra extra, Object o) {
        Navigator.openUrl(itemView.getContext(), extra.refLink);
    }
}
