/*
 * InputFilter that runs inserted text through EmojiCompat once it has loaded, so emoji spans are
 * added as text enters the view. While EmojiCompat is in state 0 or 3 the text passes through
 * unchanged and a lazily created TextViewRefresher is registered; when loading completes it
 * reprocesses the view's whole text, sets it back and restores the selection. setSelectionSafely
 * is shared with EmojiTextWatcher for the same restore step.
 */
package com.weltatix.jike.core.click.view.emoji;

import androidx.emoji.text.EmojiCompat;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 输入时处理emoji
 */
final class EmojiInputFilter implements InputFilter {
    private TextView textView;
    private EmojiCompat.InitCallback processor;

    /**
     * Applies only non-negative indices: both valid sets a range, one valid puts the cursor there,
     * e.g. start -1 and end 5 gives a cursor at 5; both negative leaves the selection untouched.
     */
    static void setSelectionSafely(Spannable text, int selectionStart, int selectionEnd) {
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Selection.setSelection(text, selectionStart, selectionEnd);
        } else if (selectionStart >= 0) {
            Selection.setSelection(text, selectionStart);
        } else if (selectionEnd >= 0) {
            Selection.setSelection(text, selectionEnd);
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {
        // In layout preview mode no emoji processing is done.
        if (textView != null && textView.isInEditMode()) {
            return source;
        }

        final int loadState = EmojiCompat.get().getLoadState();
        switch (loadState) {
            case 1:
                // Stays true unless dest is empty at offset 0 and source is the view's own text
                // object, meaning the entire text is being set; that case returns source
                // unprocessed.
                boolean justStarted = true;
                // the dest is empty and the source is the text of the text view
                if (dend == 0 && dstart == 0 && dest.length() == 0 && textView != null
                        && source == textView.getText()) {
                    justStarted = false;
                }

                if (!justStarted) {
                    return source;
                }

                if (source != null) {
                    // Only the [start, end) slice is the inserted text, so it is cut out first;
                    // e.g. source "abcd" with start 1 and end 3 becomes "bc" and is processed from
                    // 0 to 2. The returned sequence replaces the inserted range.
                    if (start != 0 || end != source.length()) {
                        source = source.subSequence(start, end);
                    }
                    return EmojiCompat.get().process(source, 0, source.length());
                }

                // the source was null, just return the source
                return source;
            case 0:
            case 3:
                // The text is not changed now; the refresher reprocesses it once EmojiCompat
                // finishes loading.
                EmojiCompat.get().registerInitCallback(getProcessor());
                // the source has not modified, just return the source
                return source;
            // Any other load state leaves the input as typed.
            default:
                return source;
        }
    }

    /**
     * Creates the refresher once and reuses that instance for every later registration.
     */
    private EmojiCompat.InitCallback getProcessor() {
        if (processor == null) {
            processor = new TextViewRefresher(textView);
        }
        return processor;
    }


    /**
     * Process text and ask for a refresh to be sent to the passed in TextView
     */
    private static class TextViewRefresher extends EmojiCompat.InitCallback {
        /**
         * Weak, so a pending init callback does not keep the view alive.
         */
        private final Reference<TextView> viewRef;

        TextViewRefresher(TextView textView) {
            viewRef = new WeakReference<>(textView);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            final TextView textView = viewRef.get();
            // A collected or detached view is skipped, as there is nothing on screen to refresh.
            if (textView == null || !textView.isAttachedToWindow()) {
                return;
            }

            // process the text of the text view again and set it back
            final CharSequence charSequence = EmojiCompat.get()
                    .process(textView.getText());
            // Selection is read from the processed sequence before setText, then set again on that
            // same sequence if it is Spannable.
            final int selectionStart = Selection.getSelectionStart(charSequence);
            final int selectionEnd = Selection.getSelectionEnd(charSequence);
            textView.setText(charSequence);
            if (charSequence instanceof Spannable) {
                setSelectionSafely((Spannable) charSequence, selectionStart, selectionEnd);
            }
        }
    }
}
