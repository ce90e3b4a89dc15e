/*
 * Extends BaseAdapter so that, when isMultiType() is true, each item's class selects a binder from
 * a per-adapter type pool instead of the single holder class. The item class's pool index plus its
 * index provider's offset becomes the view type. createCustomHolder and bindItem then fetch the
 * binder stored at that view type. TypeRegistry's types are copied into the pool on attach to a
 * RecyclerView, after any registered earlier. When isMultiType() is false, every override defers
 * to BaseAdapter.
 */
package com.weltatix.jike.core.scaffold.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.scaffold.adapter.BaseAdapter;
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.util.ContextUtils;

/**
 * DATA - the type of data item model
 */
public abstract class MultiTypeAdapter<DATA, VH extends BaseViewHolder<DATA>> extends BaseAdapter<DATA, VH> {

    /**
     * View types are indexes into this pool, so registration order fixes them.
     */
    private final TypePool pool = new DefaultTypePool();
    /**
     * should lazy initialize with parent context
     */
    protected LayoutInflater inflater;

    public MultiTypeAdapter(Class<VH> holderClass) {
        super(holderClass);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (isMultiType()) {
            registerGlobalTypes();
        }

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    protected boolean supportsItemType() {
        return isMultiType();
    }

    @SuppressWarnings("unchecked")
    @CallSuper
    @Override
    protected VH createCustomHolder(ViewGroup parent, int viewType) {
        if (!isMultiType()) {
            return super.createCustomHolder(parent, viewType);
        }

        if (null == inflater) {
            // Created once from the first parent's context and reused for every later holder.
            inflater = LayoutInflater.from(parent.getContext());
        }

        // viewType comes from getOverrideItemType, so notifyLoadMore returns the binder registered
        // at that slot. This adapter is handed to the holder as its ItemList.
        return (VH) notifyLoadMore(viewType).createViewHolder(inflater, parent, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItem(VH holder, final int position) {
        if (!isMultiType()) {
            super.bindItem(holder, position);
            return;
        }

        DATA data = getItem(position);
        // Recomputes the view type for this item so that the binder which created the holder also
        // binds it.
        notifyLoadMore(addItemAt(position, data)).bindViewHolder(holder, data, position);
    }

    @Override
    public int getOverrideItemType(int position) {
        if (!isMultiType()) {
            return super.getOverrideItemType(position);
        }

        // Empty data and negative positions give -1 before getItem is ever called.
        if (isDataEmpty()) {
            return -1;
        }

        if (position < 0) {
            return -1;
        }

        return addItemAt(position, getItem(position));
    }

    private void registerGlobalTypes() {
        for (int i = 0; i < TypeRegistry.getTypes().size(); i++) {
            Class clazz = TypeRegistry.getTypes().get(i);
            ItemBinder binder = TypeRegistry.getBinders().get(i);
            // Classes already in the pool are skipped. Earlier registrations on this adapter keep
            // their binder, and repeated attaches add no duplicates.
            if (!pool.getTypes().contains(clazz)) {
                register(clazz, binder);
            }
        }
    }

    private int addItemAt(int position, DATA data) {
        // Example: with pool [Text, Image], an Image item whose provider returns 0 gets view type
        // 1. A Text item whose provider returns 1 would also get 1, selecting the binder
        // registered right after Text.
        int index = pool.indexOfType(data.getClass());

        if (index != -1) {
            @SuppressWarnings("unchecked") int staticIndex = ((IndexProvider<DATA>) pool.getIndexer(index)).index(position, data);
            return index + staticIndex;
        }

        Logger.e("data unknown %s %s", data.getClass().getCanonicalName(), position);
        BinderNotFoundException throwable = new BinderNotFoundException(ContextUtils.unwrapContext(recyclerView.getContext()), data.getClass());
        // check empty item type
        Class<?> emptyType = isEmptyViewAvailable();
        // A fallback class that is registered gets its pool index without any indexer offset, and
        // the error is only reported. Otherwise the exception propagates to getOverrideItemType or
        // bindItem.
        if (null != emptyType) {
            int emptyItemIndex = pool.indexOfType(emptyType);
            if (emptyItemIndex != -1) {
                Logger.instance().report(throwable);
                return emptyItemIndex;
            }
        }

        throw throwable;
    }

    public final void register(@NonNull Class<? extends DATA> clazz, @Nullable ItemBinder<DATA, ?> delegate) {
        // SingleTypeIndex adds offset 0, so every item of this class uses this binder.
        registerWithIndex(clazz, delegate, new SingleTypeIndex<>());
    }

    public final <T> void registerWithIndex(@NonNull Class<? extends T> clazz, @Nullable ItemBinder<T, ?> delegate, @NonNull IndexProvider<T> indexer) {
        pool.register(clazz, delegate, indexer);
    }

    private ItemBinder notifyLoadMore(int type) {
        return pool.getBinder(type);
    }

    @Nullable
    protected Class<?> isEmptyViewAvailable() {
        return null;
    }
}
