/*
 * Describes an experiment by name with its groups; each group holds its names plus transient
 * selected and showTitle flags that serialization skips.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

import java.util.List;

@Keep
public class RecommendTestExperiment extends ClientItem {

    public String experimentName;
    public List<RecommendTest> groups;

    @Keep
    public static class RecommendTest extends ClientItem {
        public String groupName;
        public String experimentName;
        public transient boolean selected;
        public transient boolean showTitle;
    }

}
