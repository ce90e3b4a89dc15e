/*
 * View holder base that keeps the item it was last bound to, its owning item list and an optional
 * parent holder for nested rows. bind records the new item before calling onBind with the old and
 * new items. A holder with a parent reports the parent's row position, so notifyChange and the
 * adapter's getDataIndex address the outer row.
 */
package com.weltatix.jike.core.scaffold.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements Cloneable {
    private T data;
    private final ItemList<T> adapter;

    private BaseViewHolder parent;

    public BaseViewHolder(View itemView, ItemList adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public BaseViewHolder getParent() {
        return parent;
    }

    public void setParent(BaseViewHolder parent) {
        this.parent = parent;
    }

    /**
     * Follows the parent chain to the outermost holder, whose adapter position is then used.
     */
    public int getRowPosition() {
        if (parent != null) {
            return parent.getRowPosition();
        }
        return getAdapterPosition();
    }

    public Object getParentData() {
        return parent == null ? null : parent.getData();
    }

    public void bindViews() {
        // BaseAdapter calls this only for item and custom holders after creation, not for header,
        // footer or placeholder holders.
        ButterKnife.bind(this, itemView);
    }

    protected abstract void onBind(T oldItem, T newItem, int position);

    public void bind(T item, int position) {
        // oldItem is null on the first bind, so onBind can tell a fresh holder from a recycled
        // one.
        T oldItem = this.getData();
        setData(item);
        onBind(oldItem, item, position);
    }

    public T getData() {
        return data;
    }

    protected void setData(T data) {
        this.data = data;
    }

    public boolean hasData() {
        return getData() != null;
    }

    public void notifyChange() {
        getAdapterRaw().notifyItemUpdate(getRowPosition());
    }

    public ItemList<T> getAdapter() {
        return this.adapter;
    }

    public ItemList getAdapterRaw() {
        return this.adapter;
    }

    /**
     * 为 true 时间距加在 item 的前侧（top/left），否则加在后侧（bottom/right）
     */
    public boolean isFirstInGroup() {
        return true;
    }

    /**
     * holder绑定的item的自定义间距，小于 0 时使用 adapter 的默认间距
     */
    public int getCustomMargin(int dataIndex) {
        return -1;
    }
}
