/*
 * Wraps one child item and forwards page names, self-updates and view type to it, so the wrapper
 * behaves like its child in lists.
 */
package com.weltatix.jike.data.server.meta.type.container;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.weltatix.jike.data.client.ability.SelfUpdatable;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

@Keep
public class SingleContainer<T extends ClientItem> extends TypeNeo implements SelfUpdatable {

    public String id;
    public T item;

    @Override
    public void setPageName(@NonNull String sourcePageName, @NonNull String currentPageName) {
        // Only the child receives the names, since the inherited setter is not called. Both
        // getters below read the names back from the child.
        item.setPageName(sourcePageName, currentPageName);
    }

    @Override
    public String sourcePageName() {
        return item.sourcePageName();
    }

    @Override
    public String currentPageName() {
        return item.currentPageName();
    }

    @Override
    public boolean updateSelf(Object data) {
        return item instanceof SelfUpdatable && ((SelfUpdatable) item).updateSelf(data);
    }

    @Override
    public String viewType() {
        // Prefers the child's view type when it is non-empty, so a child "card" wins. Otherwise it
        // falls back to the container's own field.
        if (item instanceof TypeNeo && !TextUtils.isEmpty(((TypeNeo) item).viewType())) {
            return ((TypeNeo) item).viewType();
        }
        return super.viewType();
    }
}
