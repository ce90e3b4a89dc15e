/*
 * This class keeps a follow button in step with one User object. The constructor paints the
 * current state and subscribes to the view's click stream. Each click goes through onClick, which
 * picks follow or unfollow from user.following, and request sends the choice through RelationApi.
 * The requesting flag keeps one server call at a time. user.following changes only after the
 * server accepted, and the same User is changed in place.
 */
package com.weltatix.jike.ui.presenter;

import android.content.Context;
import android.view.View;

import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.model.api.RelationApi;

import io.belvinor.jellow.R;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Ties a follow button to a user: the button shows the user's follow state, and a click follows,
 * or (after a confirmation unless turned off) unfollows, through the server and updates the user
 * and the button.
 */
public class FollowPresenter {

    /**
     * The button side: its clicks, its label and the page the follow is reported from.
     */
    public interface FollowView {

        /**
         * The clicks that should follow or unfollow.
         */
        Observable<Object> getLoginEvents();

        void setButtonText(String text, Boolean followed);

        String getDefaultPageName();

        default String getFollowText() {
            return ResUtil.getString(R.string.follow);
        }

        default String getFollowedText() {
            return ResUtil.getString(R.string.followed);
        }
    }

    private final FollowView view;
    private final User user;
    /**
     * This is read on every unfollow click, so changing it later applies to the next tap.
     */
    private boolean confirmUnfollow;
    private boolean requesting;
    private Function1<Boolean, Unit> onFollowChanged;

    public FollowPresenter(FollowView view, User user) {
        this(view, user, true);
    }

    public FollowPresenter(FollowView view, User user, boolean confirmUnfollow) {
        this.view = view;
        this.user = user;
        this.confirmUnfollow = confirmUnfollow;
        showState();
        Disposable ignored = view.getLoginEvents().subscribe(click -> onClick());
    }

    public boolean isFollowing() {
        return user.following;
    }

    public boolean getConfirmUnfollow() {
        return confirmUnfollow;
    }

    public void setConfirmUnfollow(boolean confirmUnfollow) {
        this.confirmUnfollow = confirmUnfollow;
    }

    /**
     * Runs with the new state after each follow or unfollow the server accepted.
     */
    public void setOnFollowChanged(Function1<Boolean, Unit> onFollowChanged) {
        this.onFollowChanged = onFollowChanged;
    }

    private void showState() {
        view.setButtonText(user.following ? view.getFollowedText() : view.getFollowText(), user.following);
    }

    /**
     * A tap on a followed button runs this action instead of unfollowing when it returns true.
     */
    protected Function0<Boolean> getCustomAction() {
        return null;
    }

    private void onClick() {
        // A click while a request is in flight is ignored; both success and error clear the flag.
        if (requesting) {
            return;
        }
        boolean follow = !user.following;
        Function0<Boolean> customAction = getCustomAction();
        // The custom action is consulted only when unfollowing. A true result ends the click, and
        // false goes on to the usual unfollow.
        if (!follow && customAction != null && customAction.invoke()) {
            return;
        }
        // Following never asks. Unfollowing asks only when confirmation is on and the FollowView
        // is itself an Android View, whose context shows the dialog; otherwise it unfollows at
        // once.
        if (!follow && confirmUnfollow && view instanceof View) {
            Context context = ((View) view).getContext();
            DialogUtil.showConfirmDialog(context, context.getString(R.string.dialog_unfollow_message),
                    context.getString(R.string.ok), dialog -> {
                        request(false);
                        return Unit.INSTANCE;
                    });
        } else {
            request(follow);
        }
    }

    private void request(boolean follow) {
        requesting = true;
        // The page name is passed as a method reference, so getDefaultPageName is not called at
        // this point.
        Disposable ignored = RelationApi.follow(follow, user, view::getDefaultPageName)
                .subscribe(response -> {
                    requesting = false;
                    // The local state changes only on success, and the button and listener are
                    // updated after it.
                    user.following = follow;
                    showState();
                    if (onFollowChanged != null) {
                        onFollowChanged.invoke(follow);
                    }
                }, error -> requesting = false);
    }
}
