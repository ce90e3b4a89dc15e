/*
 * Exposes collapsible styled text together with an integer state that callers read and set.
 */
package com.weltatix.jike.data.client.ability;

import android.text.SpannableStringBuilder;

public interface ContentAbility {
    SpannableStringBuilder collapsibleContent();

    int state();

    void setState(int state);
}
