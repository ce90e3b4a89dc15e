/*
 * A divider row item with text and an action that reports no bottom divider under itself.
 */
package com.weltatix.jike.data.server.meta.type;

import androidx.annotation.Keep;

@Keep
public class SplitBar extends TypeNeo {
    public String id;
    public String text;
    public String action;

    @Override
    public boolean hasBottomDivider() {
        return false;
    }

}
