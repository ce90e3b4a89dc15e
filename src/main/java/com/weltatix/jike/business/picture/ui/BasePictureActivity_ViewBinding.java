/*
 * Binds the pager and guideline that every picture screen shares, so that subclasses only bind the
 * views of their own screens.
 */
package com.weltatix.jike.business.picture.ui;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.RgViewPager;

import io.belvinor.jellow.R;

public class BasePictureActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private BasePictureActivity target;

    public BasePictureActivity_ViewBinding(BasePictureActivity target, View source) {
        super(target, source);

        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", RgViewPager.class);
        // The guideline is optional: layouts without it leave the field null, so users must check
        // for null.
        target.guideline = Utils.findOptionalViewAsType(source, R.id.guideline, "field 'guideline'", Guideline.class);
    }
}
