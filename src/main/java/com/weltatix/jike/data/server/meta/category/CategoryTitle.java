/*
 * Category heading whose id joins name and alias directly: "Tech" and "t" give "Techt", and a null
 * part prints as "null".
 */
package com.weltatix.jike.data.server.meta.category;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

import java.util.Locale;

@Keep
public class CategoryTitle extends ClientItem {
    public String name;
    public String alias;

    @Override
    public String id() {
        return String.format(Locale.CHINA, "%s%s", name, alias);
    }
}
