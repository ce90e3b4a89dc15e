package com.weltatix.jike.textbuilder;

import android.widget.TextView;

import com.weltatix.jike.core.function.BiCallback;

import io.belvinor.android.sdk.attr.ResourcesKt;

public class TextStyleBuilder {
    public final TextView view;
    public String text;
    public boolean bold;
    public boolean italic;
    public boolean strikethrough;
    public int textSize;
    public BiCallback<String, String> replacements;

    /**
     * textSizeAttr is kept as an attribute id, not a pixel size.
     */
    public TextStyleBuilder(TextView view, int textSizeAttr) {
        this.view = view;
        this.textSize = textSizeAttr;
    }

    public TextStyleBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TextStyleBuilder setBold() {
        this.bold = true;
        return this;
    }

    public TextStyleBuilder setItalic() {
        this.italic = true;
        return this;
    }

    public TextStyleBuilder setStrikethrough() {
        this.strikethrough = true;
        return this;
    }


    public TextStyleBuilder setReplacements(BiCallback<String, String> replacements) {
        this.replacements = replacements;
        return this;
    }

    /**
     * Resolves the stored attribute through getColor, not a dimension lookup.
     */
    public int sizeInPx() {
        return ResourcesKt.color(view.getContext(), textSize);
    }
}
