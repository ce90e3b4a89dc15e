/*
 * User list fragment for one user's following or follower list. The username comes from the intent
 * extra "username" and is required. getApiUrl() decides which list it is: the following-list URL
 * selects the following texts and page name, and any other URL is treated as the follower list.
 * For the follower list, the empty view starts hidden. It appears only after the profile request
 * for username returns and bindFollowState fills in its text and follow button.
 */
package com.weltatix.jike.business.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.core.util.SystemUtil;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.data.server.response.user.UserResponse;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.model.api.AccountApi;
import com.weltatix.jike.ui.presenter.FollowPresenter;
import com.weltatix.jike.view.widget.FollowButton;

import io.belvinor.jellow.R;

import java.util.Locale;

public class FollowListFragment extends UserListFragment {
    private String username;

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // This runs after super.handleIntent and rejects a null or empty username, because
        // getUsername and the empty view both depend on it.
        username = intent.getStringExtra("username");
        if (TextUtils.isEmpty(username)) {
            throw new IllegalArgumentException("username can not be null");
        }
    }

    @Override
    protected View createEmptyView(FrameLayout layout) {
        View emptyView = LayoutInflater.from(layout.getContext())
                .inflate(R.layout.layout_empty_follow, layout, false);

        emptyView.setLayoutParams((ViewGroup.MarginLayoutParams) emptyView.getLayoutParams());

        TextView tvDescription = (TextView) SystemUtil.findCachedView(emptyView, R.id.tv_description);
        FollowButton btnFollow = (FollowButton) SystemUtil.findCachedView(emptyView, R.id.follow_btn);

        // 如果是现在登录身份，则显示本人，否则显示其他用户
        boolean following = UserManager.getInstance().isCurrentUsername(username);
        // following is true when username is the signed-in user. For the following list, the
        // follow button is hidden either way.
        if ("/userRelation/getFollowingList".equals(getApiUrl())) {
            //正在关注
            tvDescription.setText(following ? R.string.empty_my_following : R.string.empty_person_following);
            btnFollow.setVisibility(View.GONE);
        } else {
            //粉丝
            emptyView.setVisibility(View.GONE);
            AccountApi.getProfile(username)
                    .map(FollowListFragment::extractUser)
                    .as(this.<User>bindAutoDispose())
                    .subscribe(i -> bindFollowState(emptyView, following, tvDescription, btnFollow, i));
        }
        return emptyView;

    }

    private static User extractUser(UserResponse rsp) {
        return rsp.user;
    }

    private static void bindFollowState(View emptyView, boolean following, TextView tvDescription, FollowButton btnFollow, User user) {
        emptyView.setVisibility(View.VISIBLE);
        String screenName = user.thirdPerson();
        // For the signed-in user's own followers, a fixed text is shown and the button is hidden.
        // For another user, the text includes the user's thirdPerson() name and the button offers
        // to follow them.
        if (following) {
            tvDescription.setText(R.string.empty_my_follower);
        } else {
            tvDescription.setText(ResUtil.getFormattedString(R.string.empty_person_follower, String.format(Locale.CHINA, "%s\n成为第一个吧？", screenName)));
        }
        btnFollow.setVisibility(following ? View.GONE : View.VISIBLE);
        if (!following) {
            btnFollow.setButtonText(String.format(Locale.CHINA, "关注%s", screenName), false);
            // The new FollowPresenter receives btnFollow and user and is not stored by this
            // method.
            new FollowPresenter(btnFollow, user);
        }
    }

    @Override
    protected String getUsername() {
        return username;
    }

    @Override
    public String getPageName() {
        return "/userRelation/getFollowingList".equals(getApiUrl()) ? "PROFILE_FOLLOWINGS" : "PROFILE_FOLLOWERS";
    }
}
