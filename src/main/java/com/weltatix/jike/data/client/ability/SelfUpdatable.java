package com.weltatix.jike.data.client.ability;

/**
 * Returns whether the source actually changed this object.
 */
public interface SelfUpdatable {
    /**
     * pass source to update this object's information
     * <p>
     * @param source data source
     * @return updated or not
     */
    boolean updateSelf(Object source);
}
