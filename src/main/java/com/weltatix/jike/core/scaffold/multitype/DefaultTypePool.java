/*
 * Keeps registered item classes, binders and index providers in three parallel lists, so one index
 * addresses one entry in each and equals registration order. MultiTypeAdapter uses the index found
 * for an item's class as the base of its view type.
 */
package com.weltatix.jike.core.scaffold.multitype;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class DefaultTypePool implements TypePool {

    private final List<Class<?>> types = new ArrayList<>();
    private final List<ItemBinder<?, ?>> binders = new ArrayList<>();
    private final List<IndexProvider<?>> indexers = new ArrayList<>();

    @Override
    public <T> void register(@NonNull Class<? extends T> clazz, @NonNull ItemBinder<T, ?> binder, @NonNull IndexProvider<T> indexProvider) {
        types.add(clazz);
        binders.add(binder);
        indexers.add(indexProvider);
    }

    @Override
    public int indexOfType(@NonNull Class<?> clazz) {
        // An exact class match wins first. Only when there is none is a registered supertype or
        // interface accepted, and the earliest one in list order is used. With [Object, String]
        // registered, String maps to 1 and Integer maps to 0.
        int index = types.indexOf(clazz);
        if (index != -1) {
            return index;
        }

        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public ItemBinder<?, ?> getBinder(int index) {
        return binders.get(index);
    }

    @Override
    public IndexProvider<?> getIndexer(int index) {
        return indexers.get(index);
    }

    @Override
    public List<Class<?>> getTypes() {
        // Returns the live list, not a copy.
        return types;
    }

    public List<ItemBinder<?, ?>> getBinders() {
        return binders;
    }
}
