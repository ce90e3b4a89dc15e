/*
 * List adapter that marks each holder as attached before the base adapter's attach handling starts
 * exposure tracking, so the mark is always set first.
 */
package com.weltatix.jike.ui.adapter;

import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.data.client.ClientItem;

public abstract class BaseViewHolderAdapter<VH extends ExposureViewHolder<DATA>, DATA extends ClientItem> extends
        BaseListAdapter<VH, DATA> {

    public BaseViewHolderAdapter(Class clz) {
        super(clz);
    }

    public BaseViewHolderAdapter(Class clz, int itemLayout) {
        super(clz, itemLayout);
    }

    @Override
    public void attachViewHolder(VH holder) {
        holder.markAttached();
        super.attachViewHolder(holder);
    }
}
