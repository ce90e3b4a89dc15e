/*
 * Keeps an EditText within a character limit and shows how many characters remain.
 * bindLimitWatcher subscribes to after-text-change events and skips any event raised while the
 * edit_text_lock tag is set. For each remaining event it passes the text to the caller's listener,
 * truncates over-long text and writes limit minus the current length into limitView. truncateText
 * sets that tag around its own setText, so the change event this raises is filtered out instead of
 * re-entering the handler.
 */
package com.weltatix.jike.widget.animation;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.weltatix.jike.core.function.ActionCallback;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.log.Logger;
import io.belvinor.jellow.R;



import java.io.UnsupportedEncodingException;

public class TextLimitUtils {
    public static void bindLimitWatcher(EditText editText, int limit, TextView limitView, ActionCallback<Editable> changeListener) {
        RxTextView.afterTextChangeEvents(editText)
                .filter(action -> isNotLocked(editText, action))
                .doOnNext(action -> onLimitTextChanged(changeListener, editText, limit, limitView, action))
                .subscribe();
    }

    private static boolean isNotLocked(EditText editText, TextViewAfterTextChangeEvent action) {
        // Any non-null tag counts as locked; truncateText resets it to null after rewriting the
        // text.
        return editText.getTag(R.id.edit_text_lock) == null;
    }

    private static void onLimitTextChanged(ActionCallback<Editable> changeListener, EditText editText, int limit, TextView limitView, TextViewAfterTextChangeEvent action) {
        Editable editable = action.editable();
        // The listener sees the text before truncation, so it may receive a value longer than the
        // limit.
        if (editable != null && changeListener != null) {
            changeListener.call(editable);
        }
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            TextLimitUtils.truncateText(editText, limit, false);
        }
        // This runs after truncation, so with a limit of 140 and 30 characters the view shows 110.
        limitView.setText(String.valueOf(limit - (editText.getText().toString().length())));
    }

    public static void truncateText(EditText editText, int availableLength, boolean isGBK) {
        DrawableBitmapTransformer<String, Boolean> isOutOfLimit = s -> exceedsLimit(isGBK, availableLength, s);
        String str = editText.getText().toString();
        if (isOutOfLimit.call(str)) {
            // Prevent infinite loop from triggering by setting TAG here
            editText.setTag(R.id.edit_text_lock, new Object());
            // Drops one trailing char per pass until the check passes; the cursor is then moved to
            // the end of the shortened text.
            while (isOutOfLimit.call(str)) {
                str = str.substring(0, str.length() - 1);
            }
            editText.setText(str);
            editText.setSelection(str.length());
            editText.setTag(R.id.edit_text_lock, null);
        }
    }

    private static Boolean exceedsLimit(boolean isGBK, int availableLength, String s) {
        // GBK mode counts encoded bytes against twice the limit. With a limit of 5, four
        // characters that encode to two bytes each give 8, which is within 10. Plain mode counts
        // UTF-16 chars against the limit itself.
        return isGBK ? gbkLength(s) > availableLength * 2 : s.length() > availableLength;
    }

    public static int gbkLength(String text_message) {
        int length = 0;
        try {
            byte[] bytes = text_message.getBytes("gbk");
            length = bytes.length;
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the length stays 0, so exceedsLimit in GBK mode reports no
            // overflow.
            Logger.instance().report(e);
        }
        return length;
    }
}
