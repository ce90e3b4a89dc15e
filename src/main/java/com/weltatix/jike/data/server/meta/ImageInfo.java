/*
 * A plain holder for an image's format, width and height.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

@Keep
public class ImageInfo {
  public String format;
  public int width;
  public int height;
}
