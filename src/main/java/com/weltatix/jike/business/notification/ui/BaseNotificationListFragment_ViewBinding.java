/*
 * Binds the notification list fragment's input bar on top of the views bound by the parent list
 * binding.
 */
package com.weltatix.jike.business.notification.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.fragment.RgListFragment_ViewBinding;
import com.weltatix.jike.view.widget.input.InputLayout;

import io.belvinor.jellow.R;

public class BaseNotificationListFragment_ViewBinding extends RgListFragment_ViewBinding {
    private BaseNotificationListFragment target;

    public BaseNotificationListFragment_ViewBinding(BaseNotificationListFragment target, View source) {
        // Parent bindings run first. Then lay_input must exist and be an InputLayout, or the
        // lookup throws.
        super(target, source);
        this.target = target;

        target.layInput = Utils.findRequiredViewAsType(source, R.id.lay_input, "field 'layInput'", InputLayout.class);
    }
}
