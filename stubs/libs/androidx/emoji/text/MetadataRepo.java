// Stand-in for androidx.emoji.text.MetadataRepo (androidx.emoji:emoji 1.1.0, not served by any
// registry). The real class reads the emoji metadata table of the font; this stand-in keeps the
// typeface that EmojiCompat draws emoji with.
package androidx.emoji.text;

import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads no metadata from the stream, unlike the library's create, which parses it.
 */
public final class MetadataRepo {
    private final Typeface typeface;

    private MetadataRepo(Typeface typeface) {
        this.typeface = typeface;
    }

    public static MetadataRepo create(Typeface typeface, InputStream inputStream) throws IOException {
        if (typeface == null) {
            throw new IOException("no emoji typeface");
        }
        if (inputStream != null) {
            inputStream.close();
        }
        return new MetadataRepo(typeface);
    }

    Typeface getTypeface() {
        return typeface;
    }
}
