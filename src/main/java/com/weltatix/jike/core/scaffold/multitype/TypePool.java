/*
 * Stores item classes with binders and index providers under a shared index, and looks that index
 * up by class.
 */
package com.weltatix.jike.core.scaffold.multitype;

import androidx.annotation.NonNull;

import java.util.List;

public interface TypePool {
    <T> void register(@NonNull Class<? extends T> clazz, @NonNull ItemBinder<T, ?> binder, @NonNull IndexProvider<T> indexProvider);

    int indexOfType(@NonNull Class<?> clazz);

    ItemBinder<?, ?> getBinder(int index);

    IndexProvider<?> getIndexer(int index);

    List<Class<?>> getTypes();
}
