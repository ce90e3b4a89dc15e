/*
 * A feed block listing entrance items, each with a picture URL and a target URL; the list starts
 * empty.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FeedEntrances extends TypeNeo {

    public List<FeedEntranceItem> items = new ArrayList<>();

    @Keep
    public class FeedEntranceItem {
        public String picUrl;
        public String url;
    }
}
