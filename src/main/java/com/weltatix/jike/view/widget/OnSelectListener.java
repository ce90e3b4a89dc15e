/*
 * Receives a TouchHelper.PressCallback when something is selected, and a separate call when the
 * selection resets.
 */
package com.weltatix.jike.view.widget;

import com.weltatix.jike.view.keyboard.TouchHelper;

public interface OnSelectListener {

    void onSelect(TouchHelper.PressCallback callback);

    void onReset();
}
