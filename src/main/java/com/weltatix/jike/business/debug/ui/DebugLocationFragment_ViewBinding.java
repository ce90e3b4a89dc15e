/*
 * Binds the location-editing controls of DebugLocationFragment: longitude and latitude inputs, a
 * coordinate-type radio group with its two buttons, and a city spinner. It clears all six on
 * unbind. A lookup failure partway leaves only the earlier fields set.
 */
package com.weltatix.jike.business.debug.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class DebugLocationFragment_ViewBinding implements Unbinder {
    private DebugLocationFragment target;

    public DebugLocationFragment_ViewBinding(DebugLocationFragment target, View source) {
        this.target = target;

        // Longitude is looked up before latitude. The order only matters for which fields are set
        // when a later lookup throws.
        target.editLongitude = Utils.findRequiredViewAsType(source, R.id.edit_longitude, "field 'editLongitude'", EditText.class);
        target.editLatitude = Utils.findRequiredViewAsType(source, R.id.edit_latitude, "field 'editLatitude'", EditText.class);
        // The group and its two buttons are bound as separate fields. The fragment can read the
        // checked id from the group or query each button directly.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.rg_type, "field 'radioGroup'", RadioGroup.class);
        target.rbGcj = Utils.findRequiredViewAsType(source, R.id.rb_gcj, "field 'rbGcj'", RadioButton.class);
        target.rbWgs = Utils.findRequiredViewAsType(source, R.id.rb_wgs, "field 'rbWgs'", RadioButton.class);
        // The spinner's id is sp_cities, but the field is named spinner.
        target.spinner = Utils.findRequiredViewAsType(source, R.id.sp_cities, "field 'spinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        DebugLocationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // A second unbind throws here, before any field is touched.
        this.target = null;

        target.editLongitude = null;
        target.editLatitude = null;
        target.radioGroup = null;
        target.rbGcj = null;
        target.rbWgs = null;
        target.spinner = null;
    }
}
