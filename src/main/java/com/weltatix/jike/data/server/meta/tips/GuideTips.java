/*
 * Plain data holder for a guide tip: its text and an integer duration.
 */
package com.weltatix.jike.data.server.meta.tips;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class GuideTips {
    public String text;
    public int duration;
}
