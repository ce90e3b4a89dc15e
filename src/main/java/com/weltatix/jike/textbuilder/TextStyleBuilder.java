/*
 * Mutable chainable holder for a TextView's text styling: text, bold, italic and strikethrough
 * flags, a colour resource and a replacement callback. Each setter returns this for chaining. No
 * method here changes the view.
 */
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
    public int colorRes;
    public BiCallback<String, String> replacements;

    /**
     * colorRes is kept as a colour resource id, not a colour value.
     */
    public TextStyleBuilder(TextView view, int colorRes) {
        this.view = view;
        this.colorRes = colorRes;
    }

    public TextStyleBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The style flags can only be switched on here. No method clears them.
     */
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
     * Resolves the stored colour resource.
     */
    public int color() {
        // The colour is resolved at call time through the view's own context, not when the builder
        // is created.
        return ResourcesKt.color(view.getContext(), colorRes);
    }
}
