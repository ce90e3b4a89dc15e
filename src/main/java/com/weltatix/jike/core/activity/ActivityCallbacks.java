package com.weltatix.jike.core.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Both hooks default to no-ops, so implementers override only the ones they need. ActivityTracker
 * calls onForeground when the app comes to the foreground and onBackground when it has left it.
 */
public interface ActivityCallbacks {
    default void onForeground(Activity activity, Intent intent) {
    }

    default void onBackground(Activity activity, Intent intent) {
    }
}
