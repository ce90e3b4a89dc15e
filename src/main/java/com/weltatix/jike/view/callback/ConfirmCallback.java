/*
 * Two-event callback where only onDismiss must be implemented, since onConfirm defaults to doing
 * nothing.
 */
package com.weltatix.jike.view.callback;

public interface ConfirmCallback {
    default void onConfirm() {
    }

    void onDismiss();
}
