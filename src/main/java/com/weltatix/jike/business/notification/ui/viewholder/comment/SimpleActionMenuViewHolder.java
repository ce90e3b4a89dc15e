/*
 * Action notification row with a reduced menu. When data is bound and the notification has a link,
 * a tap shows an item dialog with a view-source entry and, for a valid and stoppable reference, a
 * stop or resume entry. The stop and resume entries open the notification menu dialog with a hint
 * chosen by stopped. Any other entry, which is the view-source label, records a view_detail stat
 * and opens linkUrl.
 */
package com.weltatix.jike.business.notification.ui.viewholder.comment;

import android.view.View;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.helper.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public class SimpleActionMenuViewHolder extends AbsActionNotificationViewHolder {

    public SimpleActionMenuViewHolder(View v, ItemList adapter) {
        super(v, adapter);

    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Because of the hasLink filter, rows without a link never show this menu, and the
        // view-source entry is always first in the dialog.
        com.jakewharton.rxbinding2.view.RxView.clicks(itemView)
                .filter(v -> shouldShowMenu(v))
                .filter(v -> hasLink(v))
                .subscribe(v -> onMenuClick(v));
    }

    private boolean shouldShowMenu(Object v) {
        return hasData();
    }

    private boolean hasLink(Object v) {
        return getData().hasLink();
    }

    private void onMenuClick(Object v) {
        showActionMenu();
    }

    private void showActionMenu() {
        List<String> actionSheet = new ArrayList<>();
        if (getData().hasLink()) {
            actionSheet.add(getData().getViewSourceString());
        }
        if (getData().isReferenceValid() && getData().stoppable) {
            actionSheet.add(getData().stopped ? "恢复通知" : "不再通知");
        }

        DialogUtil.showItemsDialog(getContext2(), actionSheet, "", (dialog, which) -> onMenuItemSelected(actionSheet.get(which)));
    }

    private Unit onMenuItemSelected(String action) {
        Notification notification = getData();
        switch (action) {
            case "不再通知":
            case "恢复通知":
                String text = notification.stopped ? "来自未关注人的对此条的转发将继续通知你" : "来自未关注人的对此条的转发将不再通知你";
                DialogUtil.showNotificationMenuDialog(getContext2(), text, notification);
                break;
            default:
                ServiceHub.getStatService().trackClickWithMap(notification, "menu_action", MapsKt.mapOf(new Pair<>("menu_action_type", "view_detail")));
                Navigator.openUrlWithPageName(getContext2(), notification.linkUrl, notification.sourcePageName());
                break;
        }
        return Unit.INSTANCE;
    }
}
