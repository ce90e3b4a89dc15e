/*
 * Press and release hooks for touch feedback on a view.
 */
package com.weltatix.jike.widget.feedback;

import android.view.View;

public interface TouchCallback {

    void onPress(View attachedView);

    void onRelease(View attachedView);
}
