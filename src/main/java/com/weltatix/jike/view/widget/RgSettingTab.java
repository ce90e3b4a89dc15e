/*
 * A settings row widget: it inflates a fixed layout of icon, title, tip, switch, value text and
 * divider, configures those views from XML attributes, and lets callers drive the switch. The
 * switch can change in two ways. setChecked changes it from code while ignoreCheckChange is
 * raised, and setSwCheckAction subscribes a callback to check changes, filtering out those made
 * inside setChecked. At runtime ButterKnife binds the views, and in the layout editor findViews
 * does; both must stay in step with the layout ids.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltatix.jike.AppResources;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.jellow.R;
import io.reactivex.functions.Consumer;

public class RgSettingTab extends GradualRelativeLayout {

    @BindView(R.id.lay_settings)
    View laySettings;
    @BindView(R.id.iv_settings_icon)
    ImageView ivSettingsIcon;
    @BindView(R.id.tv_settings_title)
    TextView tvSettingsTitle;
    @BindView(R.id.tv_settings_tip)
    TextView tvSettingsTip;
    @BindView(R.id.sw_settings)
    SwitchCompat swSettings;
    @BindView(R.id.tv_settings_text)
    TextView tvSettingsValue;
    @BindView(R.id.divider)
    View divider;

    private final Runnable toggleAction = () -> toggle();
    /**
     * This is true only while setChecked calls swSettings.setChecked. CompoundButton reports the
     * change synchronously inside that call, so the check-change stream sees this flag set and
     * drops the event.
     */
    private boolean ignoreCheckChange;

    public RgSettingTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void toggle() {
        setChecked(!swSettings.isChecked());
    }

    public RgSettingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Inflation must come before binding and before the attribute loop, since both touch the
        // child views. attachToRoot true places the layout's views directly under this widget.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_settings_tab, this, true);
        if (isInEditMode()) {
            findViews();
        } else {
            ButterKnife.bind(this);
        }

        TypedArray ar = context.obtainStyledAttributes(attrs, AppResources.Styleable.RgSettingTab);
        int attrCount = ar.getIndexCount();
        // Only attributes present in XML are visited, each by its styleable index. Index 0 shows
        // an icon and pushes the title right by 17dp, 5 and 4 set the title and tip text, 2 shows
        // or hides the switch, 1 shows or hides the divider, and 3 shows the value text and hides
        // the switch. Views whose attributes are absent keep their layout defaults.
        for (int i = 0; i < attrCount; i++) {
            int idx = ar.getIndex(i);
            switch (idx) {

                case 0:
                    ivSettingsIcon.setImageDrawable(ar.getDrawable(idx));
                    ivSettingsIcon.setVisibility(VISIBLE);
                    ((RelativeLayout.LayoutParams) tvSettingsTitle.getLayoutParams()).leftMargin = DimensionKt.dip(this, 17);
                    break;
                case 5:
                    tvSettingsTitle.setText(ar.getString(idx));
                    break;
                case 4:
                    tvSettingsTip.setText(ar.getString(idx));
                    tvSettingsTip.setVisibility(VISIBLE);
                    break;
                case 2:
                    // A true value shows the switch and hides the value text. False only hides the
                    // switch and leaves the value text as it was.
                    swSettings.setVisibility(ar.getBoolean(idx, false) ? VISIBLE : GONE);
                    if (ar.getBoolean(idx, false)) {
                        tvSettingsValue.setVisibility(GONE);
                    }
                    break;
                case 1:
                    divider.setVisibility(ar.getBoolean(idx, false) ? VISIBLE : GONE);
                    break;
                case 3:
                    swSettings.setVisibility(GONE);

                    tvSettingsValue.setVisibility(VISIBLE);
                    tvSettingsValue.setText(ar.getString(idx));
                    break;
            }
        }
        ar.recycle();
    }

    private void findViews() {
        laySettings = findViewById(R.id.lay_settings);
        ivSettingsIcon = (ImageView) findViewById(R.id.iv_settings_icon);
        tvSettingsTitle = (TextView) findViewById(R.id.tv_settings_title);
        tvSettingsTip = (TextView) findViewById(R.id.tv_settings_tip);
        swSettings = (SwitchCompat) findViewById(R.id.sw_settings);
        tvSettingsValue = (TextView) findViewById(R.id.tv_settings_text);
        divider = findViewById(R.id.divider);
    }

    public void setTip(String tip) {
        tvSettingsTip.setText(tip);
    }

    /**
     * This does nothing when the switch is hidden or already in the requested state, so no change
     * event arises then. For a real change, the flag brackets the call so the subscription from
     * setSwCheckAction skips it.
     */
    public void setChecked(boolean checked) {
        if (swSettings.getVisibility() == VISIBLE && checked != swSettings.isChecked()) {
            ignoreCheckChange = true;
            swSettings.setChecked(checked);
            ignoreCheckChange = false;
        }
    }

    /**
     * It subscribes only if the switch is visible at call time, so call it after the attribute
     * pass. checkedChanges emits the current state on subscribe, and skip(1) drops that, leaving
     * later changes. Changes made through setChecked are filtered out, and toggleAction callbacks
     * are removed before the callback runs.
     */
    public void setSwCheckAction(Consumer<Boolean> callback) {
        if (swSettings.getVisibility() == VISIBLE) {
            com.jakewharton.rxbinding2.widget.RxCompoundButton.checkedChanges(swSettings)
                    .skip(1L)
                    .filter(checked -> shouldPassCheck(checked))
                    .doOnNext(checked -> removeToggleCallback(checked))
                    .subscribe(callback);
        }
    }

    /**
     * The checked value is ignored; the result depends only on ignoreCheckChange.
     */
    private boolean shouldPassCheck(Boolean checked) {
        return !ignoreCheckChange;
    }

    private void removeToggleCallback(Boolean checked) {
        removeCallbacks(toggleAction);
    }

    /**
     * This shows the value text but does not hide the switch.
     */
    public void setSettingsValue(String text) {
        tvSettingsValue.setVisibility(VISIBLE);
        tvSettingsValue.setText(text);
    }

    /**
     * A hidden switch is left as it is.
     */
    public void setSwEnable(boolean enable) {
        if (swSettings.getVisibility() == VISIBLE) {
            swSettings.setEnabled(enable);
        }
    }
}
