/*
 * Describes an item by key, hint and label, with boolean flags and integer state values that are
 * looked up by id.
 */
package com.weltatix.jike.data.client.ability;

import com.weltatix.jike.data.server.meta.dynamicconfig.DcSelectIconUrls;

/**
 * 带状态的数据抽象层
 */
public interface ItemState {

    /**
     * By default no icon URLs exist for any flag; implementers override this to supply them.
     */
    default DcSelectIconUrls getIconUrls(int flag) {
        return null;
    }

    String getKey();

    String getHint();

    String getLabel();

    boolean isFlagged(int flag);

    void setFlag(int flag, boolean flagged);

    int getStateOf(int stateId);

    void updateState(int stateId, int stateValue);
}
