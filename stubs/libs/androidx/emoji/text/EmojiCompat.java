// Stand-in for androidx.emoji.text.EmojiCompat (androidx.emoji:emoji 1.1.0, not served by any
// registry), with the members the app calls. Like the real class: init() starts the config's
// MetadataRepoLoader; the load state moves from LOADING to SUCCEEDED or FAILED and the init
// callbacks are told on the main thread; process() needs a succeeded load and puts an EmojiSpan
// (drawn with the loaded font) on each emoji of the range. The real class finds emoji through the
// font's metadata table; this one takes the code points Unicode marks as symbols outside the
// Basic Multilingual Plane, plus U+2600..U+27BF, and their joined sequences.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EmojiCompat {
    public static final String EDITOR_INFO_METAVERSION_KEY = "android.support.text.emoji.emojiCompat_metadataVersion";
    public static final String EDITOR_INFO_REPLACE_ALL_KEY = "android.support.text.emoji.emojiCompat_replaceAll";

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_DEFAULT = 3;

    public static final int REPLACE_STRATEGY_DEFAULT = 0;
    public static final int REPLACE_STRATEGY_ALL = 1;
    public static final int REPLACE_STRATEGY_NON_EXISTENT = 2;

    private static final Object LOCK = new Object();
    private static volatile EmojiCompat instance;

    private final Config config;
    private final Set<InitCallback> initCallbacks = new LinkedHashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int loadState = LOAD_STATE_DEFAULT;
    private volatile MetadataRepo metadataRepo;

    private EmojiCompat(Config config) {
        this.config = config;
        initCallbacks.addAll(config.initCallbacks);
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                    instance.load();
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        EmojiCompat compat = instance;
        if (compat == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return compat;
    }

    private void load() {
        loadState = LOAD_STATE_LOADING;
        try {
            config.metadataLoader.load(new MetadataRepoLoaderCallback() {
                @Override
                public void onLoaded(MetadataRepo repo) {
                    if (repo == null) {
                        onFailed(new IllegalArgumentException("metadataRepo cannot be null"));
                        return;
                    }
                    metadataRepo = repo;
                    finishLoad(LOAD_STATE_SUCCEEDED, null);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    finishLoad(LOAD_STATE_FAILED, throwable);
                }
            });
        } catch (Throwable t) {
            finishLoad(LOAD_STATE_FAILED, t);
        }
    }

    private void finishLoad(int state, Throwable error) {
        final List<InitCallback> callbacks;
        synchronized (initCallbacks) {
            loadState = state;
            callbacks = new ArrayList<>(initCallbacks);
            initCallbacks.clear();
        }
        mainHandler.post(() -> {
            for (InitCallback callback : callbacks) {
                if (state == LOAD_STATE_SUCCEEDED) {
                    callback.onInitialized();
                } else {
                    callback.onFailed(error);
                }
            }
        });
    }

    public int getLoadState() {
        return loadState;
    }

    /** Called at once (on the main thread) when the load has already ended. */
    public void registerInitCallback(InitCallback callback) {
        // A null callback is not rejected here, unlike the library, which throws
        // NullPointerException when it is registered.
        synchronized (initCallbacks) {
            int state = loadState;
            if (state == LOAD_STATE_SUCCEEDED || state == LOAD_STATE_FAILED) {
                mainHandler.post(() -> {
                    if (state == LOAD_STATE_SUCCEEDED) {
                        callback.onInitialized();
                    } else {
                        callback.onFailed(null);
                    }
                });
            } else {
                initCallbacks.add(callback);
            }
        }
    }

    public void unregisterInitCallback(InitCallback callback) {
        synchronized (initCallbacks) {
            initCallbacks.remove(callback);
        }
    }

    public CharSequence process(CharSequence charSequence) {
        int length = charSequence == null ? 0 : charSequence.length();
        return process(charSequence, 0, length);
    }

    public CharSequence process(CharSequence charSequence, int start, int end) {
        return process(charSequence, start, end, Integer.MAX_VALUE);
    }

    public CharSequence process(CharSequence charSequence, int start, int end, int maxEmojiCount) {
        return process(charSequence, start, end, maxEmojiCount, REPLACE_STRATEGY_DEFAULT);
    }

    /**
     * replaceStrategy is ignored here, and so is config.replaceAll, so every emoji found gets a
     * span. In the library, REPLACE_STRATEGY_ALL or setReplaceAll replace every emoji, while the
     * default replaces only those the system fonts cannot draw.
     */
    public CharSequence process(CharSequence charSequence, int start, int end, int maxEmojiCount, int replaceStrategy) {
        if (loadState != LOAD_STATE_SUCCEEDED) {
            throw new IllegalStateException("Not initialized yet");
        }
        if (start < 0 || end < start || maxEmojiCount < 0) {
            throw new IllegalArgumentException("invalid range or maxEmojiCount");
        }
        if (charSequence == null) {
            return null;
        }
        if (end > charSequence.length()) {
            throw new IllegalArgumentException("end cannot be after the end of the text");
        }
        Spannable spannable = null;
        int count = 0;
        int i = start;
        while (i < end && count < maxEmojiCount) {
            int sequenceEnd = emojiSequenceEnd(charSequence, i, end);
            if (sequenceEnd > i) {
                if (spannable == null) {
                    spannable = charSequence instanceof Spannable
                            ? (Spannable) charSequence : new SpannableString(charSequence);
                }
                if (spannable.getSpans(i, sequenceEnd, EmojiSpan.class).length == 0) {
                    spannable.setSpan(new EmojiSpan(metadataRepo.getTypeface()), i, sequenceEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                count++;
                i = sequenceEnd;
            } else {
                i += Character.charCount(Character.codePointAt(charSequence, i));
            }
        }
        return spannable == null ? charSequence : spannable;
    }

    /** End of the emoji sequence starting at index, or index when none starts there. */
    private static int emojiSequenceEnd(CharSequence text, int index, int end) {
        int codePoint = Character.codePointAt(text, index);
        if (!isEmoji(codePoint)) {
            return index;
        }
        int i = index + Character.charCount(codePoint);
        while (i < end) {
            int next = Character.codePointAt(text, i);
            if (next == 0xFE0F || (next >= 0x1F3FB && next <= 0x1F3FF)) {
                i += Character.charCount(next);
            } else if (next == 0x200D && i + 1 < end && isEmoji(Character.codePointAt(text, i + 1))) {
                int joined = Character.codePointAt(text, i + 1);
                i += 1 + Character.charCount(joined);
            } else {
                break;
            }
        }
        return i;
    }

    private static boolean isEmoji(int codePoint) {
        if (codePoint >= 0x2600 && codePoint <= 0x27BF) {
            return true;
        }
        return Character.isSupplementaryCodePoint(codePoint)
                && Character.getType(codePoint) == Character.OTHER_SYMBOL;
    }

    public void updateEditorInfoAttrs(EditorInfo outAttrs) {
        if (loadState != LOAD_STATE_SUCCEEDED || outAttrs == null) {
            return;
        }
        // When extras is null, this stub creates a Bundle, unlike the library, which then returns
        // without writing anything.
        if (outAttrs.extras == null) {
            outAttrs.extras = new android.os.Bundle();
        }
        // The metadata version is fixed at 1 here; the library writes the version of the loaded
        // metadata.
        outAttrs.extras.putInt(EDITOR_INFO_METAVERSION_KEY, 1);
        outAttrs.extras.putBoolean(EDITOR_INFO_REPLACE_ALL_KEY, config.replaceAll);
    }

    /** Deletes a whole emoji span when the cursor deletes into it; false when nothing was done. */
    public static boolean handleOnKeyDown(Editable editable, int keyCode, KeyEvent event) {
        boolean forward;
        // The event is ignored, so keys pressed with modifiers are handled too, unlike the
        // library, which returns false when the event has modifiers.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            forward = false;
        } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            forward = true;
        } else {
            return false;
        }
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start == -1 || start != end) {
            return false;
        }
        for (EmojiSpan span : editable.getSpans(start, end, EmojiSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if ((forward && spanStart == start) || (!forward && spanEnd == start)
                    || (start > spanStart && start < spanEnd)) {
                editable.delete(spanStart, spanEnd);
                return true;
            }
        }
        return false;
    }

    /** Widens a deletion around the cursor to whole emoji spans; false when nothing was done. */
    public static boolean handleDeleteSurroundingText(InputConnection inputConnection, Editable editable,
                                                      int beforeLength, int afterLength, boolean inCodePoints) {
        if (editable == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        int start;
        int end;
        if (inCodePoints) {
            start = Math.max(0, offsetByCodePoints(editable, selectionStart, -beforeLength));
            end = Math.min(editable.length(), offsetByCodePoints(editable, selectionEnd, afterLength));
        } else {
            start = Math.max(selectionStart - beforeLength, 0);
            end = Math.min(selectionEnd + afterLength, editable.length());
        }
        EmojiSpan[] spans = editable.getSpans(start, end, EmojiSpan.class);
        if (spans.length == 0) {
            return false;
        }
        for (EmojiSpan span : spans) {
            start = Math.min(editable.getSpanStart(span), start);
            end = Math.max(editable.getSpanEnd(span), end);
        }
        inputConnection.beginBatchEdit();
        editable.delete(start, end);
        inputConnection.endBatchEdit();
        return true;
    }

    private static int offsetByCodePoints(CharSequence text, int index, int offset) {
        try {
            return Character.offsetByCodePoints(text, index, offset);
        } catch (IndexOutOfBoundsException e) {
            return offset < 0 ? 0 : text.length();
        }
    }

    public abstract static class Config {
        final MetadataRepoLoader metadataLoader;
        final Set<InitCallback> initCallbacks = new LinkedHashSet<>();
        boolean replaceAll;
        /**
         * useEmojiAsDefaultStyle and emojiSpanIndicatorEnabled are stored but read nowhere in this
         * stub. In the library, the first makes emoji that default to text style count as emoji,
         * and the second draws a colored background behind each emoji span.
         */
        boolean useEmojiAsDefaultStyle;
        boolean emojiSpanIndicatorEnabled;

        protected Config(MetadataRepoLoader metadataLoader) {
            if (metadataLoader == null) {
                throw new NullPointerException("metadataLoader cannot be null.");
            }
            this.metadataLoader = metadataLoader;
        }

        public Config registerInitCallback(InitCallback initCallback) {
            initCallbacks.add(initCallback);
            return this;
        }

        public Config unregisterInitCallback(InitCallback initCallback) {
            initCallbacks.remove(initCallback);
            return this;
        }

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }

        public Config setUseEmojiAsDefaultStyle(boolean useEmojiAsDefaultStyle) {
            this.useEmojiAsDefaultStyle = useEmojiAsDefaultStyle;
            return this;
        }

        public Config setEmojiSpanIndicatorEnabled(boolean emojiSpanIndicatorEnabled) {
            this.emojiSpanIndicatorEnabled = emojiSpanIndicatorEnabled;
            return this;
        }

        protected final MetadataRepoLoader getMetadataRepoLoader() {
            return metadataLoader;
        }
    }

    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback loaderCallback);
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onLoaded(MetadataRepo metadataRepo);

        public abstract void onFailed(Throwable throwable);
    }
}
