package com.weltatix.jike.core.click.view.emoji;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * Builds the Editable that EmojiEditableFactory hands out.
 */
final class EditableHelper {

    private EditableHelper() {
    }

    /**
     * A plain SpannableStringBuilder copy of source; spans of watcherClass (DynamicLayout's change
     * watcher) are kept like any other span.
     */
    static Editable create(Class<?> watcherClass, CharSequence source) {
        return new SpannableStringBuilder(source);
    }
}
