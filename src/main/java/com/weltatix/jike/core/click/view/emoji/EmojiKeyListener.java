/*
 * Decorator around a KeyListener that lets EmojiCompat handle each key-down first, so it can act
 * on an emoji as a unit, and forwards every other call unchanged to the wrapped listener. The
 * wrapped listener is called without a null check, so it must be non-null.
 */
package com.weltatix.jike.core.click.view.emoji;

import androidx.emoji.text.EmojiCompat;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

final class EmojiKeyListener implements KeyListener {
    private final KeyListener keyListener;

    EmojiKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public int getInputType() {
        return keyListener.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable editable, int i, KeyEvent keyEvent) {
        // A true result means EmojiCompat consumed the key, so the wrapped listener never sees it.
        if (EmojiCompat.handleOnKeyDown(editable, i, keyEvent)) {
            return true;
        } else {
            return keyListener.onKeyDown(view, editable, i, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(View view, Editable editable, int i, KeyEvent keyEvent) {
        return keyListener.onKeyUp(view, editable, i, keyEvent);
    }

    @Override
    public boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return keyListener.onKeyOther(view, editable, keyEvent);
    }

    @Override
    public void clearMetaKeyState(View view, Editable editable, int i) {
        keyListener.clearMetaKeyState(view, editable, i);
    }
}
