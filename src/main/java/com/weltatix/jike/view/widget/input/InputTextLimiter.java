/*
 * Attaches a character limit to an EditText. After each unlocked text change, it enforces a fixed
 * 4000-character cap and replaces newlines when Enter-to-submit is on. When limit is above 0, it
 * shows the remaining count once that falls to the threshold. Setters return this for chaining,
 * and Enter-to-submit must be set before bind, which decides then whether to install the key
 * listener. isWithinLimit lets callers check the limit on send.
 */
package com.weltatix.jike.view.widget.input;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.widget.animation.TextLimitUtils;

import io.belvinor.jellow.R;

public class InputTextLimiter {

    /**
     * The counter appears when the remaining count is at or below this value, 20 by default.
     */
    private int showThreshold = 20;
    // 0 means don't limit
    private int limit;

    private boolean enterToSubmit;

    private String overLimitFormat;
    private String withinLimitFormat;
    /**
     * Added to limit before counting, so it allows that many extra characters.
     */
    private int extraCount;

    public InputTextLimiter setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public InputTextLimiter setEnterToSubmit(boolean enterToSubmit) {
        this.enterToSubmit = enterToSubmit;
        return this;
    }

    public InputTextLimiter setShowThreshold(int showThreshold) {
        this.showThreshold = showThreshold;
        return this;
    }

    public InputTextLimiter setFormats(String overLimitFormat, String withinLimitFormat) {
        this.overLimitFormat = overLimitFormat;
        this.withinLimitFormat = withinLimitFormat;
        return this;
    }

    public InputTextLimiter setExtraCount(int extraCount) {
        this.extraCount = extraCount;
        return this;
    }

    /**
     * Each call adds another subscription to the edit text's changes; sendView is used only for
     * Enter-key submits.
     */
    public void bind(EditText editText, View sendView, TextView textView) {
        RxTextView.afterTextChangeEvents(editText)
                .filter(e -> isNotLocked(editText, e))
                .doOnNext(e -> updateCounter(editText, textView, e))
                .subscribe();

        if (enterToSubmit) {
            editText.setOnKeyListener((view, keyCode, keyEvent) -> onKeyEnter(sendView, view, keyCode, keyEvent));
        }
    }

    /**
     * Any non-null tag under edit_text_lock suppresses counter updates for that event.
     */
    private static boolean isNotLocked(EditText editText, TextViewAfterTextChangeEvent e) {
        return editText.getTag(R.id.edit_text_lock) == null;
    }

    private void updateCounter(EditText editText, TextView textView, TextViewAfterTextChangeEvent e) {
        // The 4000 cap runs before the editable null check and regardless of limit.
        checkOverLimit(editText);

        Editable editable = e.editable();
        if (editable == null) {
            return;
        }

        if (enterToSubmit) {
            // Newlines are replaced only with Enter-to-submit, keeping the text on one line.
            trimNewlines(editable);
        }

        // Example: with limit 200 and extraCount 0, 190 characters leave 10, shown in gray because
        // 10 is at most 20; 205 characters leave -5, shown in red as -5, or as 5 through
        // overLimitFormat.
        if (limit > 0) {
            int remainingCount = remainingCount(editText);
            boolean overLimit = remainingCount < 0;
            boolean showCounter = remainingCount <= showThreshold;
            textView.setVisibility(showCounter ? View.VISIBLE : View.GONE);
            if (showCounter) {
                String format = overLimit ? overLimitFormat : withinLimitFormat;
                if (TextUtils.isEmpty(format)) {
                    // Without a format the signed count is shown as is.
                    textView.setText(String.format("%d", remainingCount));
                } else {
                    textView.setText(String.format(format, Math.abs(remainingCount)));
                }
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), overLimit ? R.color.jike_red : R.color.jike_text_medium_gray));
            }
        }
    }

    private static boolean onKeyEnter(View sendView, View view, int keyCode, KeyEvent event) {
        // Every Enter key event is consumed, and only key-down clicks send.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                sendView.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Independent of limit, any text over 4000 characters shows a toast and is truncated to 4000.
     */
    private void checkOverLimit(EditText editText) {
        String s = editText.getText().toString();
        int overLimit = s.length() - 4000;
        if (overLimit > 0) {
            Toaster.showRes(R.string.text_count_over_limit);
            TextLimitUtils.truncateText(editText, 4000, false);
        }
    }

    /**
     * A limit of 0 always passes; otherwise text of exactly limit plus extraCount characters still
     * passes.
     */
    public boolean isWithinLimit(EditText editText) {
        return limit == 0 || remainingCount(editText) >= 0;
    }

    /**
     * Each pass trims the whole text and turns every remaining newline into a space, e.g. a,
     * newline, b, newline becomes "a b"; the loop repeats while any newline remains.
     */
    private void trimNewlines(Editable editable) {
        while (editable.toString().contains("\n")) {
            editable.replace(0, editable.length(), editable.toString().trim().replaceAll("\n", " "));
        }
    }

    /**
     * Characters left before the limit: limit plus extraCount minus the text length, negative when
     * over.
     */
    private int remainingCount(EditText editText) {
        String s = editText.getText().toString();
        return (int) Math.floor(limit + extraCount - s.length());
    }
}
