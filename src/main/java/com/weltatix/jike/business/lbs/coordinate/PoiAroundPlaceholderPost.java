/*
 * A list entry that stands in for a post in the POI-around feed and draws no bottom divider.
 */
package com.weltatix.jike.business.lbs.coordinate;

import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider;
import com.weltatix.jike.data.server.meta.type.message.OriginalPost;

/**
 * Poi附近页面的占位消息
 */

public class PoiAroundPlaceholderPost extends OriginalPost implements InsertTypeProvider {

    public PoiAroundPlaceholderPost() {
        // The id is the class's simple name, so every instance carries the same id.
        this.id = this.getClass().getSimpleName();
    }

    @Override
    public boolean hasBottomDivider() {
        return false;
    }
}
