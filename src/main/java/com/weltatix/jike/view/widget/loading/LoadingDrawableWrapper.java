/*
 * Adapts a SpinnerDrawable so it can be used wherever a Drawable is expected. Drawing, alpha and
 * color filter go straight to the spinner. The spinner's invalidate and schedule requests come
 * back through this wrapper's own callback. Visibility changes drive start and stop, so the
 * spinner animates only while it is shown.
 */
package com.weltatix.jike.view.widget.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows a {@link SpinnerDrawable} as a plain Drawable: it draws the spinner into its bounds, is
 * sized by the spinner's outer size, and runs the spinner while it is visible.
 */
public class LoadingDrawableWrapper extends Drawable implements Animatable {

    private final SpinnerDrawable spinner;

    public LoadingDrawableWrapper(SpinnerDrawable spinner) {
        this.spinner = spinner;
        // Without this callback, the spinner's frame updates would never reach the view that hosts
        // the wrapper.
        spinner.setCallback(new Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        spinner.draw(canvas, getBounds());
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The return value is the base class's "visibility changed" flag; starting or stopping the
        // spinner doesn't change it.
        boolean changed = super.setVisible(visible, restart);
        if (visible) {
            // Becoming visible restarts the spinner when restart is asked for, or when it is
            // stopped; a running spinner isn't restarted otherwise.
            if (restart || !isRunning()) {
                start();
            }
        } else {
            stop();
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        // The float outer size is cut to an int, so for example 24.7 gives 24; width and height
        // are always equal.
        return (int) spinner.getOuterSize();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) spinner.getOuterSize();
    }

    @Override
    public void setAlpha(int alpha) {
        spinner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        spinner.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever alpha is set, since the spinner leaves part of its bounds
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        spinner.start();
    }

    @Override
    public void stop() {
        spinner.stop();
    }

    @Override
    public boolean isRunning() {
        return spinner.isRunning();
    }
}
