/*
 * A typed link with a title, an abstract, a url and a picture given as a string.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

@Keep
public class Link extends TypeNeo {
  public String title;
  /**
   * Java reserves abstract as a keyword, so the JSON key maps to abstractInfo instead.
   */
  @SerializedName("abstract")
  public String abstractInfo;
  public String url;
  public String picture;
}
