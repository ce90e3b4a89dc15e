/*
 * TextWatcher that adds emoji spans to each newly inserted range of an EditText as it changes,
 * capped by maxEmojiCount. If EmojiCompat is in state 0 or 3 it instead registers one lazily
 * created EditTextRefresher, which processes the whole Editable once loading finishes and restores
 * the selection. Only onTextChanged does work; the before and after hooks are empty.
 */
package com.weltatix.jike.core.click.view.emoji;

import androidx.emoji.text.EmojiCompat;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 监听输入改变， 应用emoji
 */
final class EmojiTextWatcher implements TextWatcher {

    /**
     * Passed to every process call; a change through setMaxEmojiCount affects only later edits.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private final EditText editText;
    /**
     * Stays 0 and is passed unchanged as the process flags.
     */
    private int flags = 0;
    private EmojiCompat.InitCallback processor;

    EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    void setMaxEmojiCount(int maxEmojiCount) {
        this.maxEmojiCount = maxEmojiCount;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText.isInEditMode()) {
            return;
        }

        // text was removed, no need to process it
        if (before > count) {
            // Net deletions are skipped: replacing 5 chars with 2 gives before 5 > count 2, so
            // even the 2 new chars are not processed here.
            return;
        }

        // Spans can only be set on Spannable text, so other sequences are left alone.
        if (!(s instanceof Spannable)) {
            return;
        }

        final Spannable spannable = (Spannable) s;

        switch (EmojiCompat.get().getLoadState()) {
            case 1:
                // Processes only the inserted range; e.g. typing 3 chars at offset 10 covers 10 to
                // 13. The return value is unused because the spans are added to the spannable
                // itself.
                EmojiCompat.get().process(spannable, start, start + count, maxEmojiCount, flags);
                break;
            case 0:
            case 3:
                // Text typed before loading finishes stays as is until the refresher runs.
                EmojiCompat.get().registerInitCallback(getProcessor());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Built once so repeated edits during loading reuse one callback.
     */
    private EmojiCompat.InitCallback getProcessor() {
        if (processor == null) {
            processor = new EditTextRefresher(editText);
        }
        return processor;
    }

    /**
     * Process text and ask for a refresh to be sent to the passed in EditText
     */
    private static class EditTextRefresher
            extends EmojiCompat.InitCallback {
        /**
         * Weak so the pending callback does not keep the EditText alive.
         */
        private final Reference<EditText> textRef;

        EditTextRefresher(EditText editText) {
            textRef = new WeakReference<>(editText);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onInitialized() {
            super.onInitialized();
            final EditText editText = textRef.get();
            // A collected or detached EditText is skipped.
            if (editText == null || !editText.isAttachedToWindow()) {
                return;
            }
            final Editable editable = editText.getEditableText();
            // Selection is captured before processing and restored after it, with negative indices
            // ignored by setSelectionSafely.
            final int selectionStart = Selection.getSelectionStart(editable);
            final int selectionEnd = Selection.getSelectionEnd(editable);
            // Processes the whole Editable; the return value is dropped because the spans are
            // added to the Editable itself.
            EmojiCompat.get().process(editable);
            EmojiInputFilter.setSelectionSafely(editable, selectionStart, selectionEnd);
        }
    }
}
