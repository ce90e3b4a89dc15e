/*
 * Reads the maxEmojiCount value for a view from its XML attributes and style, then exposes it
 * through a getter.
 */
package com.weltatix.jike.core.click.view.emoji;

import io.belvinor.jellow.R;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Emoji attributes
 */
public class EmojiAttributes {
    private int maxEmojiCount;

    @SuppressLint("PrivateResource")
    public EmojiAttributes(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // With null attrs nothing is read, so the count keeps the int default of 0 rather than
        // Integer.MAX_VALUE.
        if (attrs != null) {
            TypedArray t = view.getContext().obtainStyledAttributes(attrs,
                    R.styleable.EmojiEditText, defStyleAttr, defStyleRes);

            // Integer.MAX_VALUE is used only when attrs is given but sets no maxEmojiCount.
            this.maxEmojiCount = t.getInteger(
                    R.styleable.EmojiEditText_maxEmojiCount, Integer.MAX_VALUE);
            // The TypedArray is recycled right after the single read, since it is not kept.
            t.recycle();
        }
    }

    public int getMaxEmojiCount() {
        return maxEmojiCount;
    }
}
