/*
 * Builds a closed Path around a Rect in which each corner is either rounded by a quadratic Bézier
 * or left square. Which corners are rounded is set by a bit mask through the chainable with
 * methods. The presets are shared static instances, so calling a with method on one of them
 * changes it for every user.
 */
package com.weltatix.jike.widget.transform;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * 用二阶贝塞尔曲线画圆角
 */
public class CornerPathBuilder {
    // 1,2 角是圆
    public static final CornerPathBuilder CORNER_PRESET_A = new CornerPathBuilder().withCornerFlag1().withCornerFlag2();
    // 1,8 角是圆
    public static final CornerPathBuilder CORNER_PRESET_B = new CornerPathBuilder().withCornerFlag1().withCornerFlag8();
    // 2,4 角是圆
    public static final CornerPathBuilder CORNER_PRESET_C = new CornerPathBuilder().withCornerFlag2().withCornerFlag4();
    // 4 角都是圆
    public static final CornerPathBuilder CORNER_PRESET_D = new CornerPathBuilder().withCornerFlag1().withCornerFlag2().withCornerFlag8().withCornerFlag4();

    /**
     * Bit meanings: 0b1 is top left, 0b10 top right, 0b100 bottom right and 0b1000 bottom left.
     * Setting a bit twice has no further effect.
     */
    private int cornerFlags;

    // top left
    public CornerPathBuilder withCornerFlag1() {
        cornerFlags |= 0b1;
        return this;
    }

    // top right
    public CornerPathBuilder withCornerFlag2() {
        cornerFlags |= 0b10;
        return this;
    }

    // bottom left
    public CornerPathBuilder withCornerFlag8() {
        cornerFlags |= 0b1000;
        return this;
    }

    // bottom right
    public CornerPathBuilder withCornerFlag4() {
        cornerFlags |= 0b100;
        return this;
    }

    public Path buildPath(Rect rect, float radius) {
        Path path = new Path();
        int limitWidth = rect.width();
        int limitHeight = rect.height();
        // The radius is clamped to half the shorter side, using integer division: for a 101 by 61
        // rect and a radius of 40, the result is 30.
        radius = radius > (Math.min(limitWidth, limitHeight) / 2) ? (Math.min(limitWidth, limitHeight) / 2) : radius;
        float doubleR = radius * 2;
        // These are the straight edge lengths between corners. For a 200 by 100 rect with radius
        // 20, they are 60 vertically and 160 horizontally.
        float verticalLineSubR = limitHeight - doubleR;
        float horizontalLineSubR = limitWidth - doubleR;

        // The path starts on the right edge, one radius below the top. It goes up to the top
        // right, left along the top, down the left side, right along the bottom, then back up.
        path.moveTo(rect.right, rect.top + radius);// 起始点

        // top right arc
        if ((cornerFlags & 0b10) > 0) {
            // The control point sits on the rect's true corner, so the curve bends toward it. A
            // square corner instead passes through that point with two straight lines.
            path.rQuadTo(0, -radius, -radius, -radius);
        } else {
            path.rLineTo(0, -radius);
            path.rLineTo(-radius, 0);
        }

        path.rLineTo(-horizontalLineSubR, 0);

        // top left arc
        if ((cornerFlags & 0b1) > 0) {
            path.rQuadTo(-radius, 0, -radius, radius);
        } else {
            path.rLineTo(-radius, 0);
            path.rLineTo(0, radius);
        }

        path.rLineTo(0, verticalLineSubR);

        // bottom left arc
        if ((cornerFlags & 0b1000) > 0) {
            path.rQuadTo(0, radius, radius, radius);
        } else {
            path.rLineTo(0, radius);
            path.rLineTo(radius, 0);
        }

        path.rLineTo(horizontalLineSubR, 0);

        // bottom right arc
        if ((cornerFlags & 0b100) > 0) {
            path.rQuadTo(radius, 0, radius, -radius);
        } else {
            path.rLineTo(radius, 0);
            path.rLineTo(0, -radius);
        }

        // This returns to the start point, so close() adds no extra segment.
        path.rLineTo(0, -verticalLineSubR);

        path.close();
        return path;

    }

    @Override
    public String toString() {
        // The text is the flag mask in decimal: CORNER_PRESET_A gives "3".
        return String.valueOf(cornerFlags);
    }

}
