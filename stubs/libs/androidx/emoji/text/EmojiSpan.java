// Stand-in for androidx.emoji.text.EmojiSpan (androidx.emoji:emoji 1.1.0, not served by any
// registry): draws the emoji it covers with the emoji font's typeface.
package androidx.emoji.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets only the typeface; the library's EmojiSpan is a ReplacementSpan.
 */
public class EmojiSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    EmojiSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
