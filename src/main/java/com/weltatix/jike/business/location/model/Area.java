/*
 * The base row type of the location tables, filled by AreaCursors from the code, name and pinyin
 * columns. id() returns the code, so list items are identified by it.
 */
package com.weltatix.jike.business.location.model;

import com.weltatix.jike.data.client.ClientItem;

/**
 * One row of the bundled location database (a country, province or city): its code (what the
 * profile stores), its name and the pinyin the lists are sorted and indexed by.
 */
public abstract class Area extends ClientItem {
    public String code = "";
    public String name;
    public String pinyin = "";
    /**
     * Set on the first item of each pinyin-initial group of a list (it shows the letter title).
     */
    public transient boolean selected;

    @Override
    public String id() {
        return code;
    }
}
