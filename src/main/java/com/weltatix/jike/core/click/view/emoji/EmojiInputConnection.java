/*
 * Wraps an editor's InputConnection so that deletions requested by the input method go to
 * EmojiCompat first, letting it remove an emoji as a whole, and otherwise fall back to the wrapped
 * connection. The live Editable is fetched from the TextView on each deletion rather than stored.
 */
package com.weltatix.jike.core.click.view.emoji;

import androidx.emoji.text.EmojiCompat;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

final class EmojiInputConnection extends InputConnectionWrapper {

    private final TextView textView;

    @SuppressLint("RestrictedApi")
    EmojiInputConnection(TextView textView, InputConnection ic, EditorInfo editorInfo) {
        // Passing false makes the wrapped target fixed, so setTarget cannot swap it later.
        super(ic, false);

        this.textView = textView;
        // tell emoji processor about the editor info
        EmojiCompat.get().updateEditorInfoAttrs(editorInfo);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // A true result from EmojiCompat means it handled the deletion itself and the wrapped
        // connection is not called; the last argument says the lengths count chars here and code
        // points in the method below.
        return EmojiCompat.handleDeleteSurroundingText(this, getEditableText(), beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return EmojiCompat.handleDeleteSurroundingText(this, getEditableText(), beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    private Editable getEditableText() {
        return textView.getEditableText();
    }
}
