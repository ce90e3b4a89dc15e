/*
 * Reads and writes the system clipboard through the application context from ServiceHub. copyText
 * replaces the primary clip with plain text, and matchClipboard scans the primary clip for the
 * first regex match.
 */
package com.weltatix.jike.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.weltatix.jike.core.ServiceHub;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardUtil {

    public static void copyText(String text) {
        ClipboardManager manager = (ClipboardManager) ServiceHub.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assert manager != null;
        // "jike" is only the clip's label; the text itself is the content.
        manager.setPrimaryClip(ClipData.newPlainText("jike", text));
    }

    /**
     * 从剪切板中匹配字符串
     *
     * @param pattern 字符串的正则
     * @return 匹配到的字符串
     */
    @Nullable
    public static String matchClipboard(Pattern pattern) {
        ClipboardManager clipboardManager = (ClipboardManager) ServiceHub.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assert clipboardManager != null;
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            // Checks at most the first three clip items, in order, and skips items that have no
            // text.
            for (int i = 0; i < 3 && i < clipData.getItemCount(); i++) {
                CharSequence text = clipData.getItemAt(i).getText();
                if (null != text) {
                    Matcher matcher = pattern.matcher(text);
                    if (matcher.find()) {
                        // Returns only the matched substring, not the whole item text. For
                        // example, the pattern \d+ against "code 42 now" gives "42".
                        return matcher.group();
                    }
                }
            }
        }

        return null;
    }
}
