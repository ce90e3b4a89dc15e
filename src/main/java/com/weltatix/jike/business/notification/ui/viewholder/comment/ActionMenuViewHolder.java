/*
 * Adds a per-row action menu to action notifications. bindViews subscribes to clicks on the row,
 * or to long clicks for ActionLinkViewHolder, and once data is bound onMenuClick builds a list of
 * labels from the notification's state and shows it as an item dialog. onMenuItemSelected maps the
 * chosen label back to an action by string comparison, so labels added in onMenuClick must match
 * the switch cases. The view-source label has no case and falls to the default branch. Chosen
 * actions are then sent as a menu_action stat event.
 */
package com.weltatix.jike.business.notification.ui.viewholder.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.weltatix.jike.business.notification.model.NotificationInfo;
import com.weltatix.jike.business.notification.ui.NotificationParamReceiver;
import com.weltatix.jike.business.setting.ui.block.option.BlockOption;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.data.server.meta.type.notification.ActionItem;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.model.api.RelationApi;
import com.weltatix.jike.network.RequestParams;

import io.belvinor.jellow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public class ActionMenuViewHolder extends AbsActionNotificationViewHolder {

    public ActionMenuViewHolder(View v, ItemList adapter) {
        super(v, adapter);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // A link row taps to open its link (ActionLinkViewHolder), so its menu is on long press.
        (this instanceof ActionLinkViewHolder
                ? com.jakewharton.rxbinding2.view.RxView.longClicks(itemView)
                : com.jakewharton.rxbinding2.view.RxView.clicks(itemView))
                .filter(vd -> shouldShowMenu(vd))
                .doOnNext(vd -> onMenuClick(vd))
                .subscribe();
    }

    private boolean shouldShowMenu(Object vd) {
        return hasData();
    }

    private void onMenuClick(Object v) {
        ActionItem actionItem = getData().actionItem;
        // The context is unwrapped before the dialog opens, because the reply branch later hands
        // it to getAppCompatActivity to reach the support fragment manager.
        Context context = ContextUtils.unwrapContext(itemView.getContext());
        List<String> actionSheet = new ArrayList<>();
        // Labels are added in a fixed order: reply only for a valid action with a link, view
        // source for any link, report for a valid action, block always, and stop or resume only
        // when the reference is valid and stoppable. For example, a valid, linked, stoppable,
        // not-stopped row lists reply, view source, report, block, then stop.
        if (getData().isActionValid() && getData().hasLink()) {
            actionSheet.add("回复");
        }
        if (getData().hasLink()) {
            actionSheet.add(getData().getViewSourceString());
        }
        if (getData().isActionValid()) {
            actionSheet.add("举报");
        }

        actionSheet.add("加入黑名单");
        if (getData().isReferenceValid() && getData().stoppable) {
            actionSheet.add(getData().stopped ? "恢复通知" : "不再通知");
        }

        DialogUtil.showItemsDialog(itemView.getContext(), actionSheet, "", (dialog, which) -> onMenuItemSelected(actionSheet, context, actionItem, dialog, which));
    }

    private Unit onMenuItemSelected(List<String> actionSheet, Context context, ActionItem actionItem, DialogInterface dialog, Integer which) {
        // action stays empty, so no stat is sent, for the stop and resume labels and for reply
        // when no receiver fragment is found.
        String action = "";
        switch (actionSheet.get(which)) {
            case "回复": {
                // Reply goes to the first fragment that is added, visible and a
                // NotificationParamReceiver. The loop breaks after that fragment, so only one
                // receiver shows the reply input.
                List<Fragment> fragmentList = ContextUtils.getAppCompatActivity(context).getSupportFragmentManager().getFragments();
                int n = fragmentList.size();
                for (int i = 0; i < n; i++) {
                    Fragment fragment = fragmentList.get(i);
                    if (fragment != null && fragment.isAdded() && fragment.isVisible() && fragment instanceof NotificationParamReceiver) {
                        NotificationInfo info = NotificationInfo.fromActionItem(actionItem);
                        ((NotificationParamReceiver) fragment).showReplyInput(info);
                        action = "reply";
                        break;
                    }
                }
                break;
            }
            case "加入黑名单":
                // A user who is not logged in is sent to login instead of the block confirmation,
                // yet the block action is still tracked.
                if (UserManager.getInstance().isLoginUser()) {
                    String username = actionItem.users.get(0).username;
                    DialogUtil.showBlockConfirm(itemView.getContext(), () -> blockUser(username, actionItem));
                } else {
                    Navigator.requireLogin(itemView.getContext());
                }
                action = "block";
                break;
            case "不再通知":
            case "恢复通知":
                DialogUtil.showNotificationMenuDialog(itemView.getContext(), getStopNotificationHint(getData()), getData());
                break;
            case "举报":
                // Mention actions are reported under their sourceType, and all others under their
                // own type.
                String reportType = actionItem.typeEquals("MENTION") ? actionItem.sourceType : actionItem.type;
                DialogUtil.reportComment(itemView.getContext(), actionItem.id, reportType, RequestParams.create()
                        .put("commentTargetType", actionItem.targetType)
                        .put("readTrackInfo", actionItem.getReadTrackInfo())
                        .getParams());
                action = "report";
                break;
            // The view-source label reaches this branch, because its text comes from
            // getViewSourceString rather than a constant.
            default:
                Navigator.openUrlWithPageName(itemView.getContext(), getData().linkUrl, getData().sourcePageName());
                action = "view_detail";
        }
        if (!TextUtils.isEmpty(action)) {
            ActionItem actionItemData = getData().actionItem;
            ServiceHub.getStatService().trackClickWithMap(getData(), "menu_action",
                    MapsKt.mapOf(new Pair<>("menu_action_type", action),
                            new Pair<>("action_target_id", actionItemData.targetId),
                            new Pair<>("action_target_type", actionItemData.targetType)));
        }
        return Unit.INSTANCE;
    }

    /**
     * Sends the block request once the confirmation dialog calls back. On success, onBlockSuccess
     * shows a toast and posts a BlockOption event for username.
     */
    private Unit blockUser(String username, ActionItem actionItem) {
        RelationApi.setBlock(username, true, ServiceHub.getStatService().getContextName(itemView.getContext()), actionItem.id)
                .subscribe(it -> onBlockSuccess(username, it));
        return Unit.INSTANCE;
    }

    private static void onBlockSuccess(String username, SuccessResponse s) {
        Toaster.showRes(R.string.add_block_success);
        EventBusHelper.post(new BlockOption(username, true));
    }

    /**
     * Builds the confirmation hint. COMMENT_AND_REPOST actions get a fixed pair of texts. Other
     * actions get a template whose reply word depends on whether targetType is STORY, and whose
     * verb depends on stopped.
     */
    private String getStopNotificationHint(Notification n) {
        if ("COMMENT_AND_REPOST".equals(n.actionItem.type)) {
            return n.stopped ? "来自未关注人对此条的评论或转发将继续通知你" : "来自未关注人对此条的评论或转发都将不再通知你";
        }
        String replyType = "STORY".equals(n.actionItem.targetType) ? "留言" : "评论";
        return String.format(Locale.CHINA, "之后，来自未关注人的对此条的%s将%s通知你", replyType, n.stopped ? "继续" : "不再");
    }

}
