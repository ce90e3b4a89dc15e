/*
 * Holder for the configured entries of the personal page.
 */
package com.weltatix.jike.data.server.meta.configs;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PageMeEntries {
    public List<MeEntry> entries = new ArrayList<>();
}
