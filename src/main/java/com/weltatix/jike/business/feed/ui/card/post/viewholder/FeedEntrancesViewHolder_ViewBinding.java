/*
 * Binds the two entrance images, nearby posts and popular posts, onto a FeedEntrancesViewHolder
 * and releases them in unbind. Both lookups are required ImageView casts, so a missing id throws
 * in the constructor, and unbind throws if called after the bindings are already cleared.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import io.belvinor.jellow.R;

public final class FeedEntrancesViewHolder_ViewBinding implements Unbinder {
    private FeedEntrancesViewHolder target;

    public FeedEntrancesViewHolder_ViewBinding(FeedEntrancesViewHolder target, View view) {
        this.target = target;
        target.ivNearbyPost = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_nearby_post, "field 'ivNearbyPost'", ImageView.class);
        target.ivPopularPost = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_popular_post, "field 'ivPopularPost'", ImageView.class);
    }

    @Override
    public void unbind() {
        FeedEntrancesViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivNearbyPost = null;
        target.ivPopularPost = null;
    }
}
