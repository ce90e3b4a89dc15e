/*
 * Runs an action bar that shows either a plain title or a user: avatar, name slices, follower
 * count line and follow button. bindUser fills these views, routes title, info and avatar clicks
 * to userClickHandler, and registers for UserEvent. onEvent then refreshes the follow state when
 * the bound user changes. updateFollowState switches between a large centered title and a small
 * title above a follower count. setFollowVisible shows or hides the follow button for users other
 * than the current one.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltatix.jike.business.user.SingleUserSliceTextBuilder;
import com.weltatix.jike.core.function.ActionCallback;
import com.weltatix.jike.core.function.ActionCallbacks;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.event.UserEvent;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.global.bus.ContextProvider;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.ui.image.AvatarLoader;
import com.weltatix.jike.ui.image.ImageOptions;
import com.weltatix.jike.ui.presenter.FollowPresenter;
import com.weltatix.jike.widget.view.badge.BadgeImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;
import com.weltatix.jike.widget.view.slicetext.TextSlice;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

public class UserActionBarPresenter implements ContextProvider {

    @BindView(R.id.iv_avatar)
    BadgeImageView ivAvatar;
    @BindView(R.id.lay_content)
    ViewGroup layContent;
    @BindView(R.id.stv_title)
    SliceTextView stvTitle;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.follow_btn)
    FollowButton followBtn;

    /**
     * Created when a follow button is needed, and created again when the shown user differs from
     * followPresenterUser.
     */
    private FollowPresenter followButtonPresenter;
    private User followPresenterUser;
    /**
     * Starts as a no-op, so clicks do nothing until bindClickHandler installs profile navigation.
     */
    private ActionCallback<User> userClickHandler = ActionCallbacks.empty();
    private User user;
    /**
     * The last value passed to setFollowVisible; a repeat of the same value returns early.
     */
    private boolean followVisible;
    private Context context;

    /**
     * Inflates the bar into the given container and binds the fields from it; both text views are
     * then set to white.
     */
    public UserActionBarPresenter(ViewGroup view) {
        context = view.getContext();
        LayoutInflater.from(context).inflate(R.layout.layout_user_actionbar, view, true);
        ButterKnife.bind(this, view);
        stvTitle.setTextColor(ResourcesKt.color(context, R.color.white));
        tvInfo.setTextColor(ResourcesKt.color(context, R.color.white));
    }

    /**
     * Title-only mode: the avatar, follow button and info line are hidden, and the title gets the
     * large centered style.
     */
    public void setTitleText(String title) {
        ivAvatar.setVisibility(View.GONE);
        followBtn.setVisibility(View.GONE);
        tvInfo.setVisibility(View.GONE);
        applyLargeTitle();

        stvTitle.setSlices(java.util.Collections.singletonList(new TextSlice(title)));
    }

    public void setUser(User user) {
        bindUser(user, true);
    }

    public void bindUser(User user, boolean keepTopOffset) {
        // Registers for UserEvent so that onEvent can refresh this user's follow state later.
        EventBusHelper.register(this);
        this.user = user;

        updateFollowState(user);
        ImageOptions options = ImageOptions.buildDefault();
        // Passing false sets the avatar's top offset to zero; setUser keeps the offset from
        // ImageOptions.buildDefault.
        if (!keepTopOffset) {
            options.topOffset = 0;
        }
        AvatarLoader.loadAvatar(user, ivAvatar, options);

        stvTitle.setSlices(new SingleUserSliceTextBuilder(user)
                .toSliceTexts(stvTitle));

        // Title, info and avatar clicks all pass the user bound here to userClickHandler.
        com.jakewharton.rxbinding2.view.RxView.clicks(stvTitle)
                .doOnNext(x -> onTitleClick(user, x))
                .subscribe();

        com.jakewharton.rxbinding2.view.RxView.clicks(tvInfo)
                .doOnNext(x -> onInfoClick(user, x))
                .subscribe();

        com.jakewharton.rxbinding2.view.RxView.clicks(ivAvatar)
                .doOnNext(x -> onAvatarClick(user, x))
                .subscribe();
    }

    private void onTitleClick(User user, Object o) {
        userClickHandler.call(user);
    }

    private void onInfoClick(User user, Object o) {
        userClickHandler.call(user);
    }

    private void onAvatarClick(User user, Object o) {
        userClickHandler.call(user);
    }

    private void updateFollowState(User user) {
        boolean isMe = UserManager.getInstance()
                .isCurrentUser(user);
        boolean following = user.following;

        // The current user cannot follow themselves, so their follow button is hidden.
        if (isMe) {
            followBtn.setVisibility(View.GONE);
        }

        // For the current user or a user already followed there is no count line, and the title is
        // large and centered.
        if (isMe || following) {
            tvInfo.setVisibility(View.GONE);
            applyLargeTitle();
        } else {
            // The FollowPresenter is made again whenever a different user, not followed and not
            // the current user, is shown.
            if (followButtonPresenter == null || !user.equals(followPresenterUser)) {
                followButtonPresenter = new FollowPresenter(followBtn, user, false);
                followPresenterUser = user;
            }
            // The follower count is capped at 99999, so 123456 followers shows as 99999. The fixed
            // locale keeps the number formatting independent of the device.
            tvInfo.setText(String.format(Locale.CHINA, "%d\u4eba\u5173\u6ce8", Math.min(user.statsCount.followedCount, 99999)));
            tvInfo.setVisibility(View.VISIBLE);
            applySmallTitle();
        }
    }

    public void setFollowVisible(boolean visible) {
        // Does nothing until a user is bound, and never acts for the current user, whose button
        // stays hidden.
        if (user == null || UserManager.getInstance().isCurrentUser(user)) {
            return;
        }
        if (followVisible == visible) {
            return;
        }

        // After the early return above, this branch runs whenever visible is true and still keeps
        // the button hidden for a user already followed. The else branch only hides it.
        if (visible && !followVisible) {
            followBtn.setVisibility(user.following ? View.GONE : View.VISIBLE);
        } else {
            followBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        followVisible = visible;
    }

    private void openUserProfile(User user) {
        Navigator.openProfile(layContent.getContext(), user);
    }

    public void bindClickHandler() {
        // Replaces the no-op handler, so title, info and avatar clicks open the user's profile.
        userClickHandler = user -> openUserProfile(user);
    }

    /**
     * The cast requires the title's parent to be a LinearLayout. The large style is centered, size
     * 16, and is used when there is no info line.
     */
    private void applyLargeTitle() {
        ((LinearLayout.LayoutParams) stvTitle.getLayoutParams())
                .gravity = Gravity.CENTER_VERTICAL;
        stvTitle.setTextSize(16f);
    }

    /**
     * The small style is size 12 and top-aligned, leaving room for the follower count line below.
     */
    private void applySmallTitle() {
        ((LinearLayout.LayoutParams) stvTitle.getLayoutParams())
                .gravity = Gravity.NO_GRAVITY;
        stvTitle.setTextSize(12f);
    }

    @Subscribe
    public void onEvent(UserEvent event) {
        // With no user bound, any user's event is accepted. Otherwise only events for an equal
        // user pass: if user A is bound, an event for user B returns here.
        if (this.user != null && !user.equals(event.getUser())) {
            return;
        }
        user = event.getUser();
        updateFollowState(user);
    }

    @Override
    public Context getHostContext() {
        // The context of the container passed to the constructor.
        return context;
    }
}
