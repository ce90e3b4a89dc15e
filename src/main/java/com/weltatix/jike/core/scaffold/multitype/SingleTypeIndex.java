/*
 * Always returns offset 0, so the item uses its class's own binder.
 */
package com.weltatix.jike.core.scaffold.multitype;

final class SingleTypeIndex<T> implements IndexProvider<T> {
    @Override
    public int index(int position, T t) {
        return 0;
    }
}
