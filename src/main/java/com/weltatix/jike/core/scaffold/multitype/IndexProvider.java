/*
 * Gives an offset that is added to the pool index of the item's type.
 */
package com.weltatix.jike.core.scaffold.multitype;

public interface IndexProvider<T> {
    int index(int position, T t);
}
