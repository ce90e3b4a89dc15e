/*
 * Wraps one client item as a recommendation with an optional reason text and a dislike menu used
 * by the Dislikeable contract.
 */
package com.weltatix.jike.data.server.meta.recommend;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.Dislikeable;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.DislikeMenu;
import com.weltatix.jike.data.server.meta.type.container.SingleContainer;

@Keep
public class SingleRecommend<T extends ClientItem> extends SingleContainer<T> implements Dislikeable {

    public String recommendReason;
    /**
     * Starts null and has no setter here; dislikeMenu() returns it as is, so callers must handle
     * null.
     */
    private DislikeMenu dislikeMenu = null;

    @Override
    public DislikeMenu dislikeMenu() {
        return dislikeMenu;
    }

    /**
     * True only when the reason is neither null nor empty; for example, "" gives false.
     */
    public boolean hasRecommendReason() {
        return !TextUtils.isEmpty(recommendReason);
    }
}
