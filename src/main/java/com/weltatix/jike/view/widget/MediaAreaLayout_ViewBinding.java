/*
 * Butter Knife binding that assigns the text container, title, artist and play-layout views of a
 * `MediaAreaLayout` from its source view, and clears them on unbind.
 */
package com.weltatix.jike.view.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class MediaAreaLayout_ViewBinding implements Unbinder {
    private MediaAreaLayout target;

    public MediaAreaLayout_ViewBinding(MediaAreaLayout target, View source) {
        this.target = target;

        // The required lookups throw when a view id is missing or has the wrong type, instead of
        // leaving the field null.
        target.layText = Utils.findRequiredView(source, R.id.lay_text, "field 'layText'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_media_title, "field 'tvTitle'", TextView.class);
        target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tv_media_artist, "field 'tvArtist'", TextView.class);
        target.layMediaPlay = Utils.findRequiredViewAsType(source, R.id.lay_music_play, "field 'layMediaPlay'", MediaPlayLayout.class);
    }

    @Override
    public void unbind() {
        MediaAreaLayout target = this.target;
        // Unbinding works once; a second call throws because `target` is already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layText = null;
        target.tvTitle = null;
        target.tvArtist = null;
        target.layMediaPlay = null;
    }
}
