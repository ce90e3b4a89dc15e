/*
 * Contract for taking an item with setItem and dropping it with clearItem.
 */
package com.weltatix.jike.business.chat.holder;

public interface Holder<T> {

    void setItem(T item);

    void clearItem();
}
