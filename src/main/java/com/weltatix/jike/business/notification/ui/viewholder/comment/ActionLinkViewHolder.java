/*
 * Link notification row. Tapping the row opens the notification's linkUrl, tagged with its source
 * page name, but only when data is bound and hasLink is true. For this class the inherited action
 * menu moves to a long press, so the tap and the menu do not share a gesture.
 */
package com.weltatix.jike.business.notification.ui.viewholder.comment;

import android.view.View;

import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.global.Navigator;

public class ActionLinkViewHolder extends ActionMenuViewHolder {

    public ActionLinkViewHolder(View view, ItemList listAdapter) {
        super(view, listAdapter);
        com.jakewharton.rxbinding2.view.RxView.clicks(view)
                .filter(it -> shouldShowMenu(it))
                .filter(it -> hasLink(it))
                .doOnNext(it -> openLink(view, it))
                .subscribe();

    }

    private boolean shouldShowMenu(Object it) {
        return hasData();
    }

    private boolean hasLink(Object it) {
        return getData().hasLink();
    }


    private void openLink(View view, Object it) {
        Navigator.openUrlWithPageName(view.getContext(), getData().linkUrl, getData().sourcePageName());
    }
}
