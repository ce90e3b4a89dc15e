package com.weltatix.jike.core.click.view.emoji;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Class that contains the Emoji logic for an EditText
 */
public final class EmojiEditTextHelper {

    private int maxEmojiCount = Integer.MAX_VALUE;
    private int count = 0;

    /**
     * No-op base: passes listeners and connections through unchanged and ignores the emoji limit.
     */
    static class DisabledHelper {

        KeyListener wrapKeyListener(KeyListener listener) {
            return listener;
        }

        InputConnection wrapInputConnection(InputConnection inputConnection,
                                            EditorInfo editorInfo) {
            return inputConnection;
        }

        void setMaxEmojiCount(int maxEmojiCount) {
        }
    }

    /**
     * DisabledHelper that wraps the required methods for EditText.
     */
    private static class EnabledHelper extends DisabledHelper {

        private final EditText editText;
        private final EmojiTextWatcher watcher;

        /**
         * Side effects at construction: registers the watcher on the EditText and replaces its
         * editable factory.
         */
        EnabledHelper(EditText editText) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(editText);
            this.editText.addTextChangedListener(watcher);
            this.editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        void setMaxEmojiCount(int maxEmojiCount) {
            watcher.setMaxEmojiCount(maxEmojiCount);
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // Already-wrapped listeners are returned as they are, so repeated wrapping does not
            // stack wrappers.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else {
                return new EmojiKeyListener(keyListener);
            }
        }

        @Override
        InputConnection wrapInputConnection(InputConnection inputConnection,
                                            EditorInfo editorInfo) {
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(editText, inputConnection, editorInfo);
            }
        }
    }

    /**
     * Helper for Emoji logic on an EditText
     *
     * @param editText the EditText instance
     */
    public EmojiEditTextHelper(EditText editText) {
        // The delegate is fixed here; changing EmojiConfig.enabled later does not affect this
        // helper.
        if (EmojiConfig.enabled) {
            this.delegate = new EnabledHelper(editText);
        } else {
            this.delegate = new DisabledHelper();
        }
    }

    private final DisabledHelper delegate;

    /**
     * @return the maximum number of emojis allowed, defaults to {@link Integer#MAX_VALUE}
     */
    public int getMaxEmojiCount() {
        return this.maxEmojiCount;
    }

    /**
     * Sets the maximum number of emoji to allow.
     */
    public void setMaxEmojiCount(int maxEmojiCount) {
        // Also kept locally, so the getter reports the value even when the disabled delegate
        // ignores it.
        this.maxEmojiCount = maxEmojiCount;
        this.delegate.setMaxEmojiCount(maxEmojiCount);
    }

    /**
     * Call this method to wrap a KeyListener with the EmojiKeyLister if EmojiConfig is enabled.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return delegate.wrapKeyListener(keyListener);
    }

    /**
     * Call this method to wrap a InputConnection
     */
    public InputConnection wrapInputConnection(InputConnection inputConnection,
                                               EditorInfo editorInfo) {
        // A null connection is returned before reaching the delegate, so no wrapper is ever built
        // around null.
        if (inputConnection == null) return null;

        return delegate.wrapInputConnection(inputConnection, editorInfo);

    }
}
