/*
 * Shows, hides and detects the soft keyboard. showKeyboard defers to showKeyboardNow through the
 * BaseActivity that owns the view. For views that are not an EditText, isKeyboardVisible decides
 * whether to toggle.
 */
package com.weltatix.jike.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weltatix.jike.core.BaseActivity;
import com.weltatix.jike.core.ServiceHub;

public class KeyboardUtil {
    /**
     * The view's context must unwrap to a BaseActivity, and the keyboard is requested 300 ms
     * later.
     */
    public static void showKeyboard(View view) {
        ((BaseActivity) ContextUtils.getActivity(view.getContext())).postDelayed(() -> showKeyboardNow(view), 300);
    }

    private static void showKeyboardNow(View view) {
        // Focus is requested first so the input method has a target view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) ServiceHub.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view instanceof EditText) {
            manager.showSoftInput(view, 0);
        } else {
            // toggleSoftInput would hide a keyboard that is already showing, so the call is
            // skipped when one is visible.
            if (isKeyboardVisible(ContextUtils.getActivity(view.getContext()))) {
                return;
            }
            manager.toggleSoftInput(0, 0);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) ServiceHub.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardInContext(Context context) {
        hideKeyboard(ContextUtils.getContentView(context));
    }

    /**
     * Helper to check if the soft keyboard is visible
     */
    public static boolean isKeyboardVisible(Activity activity) {
        ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return isKeyboardShowing(contentView);
    }

    /**
     * Helper to check if the soft keyboard is visible
     */
    public static boolean isKeyboardShowing(View view) {
        int visibleHeight = ContextUtils.getVisibleHeight(view.getContext());
        int rootHeight = view.getRootView().getHeight();
        // Counts the keyboard as showing when the hidden part of the root exceeds a quarter of the
        // visible height. With root 2000 and visible 1200, 800 > 300 gives true. With visible
        // 1900, 100 > 475 gives false.
        return rootHeight - visibleHeight > visibleHeight / 4;
    }
}
