/*
 * Its package-private accessors expose one static pool's parallel lists, which MultiTypeAdapter
 * copies into each adapter's own pool.
 */
package com.weltatix.jike.core.scaffold.multitype;

import java.util.List;

public final class TypeRegistry {

    private static DefaultTypePool pool = new DefaultTypePool();

    static List<Class<?>> getTypes() {
        return pool.getTypes();
    }

    static List<ItemBinder<?, ?>> getBinders() {
        return pool.getBinders();
    }

}
