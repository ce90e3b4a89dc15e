/*
 * Holds two groups of OriginalPost, poi posts and around posts, in the nested Data object and
 * merges them into one list served through PagedDataWrapper. data() reads only the merged list,
 * which starts empty, so updateList must run before data() returns anything. loadMoreKey is handed
 * back unchanged as the paging key.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.PagedDataWrapper;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.data.server.meta.type.message.OriginalPost;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PoiOriginalPostResponse extends SuccessResponse implements PagedDataWrapper<List<OriginalPost>> {

    protected Data data;
    /**
     * Marked transient, so Java serialization skips it; its contents are rebuilt from data on
     * every updateList call.
     */
    public transient List<OriginalPost> list = new ArrayList<>();

    public Object loadMoreKey;

    /**
     * Rebuilds the list from the poi posts and the around posts, inserting the given post
     * between them when there are around posts. Returns whether that post was inserted.
     */
    public boolean updateList(OriginalPost nearbyMessageInfo) {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicates.
        list.clear();
        boolean nearby = false;
        // With no data the list stays empty and false is returned.
        if (data != null) {
            list.addAll(data.poiPosts);
            // The extra post goes between the groups only when there is at least one around post:
            // 3 poi posts, a non-null post and 2 around posts give 6 items and true, while 0
            // around posts give just the 3 poi posts and false.
            if (nearbyMessageInfo != null && !data.aroundPosts.isEmpty()) {
                list.add(nearbyMessageInfo);
                nearby = true;
            }
            // Sets nearby on every around post, mutating the objects held in data, so the flags
            // persist across calls; the inserted post itself is not flagged here.
            Observable.fromIterable(data.aroundPosts)
                    .forEach(originalPost -> originalPost.nearby = true);
            list.addAll(data.aroundPosts);
        }
        return nearby;
    }

    @Override
    public Object loadMoreKey() {
        return loadMoreKey;
    }

    @Override
    public List<OriginalPost> data() {
        return list;
    }

    @Keep
    public static class Data {
        public List<OriginalPost> poiPosts = new ArrayList<>();
        public List<OriginalPost> aroundPosts = new ArrayList<>();
    }
}
