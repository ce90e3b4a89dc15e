package com.weltatix.jike.core.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Both hooks default to no-ops, so implementers override only the ones they need.
 */
public interface ActivityCallbacks {
    default void onCreate(Activity activity, Intent intent) {
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }
}
