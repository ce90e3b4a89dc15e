/*
 * A GradualLinearLayout that inflates an icon above a text label and sets both up from styled
 * attributes. Construction inflates the layout, binds the three child views, applies each
 * attribute that is present, and then attaches a scale touch feedback if the inherited enabled
 * flag is false. Setters let callers change the icon (from a URL through Glide, or a drawable),
 * the title text, the title color and the gap between icon and text afterwards.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltatix.jike.AppResources;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback;
import com.weltatix.jike.widget.feedback.TouchFeedback;

import io.belvinor.jellow.R;

/**
 * 竖向 显示图标和文字, 使用方式比较简单,详见 {@link AppResources.Styleable#VerticalIconTextItemLayout}
 */
public class VerticalIconTextItemLayout extends GradualLinearLayout {

    @BindView(R.id.lay_icon_text)
    ViewGroup layIconText;

    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_text)
    TextView tvText;

    /**
     * Constructor for code: with no attributes, only the layout's defaults apply.
     */
    public VerticalIconTextItemLayout(Context context) {
        super(context);
        initViews(context, null);
    }

    public VerticalIconTextItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.layout_vertical_icon_text_item, this);
        // Both branches fill the three view fields, which the attribute loop below relies on.
        if (isInEditMode()) {
            layIconText = (ViewGroup) findViewById(R.id.lay_icon_text);
            ivIcon = (ImageView) findViewById(R.id.iv_icon);
            tvText = (TextView) findViewById(R.id.tv_text);
        } else {
            ButterKnife.bind(this);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs
                , AppResources.Styleable.VerticalIconTextItemLayout);
        // getIndex goes only through attributes that are actually set, so unset ones keep the
        // layout's values. The indices are 0 icon, 1 text, 2 icon-to-text gap, 3 icon size, 4
        // bottom padding, 5 top padding, 6 text color and 7 text size.
        for (int i = 0; i < ta.getIndexCount(); i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case 0:
                    ivIcon.setImageDrawable(ta.getDrawable(index));
                    break;
                case 1:
                    tvText.setText(ta.getString(index));
                    break;
                case 2:
                    ViewGroup.MarginLayoutParams iconLayoutParams = (MarginLayoutParams) ivIcon.getLayoutParams();
                    // getDimension returns a float, which is cut down to an int here; the current
                    // margin is the fallback.
                    iconLayoutParams.bottomMargin = (int) ta.getDimension(index, iconLayoutParams.bottomMargin);
                    ivIcon.setLayoutParams(iconLayoutParams);
                    break;
                case 3:
                    // The cast requires the icon's parent to be a LinearLayout. One attribute sets
                    // both width and height, so the icon is square: 24dp at density 2 gives 48 by
                    // 48 pixels.
                    LinearLayout.LayoutParams icLayoutParams = (LayoutParams) ivIcon.getLayoutParams();
                    icLayoutParams.width = ta.getDimensionPixelOffset(index, LayoutParams.WRAP_CONTENT);
                    icLayoutParams.height = ta.getDimensionPixelOffset(index, LayoutParams.WRAP_CONTENT);
                    ivIcon.setLayoutParams(icLayoutParams);
                    break;
                case 4:
                    // Only the bottom padding of the icon-and-text group changes; the other sides
                    // keep their values.
                    layIconText.setPadding(layIconText.getPaddingLeft(), layIconText.getPaddingTop(),
                            layIconText.getPaddingRight(), ta.getDimensionPixelOffset(4, 0));
                    break;
                case 5:
                    // Only the top padding changes; the left, right and bottom values are kept.
                    layIconText.setPadding(layIconText.getPaddingLeft(),
                            ta.getDimensionPixelOffset(5, 0),
                            layIconText.getPaddingRight(), layIconText.getPaddingBottom());
                    break;
                case 6:
                    tvText.setTextColor(ta.getColor(index, Color.BLACK));
                    break;
                case 7:
                    // The size is applied in pixels, with the text_10 dimension as the fallback.
                    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(
                            7, ResUtil.getDimensionPixelSize(R.dimen.text_10)));
                    break;
            }
        }
        ta.recycle();
        // The inherited flag is read once, here: the scale touch feedback is attached only if the
        // flag is false during construction.
        if (!enabled) {
            TouchFeedback.attachTouchFeedback(this, new ScaleTouchFeedback());
        }
    }

    public void setIcon(String Url) {
        // Loads asynchronously, scales the image down to fit inside the icon's bounds, and sets it
        // without a transition.
        RgGlideRequests.with(this)
                .load(Url)
                .centerInside()
                .dontAnimate()
                .into(ivIcon);
    }

    public void setIcon(Drawable drawable) {
        ivIcon.setImageDrawable(drawable);
    }

    public void setTitle(String string) {
        tvText.setText(string);
    }

    public void setTitleColor(int color) {
        tvText.setTextColor(color);
    }

    /**
     * 设置图标和文字之间的间距
     *
     * @param height 间距高度
     */
    public void setVerticalDistance(int height) {
        // The height is in pixels and becomes the icon's bottom margin, the same value that
        // attribute 2 sets.
        MarginLayoutParams iconLayoutParams = (MarginLayoutParams) ivIcon.getLayoutParams();
        iconLayoutParams.bottomMargin = height;
        ivIcon.setLayoutParams(iconLayoutParams);
    }

    public void setMaskEnable(boolean enable) {
        // Only stores the inherited flag; whether touch feedback is attached was already decided
        // in initViews.
        this.enabled = enable;
    }
}
