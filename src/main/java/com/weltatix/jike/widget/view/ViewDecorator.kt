/*
 * Builds and applies view backgrounds and shadows through small fluent builders: rounded fills,
 * stroked borders, oval fills and outline-based shadows. Each builder keeps its settings as
 * ColorValue and DimenValue, which put off turning them into color ints and pixels until bind. At
 * bind, the builder hands itself to a private apply function of this object. For a
 * NightBackgroundView that uses color resources, that apply step goes to addNightAction instead of
 * running directly. Setters return the builder, so calls chain and end with bind or applyTo.
 */
package com.weltatix.jike.widget.view

import android.content.Context
import android.graphics.Outline
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import com.weltatix.jike.core.ServiceHub
import io.belvinor.jellow.R
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.night.NightThemable
import com.weltatix.jike.core.util.ResUtil
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import java.util.Arrays
import kotlin.math.min

object ViewDecorator {

    /**
     * Treats its argument as a color resource id, resolved at bind; newCornerFillRes takes a color
     * int instead.
     */
    @JvmStatic
    fun newCornerFill(color: Int): CornerBuilder = CornerBuilder().setColorRes(color)

    @JvmStatic
    fun newCornerFillRes(color: Int): CornerBuilder = CornerBuilder().setColor(color)

    /**
     * Same split as the corner fill: newStroke takes a color resource id, newStrokeRes a color
     * int.
     */
    @JvmStatic
    fun newStroke(color: Int): StrokeBuilder = StrokeBuilder().setStrokeColorRes(color)

    @JvmStatic
    fun newStrokeRes(color: Int): StrokeBuilder = StrokeBuilder().setStrokeColor(color)

    @JvmStatic
    fun newShadow(): ShadowBuilder = ShadowBuilder()

    /**
     * Picks one of three paths, capping radii above dip(8) at half the view height. For example,
     * setRadiusFull yields Int.MAX_VALUE px, so a 40 px tall view gets 20 px, a pill shape.
     */
    private fun applyCorner(v: View, builder: CornerBuilder) {
        val color = builder.colorValue.resolveColor(v.context)
        val radius = builder.getRadius().resolvePx(v.context)

        val cornerFlags = builder.getCornerFlags()
        // Small radii are drawn unclamped, so the height is not needed.
        if (radius <= v.context.dip(8f)) {
            ViewCompat.setBackground(v, createRoundRect(color, radius, cornerFlags))
        } else if (v.height == 0) {
            // Height is unknown before layout, so the radius is clamped once the view has been laid out
            val bg = ColorDrawable(v.context.color(R.color.transparent))
            ViewCompat.setBackground(v, bg)
            v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed first, so the clamped drawable is built only once, from the first
                    // layout's height.
                    v.removeOnLayoutChangeListener(this)
                    // Replaces the background only if nothing else has set one since, so a later
                    // background is not overwritten.
                    if (v.background == bg) {
                        ViewCompat.setBackground(v, createRoundRect(color, min(radius, v.height / 2), cornerFlags))
                    }
                }
            })
        } else {
            // Integer division: a 41 px tall view caps the radius at 20 px.
            ViewCompat.setBackground(v, createRoundRect(color, min(radius, v.height / 2), cornerFlags))
        }
    }

    /**
     * Defaults are a ColorValue with neither resource nor color, a radius of 4 resolved through
     * dip, and all four corners rounded.
     */
    class CornerBuilder : ViewBinder() {
        private var color = ColorValue()
        private var radius = DimenValue(4f)
        val colorValue: ColorValue
            get() = color
        /**
         * 15 sets all four bits of the setCornerFlags mask.
         */
        private var cornerFlags = 15
        fun getCornerFlags(): Int = cornerFlags

        fun getRadius(): DimenValue = radius

        override fun bind(v: View) {
            super.bind(v)
            // Only resource colors take the night route; a fixed color int is applied directly.
            if (v is NightBackgroundView && color.resId != 0) {
                v.addNightAction { ViewDecorator.applyCorner(v, this) }
            } else {
                ViewDecorator.applyCorner(v, this)
            }
        }

        fun setColor(color: Int): CornerBuilder {
            this.color = ColorValue(color = color)
            return this
        }

        fun setColorRes(color: Int): CornerBuilder {
            this.color = ColorValue(resId = color)
            return this
        }

        fun setRadius(radius: Float): CornerBuilder {
            this.radius = DimenValue(radius)
            return this
        }

        fun setRadiusRes(radius: Int): CornerBuilder {
            this.radius = DimenValue(dimenRes = radius)
            return this
        }

        /**
         * The ResUtil result is stored as dimenRes, which resolvePx returns as pixels without
         * further conversion.
         */
        fun setRadiusDp(radiusDp: Int): CornerBuilder {
            return setRadiusRes(ResUtil.getDimensionPixelSize(radiusDp))
        }

        fun setRadiusFull(): CornerBuilder {
            // Int.MAX_VALUE pixels is always above dip(8), so applyCorner clamps it to half the
            // height.
            return setRadiusRes(Integer.MAX_VALUE)
        }

        /**
         * 0x1 -> top left
         * 0x2 -> top right
         * 0x4 -> bottom right
         * 0x8 -> bottom left
         */
        fun setCornerFlags(cornerFlags: Int): CornerBuilder {
            this.cornerFlags = cornerFlags
            return this
        }
    }

    /**
     * Builds a fresh GradientDrawable on each call. Dash width and gap default to 0, and
     * GradientDrawable draws a solid line when the dash width is 0.
     */
    private fun applyStroke(v: View, builder: StrokeBuilder) {
        val gd = GradientDrawable()
        gd.cornerRadius = builder.getCornerRadius().resolvePx(v.context).toFloat()

        val borderWidth = builder.getStrokeWidth().resolvePx(v.context)
        val borderColor = builder.getStrokeColor().resolveColor(v.context)
        val dashWidth = v.context.dip(builder.getDashWidth()).toFloat()
        val dashGap = v.context.dip(builder.getDashGap()).toFloat()
        gd.setStroke(borderWidth, borderColor, dashWidth, dashGap)
        gd.setColor(builder.getFillColor().resolveColor(v.context))
        ViewCompat.setBackground(v, gd)
    }

    /**
     * Defaults: no stroke color, transparent fill resource, stroke width 0.5 and corner radius 4
     * through dip, and no dashes.
     */
    class StrokeBuilder : ViewBinder() {
        fun getStrokeColor(): ColorValue {
            return strokeColor
        }

        fun getFillColor(): ColorValue {
            return fillColor
        }

        fun getStrokeWidth(): DimenValue {
            return strokeWidth
        }

        fun getCornerRadius(): DimenValue {
            return cornerRadius
        }

        fun getDashWidth(): Float {
            return dashWidth
        }

        fun getDashGap(): Float {
            return dashGap
        }

        private var strokeColor = ColorValue()
        private var fillColor = ColorValue(R.color.transparent)
        private var strokeWidth = DimenValue(0.5f)
        private var cornerRadius = DimenValue(4f)
        private var dashWidth = 0f
        private var dashGap = 0f

        fun setStrokeColor(strokeColor: Int): StrokeBuilder {
            this.strokeColor = ColorValue(color = strokeColor)
            return this
        }

        fun setStrokeColorRes(strokeColor: Int): StrokeBuilder {
            this.strokeColor = ColorValue(resId = strokeColor)
            return this
        }

        fun setFillColor(fillColor: Int): StrokeBuilder {
            this.fillColor = ColorValue(color = fillColor)
            return this
        }

        fun setFillColorRes(fillColor: Int): StrokeBuilder {
            this.fillColor = ColorValue(resId = fillColor)
            return this
        }

        fun setCornerRadius(cornerRadius: Float): StrokeBuilder {
            this.cornerRadius = DimenValue(cornerRadius)
            return this
        }

        fun setCornerRadiusRes(cornerRadius: Int): StrokeBuilder {
            this.cornerRadius = DimenValue(dimenRes = cornerRadius)
            return this
        }

        fun setCornerRadiusDp(cornerRadius: Int): StrokeBuilder {
            return setCornerRadiusRes(ResUtil.getDimensionPixelSize(cornerRadius))
        }

        fun setStrokeWidth(strokeWidth: Float): StrokeBuilder {
            this.strokeWidth = DimenValue(strokeWidth)
            return this
        }

        /**
         * As with setCornerRadiusDp, resolvePx returns this int as pixels unchanged.
         */
        fun setStrokeWidthRes(strokeWidthRes: Int): StrokeBuilder {
            this.strokeWidth = DimenValue(0f, strokeWidthRes)
            return this
        }

        override fun bind(v: View) {
            super.bind(v)
            // Takes the night route if either color uses a resource other than the transparent
            // default fill.
            if (v is NightBackgroundView && (strokeColor.resId != 0 || fillColor.resId != R.color.transparent)) {
                v.addNightAction { ViewDecorator.applyStroke(v, this) }
            } else {
                ViewDecorator.applyStroke(v, this)
            }
        }
    }

    /**
     * Defaults: corner radius 4, elevation 2, outline alpha 0.2 and no offset; everything except
     * alpha is resolved through dip.
     */
    class ShadowBuilder : ViewBinder() {
        private var cornerRadius = DimenValue(4f)
        private var elevation = DimenValue(2f)
        private var alpha = 0.2f
        private var offsetX = DimenValue(0f)
        private var offsetY = DimenValue(0f)

        fun getCornerRadius(): DimenValue {
            return cornerRadius
        }

        fun getElevation(): DimenValue {
            return elevation
        }

        fun getAlpha(): Float {
            return alpha
        }

        /**
         * Unlike the other builders, there is no night check, because the shadow uses no color.
         */
        override fun bind(v: View) {
            super.bind(v)
            applyShadow(v, this)
        }

        fun setCornerRadius(cornerRadius: Float): ShadowBuilder {
            this.cornerRadius = DimenValue(cornerRadius)
            return this
        }

        fun setAlpha(alpha: Float): ShadowBuilder {
            this.alpha = alpha
            return this
        }

        fun cornerRadius(cornerRadius: Float) = setCornerRadius(cornerRadius)

        // Moves the outline, and so the shadow, by dp.
        fun offsetX(dp: Float): ShadowBuilder {
            offsetX = DimenValue(dp)
            return this
        }

        fun offsetY(dp: Float): ShadowBuilder {
            offsetY = DimenValue(dp)
            return this
        }

        fun getOffsetX() = offsetX

        fun getOffsetY() = offsetY

        fun setElevation(elevation: Float): ShadowBuilder {
            this.elevation = DimenValue(elevation)
            return this
        }
    }

    /**
     * The provider reads width and height each time the outline is queried, so it follows later
     * size changes; only the elevation is fixed at bind time.
     */
    private fun applyShadow(v: View, shadowBuilder: ShadowBuilder) {
        v.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val width = view.width
                val height = view.height

                val cornerRadius = shadowBuilder.getCornerRadius().resolvePx(view.context)
                // Same half-height cap as applyCorner: a radius that resolves to 12 px on a 20 px
                // tall view gives 10.
                outline.setRoundRect(0, 0, width, height, min(cornerRadius, view.height / 2).toFloat())
                // The outline alpha scales the opacity of the shadow cast at this elevation.
                outline.alpha = shadowBuilder.getAlpha()
                outline.offset(shadowBuilder.getOffsetX().resolvePx(view.context), shadowBuilder.getOffsetY().resolvePx(view.context))
            }
        }
        val elevation = shadowBuilder.getElevation().resolvePx(v.context)

        v.elevation = elevation.toFloat()
    }

    /**
     * Subclasses call super.bind before applying, and the base implementation does nothing.
     */
    abstract class ViewBinder {
        open fun bind(v: View) {

        }

        // The name most callers use for bind.
        fun applyTo(v: View) = bind(v)
    }

    /**
     * An explicit color int wins. Otherwise resId is looked up through ServiceHub.application when
     * the context is NightThemable, and through the given context in all other cases.
     */
    class ColorValue(val resId: Int = 0, private val color: Int? = null) {
        fun resolveColor(context: Context): Int {
            return color ?: (if (context is NightThemable) ServiceHub.application else context).color(resId)
        }
    }

    class DimenValue(private val dimen: Float = 0f,
                     private val dimenRes: Int? = null) {

        /**
         * A non-null dimenRes is returned as pixels as-is; only the float goes through dip. For
         * example, DimenValue(0f, 30) resolves to 30.
         */
        fun resolvePx(context: Context): Int {
            return dimenRes ?: context.dip(dimen)
        }
    }

    /**
     * Here color is a resource id, resolved when the oval is applied.
     */
    @JvmStatic
    fun bindColorBackground(v: View, color: Int) {
        // Every NightBackgroundView takes the night route here, with no resource check.
        if (v is NightBackgroundView) {
            v.addNightAction { applyOvalColor(v, color) }
        } else {
            applyOvalColor(v, color)
        }
    }

    /**
     * Tints a filled oval with SRC_IN, so the whole shape takes the color.
     */
    private fun applyOvalColor(v: View, color: Int) {
        ShapeDrawable(OvalShape()).apply {
            setColorFilter(v.context.color(color), PorterDuff.Mode.SRC_IN)
            ViewCompat.setBackground(v, this)
        }
    }

    /**
     * @param cornerFlags:
     * 0x1 -> top left
     * 0x2 -> top right
     * 0x4 -> bottom right
     * 0x8 -> bottom left
     */
    private fun createRoundRect(@ColorInt color: Int,
                                corner: Int,
                                cornerFlags: Int): ShapeDrawable {
        // RoundRectShape takes eight radii, an x and y pair per corner, in the order top-left,
        // top-right, bottom-right, bottom-left. Flags 0x5 fill indices 0-1 and 4-5 and leave the
        // other two corners square.
        val array = FloatArray(8)
        if (cornerFlags and 0x1 > 0) Arrays.fill(array, 0, 2, corner.toFloat())
        if (cornerFlags and 0x2 > 0) Arrays.fill(array, 2, 4, corner.toFloat())
        if (cornerFlags and 0x4 > 0) Arrays.fill(array, 4, 6, corner.toFloat())
        if (cornerFlags and 0x8 > 0) Arrays.fill(array, 6, 8, corner.toFloat())
        // Null inset and inner radii give a solid shape with no hole, which SRC_IN then tints with
        // the color.
        return ShapeDrawable(RoundRectShape(array, null, null)).apply {
            setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

}
