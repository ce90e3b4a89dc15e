/*
 * Links HashTagSuggestionPresenter to its input field, its suggestion container and its suggestion
 * list. The three views are looked up under one source view, so they must all sit in the same view
 * tree. unbind nulls them again.
 */
package com.weltatix.jike.business.hashtag.suggestion;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.HighlightEditText;

import io.belvinor.jellow.R;

public final class HashTagSuggestionPresenter_ViewBinding implements Unbinder {
    private HashTagSuggestionPresenter target;

    public HashTagSuggestionPresenter_ViewBinding(HashTagSuggestionPresenter target, View source) {
        this.target = target;
        // et_input must be a HighlightEditText, not just any EditText, or the typed lookup throws.
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", HighlightEditText.class);
        // The suggestion container is checked only for presence, with no class check.
        target.layHashTagSuggestion = Utils.findRequiredView(source, R.id.lay_hash_tag_suggestion, "field 'layHashTagSuggestion'");
        target.rvHashTagSuggestion = Utils.findRequiredViewAsType(source, R.id.rv_hash_tag_suggestion, "field 'rvHashTagSuggestion'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        HashTagSuggestionPresenter target = this.target;
        // target is nulled before the fields are cleared, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etInput = null;
        target.layHashTagSuggestion = null;
        target.rvHashTagSuggestion = null;
    }
}
