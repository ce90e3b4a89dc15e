/*
 * Holds display options for an image or avatar as public fields. Instances are created only
 * through Builder.build, which copies each builder field into a new object, so later builder
 * changes leave built options alone. The defaults give one column (a circle) with divider and
 * placeholder shown and enabled set. The alias methods map avatar wording onto the same fields,
 * and an optional callback runs through invokeCallback.
 */
package com.weltatix.jike.ui.image;

import io.belvinor.jellow.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ImageOptions {

    public boolean enabled;

    /**
     * isCircle treats exactly 1 as a circle; setCircle writes 1 or 0.
     */
    public int columnCount;
    /**
     * A colour resource id, not a colour value; the builder default is
     * R.color.jike_background_gray.
     */
    public int backgroundColor;
    public int topOffset;
    public int extraSpace;
    public int minHeight;

    public boolean showDivider;
    public boolean showPlaceholder;
    public boolean fitContent;

    public boolean scrollable;

    public boolean hasTopLine;
    public boolean hasBottomLine;

    private Function0<Unit> callback;

    private ImageOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ImageOptions buildDefault() {
        return new Builder().build();
    }

    // AvatarOption (the name most callers use) is this class: newOpt() and newBuilder().
    public static ImageOptions newOpt() {
        return buildDefault();
    }

    public static Builder newBuilder() {
        return builder();
    }

    // AvatarLoader shows the verified mark by showDivider and crops to a circle for one column.
    public boolean getShowVerify() {
        return showDivider;
    }

    public void setShowVerify(boolean showVerify) {
        this.showDivider = showVerify;
    }

    /**
     * True only for exactly one column; 0, 2 or more give false.
     */
    public boolean isCircle() {
        return columnCount == 1;
    }

    public void setCircle(boolean circle) {
        this.columnCount = circle ? 1 : 0;
    }

    /**
     * Does nothing when no callback was set.
     */
    public void invokeCallback() {
        if (callback != null) {
            callback.invoke();
        }
    }

    public static class Builder {
        /**
         * Defaults copied by build: enabled, one column, divider and placeholder shown; the other
         * flags are false, the numbers 0 and the callback null.
         */
        private int backgroundColor = R.color.jike_background_gray;
        private int topOffset = 0;
        private boolean enabled = true;

        private int columnCount = 1;
        private int minHeight;
        private boolean showDivider = true;
        private boolean showPlaceholder = true;
        private boolean fitContent;
        private boolean scrollable;
        private Function0<Unit> callback;
        /**
         * Public, so callers can also set it directly besides withTopLine, reset and
         * showDecoration.
         */
        public boolean hasTopLine;
        public boolean hasBottomLine;

        private Builder() {
        }

        public Builder withScrollable() {
            this.scrollable = true;
            return this;
        }

        public Builder setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
            return this;
        }

        public Builder setShowPlaceholder(boolean showPlaceholder) {
            this.showPlaceholder = showPlaceholder;
            return this;
        }

        public Builder setFitContent(boolean fitContent) {
            this.fitContent = fitContent;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTopOffset(int topOffset) {
            this.topOffset = topOffset;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }


        public Builder setCallback(Function0<Unit> callback) {
            this.callback = callback;
            return this;
        }

        // The avatar names of the setters, as AvatarLoader reads the fields: scrollable = small
        // image, topOffset = border width, backgroundColor = border colour, one column = circle,
        // fitContent = trailing icon, showPlaceholder = left-bottom badge, hasTopLine = no story
        // ring, enabled = animated, hasBottomLine = no transform.
        public Builder small() {
            return withScrollable();
        }

        /**
         * Same as the default topOffset of 0.
         */
        public Builder noBorder() {
            return setTopOffset(0);
        }

        public Builder asCircle() {
            return setColumnCount(1);
        }

        public Builder circle(boolean circle) {
            return setColumnCount(circle ? 1 : 0);
        }

        public Builder borderColor(int borderColorRes) {
            return setBackgroundColor(borderColorRes);
        }

        public Builder showTrailing(boolean showTrailing) {
            return setFitContent(showTrailing);
        }

        public Builder showPlaceholder(boolean showPlaceholder) {
            return setShowPlaceholder(showPlaceholder);
        }

        public Builder showBadge(boolean showBadge) {
            return setShowPlaceholder(showBadge);
        }

        public Builder newBadge(boolean showBadge) {
            return setShowPlaceholder(showBadge);
        }

        /**
         * Inverted: showDecoration(true) clears hasTopLine, showDecoration(false) sets it.
         */
        public Builder showDecoration(boolean showDecoration) {
            this.hasTopLine = !showDecoration;
            return this;
        }

        /**
         * The only builder method that can clear hasBottomLine after withBottomLine.
         */
        public Builder fitCenter(boolean fitCenter) {
            this.hasBottomLine = fitCenter;
            return this;
        }

        public Builder enabled(boolean enabled) {
            return setEnabled(enabled);
        }

        public Builder callback(Function0<Unit> callback) {
            return setCallback(callback);
        }

        /**
         * Clears topOffset and sets hasTopLine; every other field keeps its value.
         */
        public Builder reset() {
            topOffset = 0;
            withTopLine();
            return this;
        }

        public Builder withTopLine() {
            this.hasTopLine = true;
            return this;
        }

        public Builder withBottomLine() {
            this.hasBottomLine = true;
            return this;
        }

        /**
         * Each call makes a fresh instance; the callback object is shared by reference, not
         * copied.
         */
        public ImageOptions build() {
            ImageOptions options = new ImageOptions();
            options.backgroundColor = backgroundColor;
            options.topOffset = topOffset;
            options.enabled = enabled;
            options.minHeight = minHeight;
            options.columnCount = columnCount;
            options.showDivider = showDivider;
            options.showPlaceholder = showPlaceholder;
            options.fitContent = fitContent;
            options.scrollable = scrollable;
            options.callback = callback;
            options.hasTopLine = hasTopLine;
            options.hasBottomLine = hasBottomLine;
            return options;
        }
    }

}
