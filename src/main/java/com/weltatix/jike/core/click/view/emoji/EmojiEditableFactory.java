/*
 * Singleton Editable.Factory that builds Editables through EditableHelper when the platform class
 * DynamicLayout$ChangeWatcher can be loaded by reflection, and through the default factory
 * otherwise. getInstance creates the one instance lazily, and that first construction is what
 * performs the class lookup.
 */
package com.weltatix.jike.core.click.view.emoji;

import android.annotation.SuppressLint;
import android.text.Editable;

/**
 * Factory class responsible for generating an instance of an Editable with support for
 * Changewatcher class
 */
final class EmojiEditableFactory extends Editable.Factory {
    private static volatile Editable.Factory instance;
    private static final Object lock = new Object();
    /**
     * Static and set only by the constructor, so it holds the looked-up class for the whole
     * process; null means the lookup failed.
     */
    private static Class<?> changeWatcherClass;


    @SuppressLint("PrivateApi")
    private EmojiEditableFactory() {
        // Any failure, errors included, is swallowed so the factory still works through the
        // fallback path.
        try {
            changeWatcherClass = getClass().getClassLoader()
                    .loadClass("android.text.DynamicLayout$ChangeWatcher");
        } catch (Throwable ignore) {

        }
    }

    /**
     * Returns the singleton instance of this class
     */
    public static Editable.Factory getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it stops two threads from both constructing.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EmojiEditableFactory();
                }
            }
        }
        return instance;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public Editable newEditable(CharSequence source) {
        if (changeWatcherClass != null) {
            return EditableHelper.create(changeWatcherClass, source);
        } else {
            return super.newEditable(source);
        }
    }
}
