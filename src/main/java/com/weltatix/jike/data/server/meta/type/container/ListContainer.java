/*
 * A typed item holding an id and a list of child items. Setting its page names also pushes the
 * same names down to every child.
 */
package com.weltatix.jike.data.server.meta.type.container;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ListContainer<T extends ClientItem> extends TypeNeo {
    public String id;
    public List<T> items = new ArrayList<>();

    @Override
    public void setPageName(@NonNull String sourcePageName, @NonNull String currentPageName) {
        super.setPageName(sourcePageName, currentPageName);
        // The list starts empty, so an empty container only sets its own names.
        Observable.fromIterable(items).forEach(i -> i.setPageName(sourcePageName, currentPageName));
    }
}
