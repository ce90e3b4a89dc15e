/*
 * Holds a url and a long duration value.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

@Keep
public class KeywordEggPayload {
  public String url;
  public long duration;
}
