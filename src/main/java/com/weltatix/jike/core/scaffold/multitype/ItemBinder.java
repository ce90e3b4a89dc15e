/*
 * Creates a holder for one item type and fills it with an item at a position. MultiTypeAdapter
 * picks one binder per view type.
 */
package com.weltatix.jike.core.scaffold.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.scaffold.adapter.ItemList;

public interface ItemBinder<T, VH extends BaseViewHolder<T>> {

    VH createViewHolder(LayoutInflater inflater, ViewGroup parent, ItemList<T> items);

    void bindViewHolder(VH holder, T item, int position);
}
