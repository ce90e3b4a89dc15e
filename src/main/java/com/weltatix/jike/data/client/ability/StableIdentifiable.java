/*
 * Adds a second identifier that implementers may override separately from the plain id.
 */
package com.weltatix.jike.data.client.ability;

/**
 * stableId默认与id相同
 */
public interface StableIdentifiable extends Identifiable {
    default String stableId() {
        return id();
    }
}
