/*
 * Keeps the current item in a protected field for subclasses; setItem replaces it, and clearItem
 * sets it to null.
 */
package com.weltatix.jike.business.chat.holder;

public class BaseHolder<T extends HolderTarget> implements Holder<T> {

    protected T item;

    public BaseHolder() {
    }

    @Override
    public void setItem(T item) {
        this.item = item;
    }

    @Override
    public void clearItem() {
        this.item = null;
    }
}
