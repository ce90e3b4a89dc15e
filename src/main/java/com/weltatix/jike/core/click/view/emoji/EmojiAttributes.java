package com.weltatix.jike.core.click.view.emoji;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Emoji attributes
 */
public class EmojiAttributes {
    private int maxEmojiCount;

    /**
     * Without attrs, maxEmojiCount stays 0. With attrs but no maxEmojiCount attribute, it is
     * Integer.MAX_VALUE.
     */
    @SuppressLint("PrivateResource")
    public EmojiAttributes(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray t = view.getContext().obtainStyledAttributes(attrs,
                    androidx.emoji.a_2.a_3.EmojiEditText, defStyleAttr, defStyleRes);

            this.maxEmojiCount = t.getInteger(
                    androidx.emoji.a_2.a_3.EmojiEditText_maxEmojiCount, Integer.MAX_VALUE);
            // Hands the TypedArray back for reuse; it must not be read after this.
            t.recycle();
        }
    }

    public int getMaxEmojiCount() {
        return maxEmojiCount;
    }
}
