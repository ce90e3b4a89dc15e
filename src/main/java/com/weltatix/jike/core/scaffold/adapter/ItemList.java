/*
 * Declares the operations that item holders and binders use to read and change an adapter's list:
 * lookups by position, holder or item, insertion and removal, update and change notifications, and
 * queries about load-more and layout state. EmptyItemList is a do-nothing implementation whose
 * mutators all report false and whose lookups return fixed values.
 */
package com.weltatix.jike.core.scaffold.adapter;

import java.util.ArrayList;
import java.util.List;

public interface ItemList<T> {

    boolean insertItem(int toDataIndex, T item);

    boolean removeItemsAt(int span, int count);

    T getItem(int position);

    boolean removeItemAt(int span);

    int getItemSpan(int position);

    void notifyItemUpdate(int span);

    int getDataIndex(BaseViewHolder holder);

    int indexOfItem(T data);

    List<T> getItems();

    boolean shouldShowLoadMore();

    void notifyDataChanged();

    boolean isComputingLayout();

    /**
     * Defaults to false. MultiTypeAdapter checks this to decide whether items go through its type
     * pool or through BaseAdapter's single holder class.
     */
    default boolean isMultiType() {
        return false;
    }

    class EmptyItemList implements ItemList<Object> {
        @Override
        public boolean insertItem(int toDataIndex, Object item) {
            return false;
        }

        @Override
        public boolean removeItemsAt(int span, int count) {
            return false;
        }

        @Override
        public boolean isComputingLayout() {
            return false;
        }

        @Override
        public List<Object> getItems() {
            // A new empty list is built on each call, so items added to the result are not seen by
            // later calls.
            return new ArrayList<>();
        }

        @Override
        public Object getItem(int position) {
            // Returns a fresh placeholder object for any position rather than null.
            return new Object();
        }

        @Override
        public void notifyItemUpdate(int span) {

        }

        @Override
        public boolean removeItemAt(int span) {
            return false;
        }

        @Override
        public int getItemSpan(int position) {
            return 0;
        }

        @Override
        public int getDataIndex(BaseViewHolder holder) {
            return 0;
        }

        @Override
        public int indexOfItem(Object data) {
            return 0;
        }

        @Override
        public boolean shouldShowLoadMore() {
            return false;
        }

        @Override
        public void notifyDataChanged() {
        }
    }
}
