/*
 * Reads one boolean style attribute into a final flag when the view is constructed. Subclasses
 * such as QuestionReferLayout check the flag to decide whether the content area reacts to clicks.
 */
package com.weltatix.jike.view.widget.refer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.weltatix.jike.AppResources;
import com.weltatix.jike.core.click.view.NightFrameLayout;

public class BaseReferLayout extends NightFrameLayout {

    protected final boolean enabled;

    public BaseReferLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseReferLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.styleable.ReferLayout);
        // Reads index 0 of the ReferLayout styleable. If the attribute is absent, the default of
        // true leaves the layout enabled.
        enabled = typedArray.getBoolean(0, true);
        // The read must come before recycle, because the TypedArray goes back to a shared pool
        // here.
        typedArray.recycle();
    }
}
