/*
 * Base for list-style recommendation blocks. It adds dislike reasons, a title with a default
 * Chinese text, a subtitle and an untyped load-more key to a list container.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.DislikeReason;
import com.weltatix.jike.data.server.meta.type.container.ListContainer;

import java.util.ArrayList;
import java.util.List;

@Keep
public abstract class ListRecommend<T extends ClientItem> extends ListContainer<T> {

    public List<DislikeReason> dislikeReasons = new ArrayList<>();

    public String title = "为你推荐有趣的人";
    public String subtitle;
    public Object loadMoreKey;

    /**
     * These transient tracking flags are left out of serialization, so every deserialized block
     * starts with all three false.
     */
    public transient boolean tracked;
    public transient boolean startScrollTracked;
    public transient boolean scrollLastTracked;
}
