/*
 * Unwraps a Context down to an Activity or its innermost non-wrapper context, then acts on the
 * result. The helpers post runnables through BaseActivity, finish activities, read the content
 * view and visible window height, and compare contexts. Most helpers start from unwrapContext, and
 * several cast its result, so they expect a context backed by an Activity or a BaseActivity.
 */
package com.weltatix.jike.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.weltatix.jike.core.BaseActivity;

public class ContextUtils {

    public static void postDelayed(@NonNull Context context, Runnable runnable, long delayMillis) {
        Context activity = unwrapContext(context);
        // Does nothing when the context does not unwrap to a BaseActivity.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).postDelayed(runnable, delayMillis);
        }
    }

    public static boolean post(@NonNull Context context, Runnable runnable) {
        Context activity = unwrapContext(context);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).postRunnable(runnable);
            // True only when a BaseActivity took the runnable; callers must handle false
            // themselves.
            return true;
        }
        return false;
    }

    /**
     * get non-context-wrapper (Activity or Application) object from a context try best
     *
     * @param context the context will be unwrapped
     * @return unwrapped context
     */
    @NonNull
    public static Context unwrapContext(Context context) {
        // Activity is tested first because an Activity is itself a ContextWrapper; in the other
        // order the recursion would unwrap past it to its base context.
        if (context instanceof Activity) {
            return context;
        } else if (context instanceof ContextWrapper) {
            return unwrapContext(((ContextWrapper) context).getBaseContext());
        } else {
            return context;
        }
    }

    /**
     * get an Activity instance from context
     *
     * @param context may come from any scenario, it may not a activity's context.
     * @return a activity
     */
    public static Activity getActivity(@NonNull Context context) {
        // Throws ClassCastException when the context does not unwrap to an Activity.
        return (Activity) unwrapContext(context);
    }


    public static AppCompatActivity getAppCompatActivity(Context context) {
        Context activity = unwrapContext(context);
        // Returns null instead of throwing when the unwrapped context is not an AppCompatActivity.
        return activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
    }

    public static void finishActivity(Context context) {
        getActivity(context).finish();
    }

    public static boolean isActivityGone(Context context) {
        // The context must unwrap to a BaseActivity, otherwise the cast throws.
        return ((BaseActivity) unwrapContext(context)).isGone();
    }

    @NonNull
    public static ViewGroup getContentView(@NonNull Context context) {
        return ((Activity) unwrapContext(context)).getWindow().findViewById(android.R.id.content);
    }

    public static int getVisibleHeight(@NonNull Context context) {
        Rect rect = new Rect();
        ViewGroup contentView = getContentView(context);
        contentView.getWindowVisibleDisplayFrame(rect);
        // For example, a visible frame from top 80 to bottom 2200 gives 2120.
        return rect.bottom - rect.top;
    }

    /**
     * 判断两个 context 是不是相同的
     */
    public static boolean isSameContext(Context ctx1, Context ctx2) {
        // A null on either side counts as different, even when both are null.
        if (null == ctx1 || null == ctx2) {
            return false;
        }
        // 直接相等
        if (ctx1 == ctx2) {
            return true;
        }

        // 经由解 wrap 后依然相等
        if (unwrapContext(ctx1) == unwrapContext(ctx2)) {
            return true;
        }

        return false;
    }
}
