/*
 * Image view that forwards translate and getHeightOffset to a CropperUtils helper created with
 * itself. The matrix scale type makes the view draw through an explicit image matrix. Each frame
 * change notifies the helper before the superclass applies the new bounds.
 */
package com.weltatix.jike.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends DimImageView {

    private CropperUtils matrixHelper;

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateColorFilter();
    }

    private void updateColorFilter() {
        matrixHelper = new CropperUtils(this);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void translate(float dx, float dy) {
        matrixHelper.translate(dx, dy);
    }

    public float getHeightOffset(){
        return matrixHelper.getHeightOffset();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        matrixHelper.onFrameChanged();
        return super.setFrame(l, t, r, b);
    }
}
