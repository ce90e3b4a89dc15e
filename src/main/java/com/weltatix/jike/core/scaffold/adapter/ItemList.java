package com.weltatix.jike.core.scaffold.adapter;

import java.util.ArrayList;
import java.util.List;

public interface ItemList<T> {

    boolean setItem(int index, T data);

    boolean swapItems(int fromPosition, int toPosition);

    T getItem(int position);

    boolean isEditable(int position);

    int getItemSpan(int position);

    void removeItem(int position);

    int indexOfHolder(BaseViewHolder holder);

    int indexOfItem(T data);

    List<T> getItems();

    boolean hasMore();

    void clear2();

    boolean isEmpty2();

    boolean shouldShowLoadMore();

    boolean removeItemAt(int span);

    boolean removeItemsAt(int span, int count);

    int getDataIndex(BaseViewHolder holder);

    void notifyDataChanged();

    void notifyItemUpdate(int span);

    boolean insertItem(int toDataIndex, T item);

    boolean isComputingLayout();

    default boolean isMultiType() {
        return false;
    }

    /**
     * A no-op list in which every query returns false, 0, an empty list or a new Object.
     */
    class EmptyItemList implements ItemList<Object> {
        @Override
        public boolean setItem(int index, Object data) {
            return false;
        }

        @Override
        public boolean swapItems(int fromPosition, int toPosition) {
            return false;
        }

        @Override
        public boolean isEmpty2() {
            return false;
        }

        @Override
        public List<Object> getItems() {
            return new ArrayList<>();
        }

        @Override
        public Object getItem(int position) {
            return new Object();
        }

        @Override
        public void removeItem(int position) {

        }

        @Override
        public boolean isEditable(int position) {
            return false;
        }

        @Override
        public int getItemSpan(int position) {
            return 0;
        }

        @Override
        public int indexOfHolder(BaseViewHolder holder) {
            return 0;
        }

        @Override
        public int indexOfItem(Object data) {
            return 0;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void clear2() {
        }

        @Override
        public boolean shouldShowLoadMore() {
            return false;
        }

        @Override
        public boolean removeItemAt(int span) {
            return false;
        }

        @Override
        public boolean removeItemsAt(int span, int count) {
            return false;
        }

        @Override
        public int getDataIndex(BaseViewHolder holder) {
            return 0;
        }

        @Override
        public void notifyDataChanged() {
        }

        @Override
        public void notifyItemUpdate(int span) {
        }

        @Override
        public boolean insertItem(int toDataIndex, Object item) {
            return false;
        }

        @Override
        public boolean isComputingLayout() {
            return false;
        }
    }
}
