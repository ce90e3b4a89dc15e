/*
 * Title, subtitle and the list of dislike reasons; the list starts empty rather than null.
 */
package com.weltatix.jike.data.server.meta;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DislikeMenu {
  public String title;
  public String subtitle;
  public List<DislikeReason> reasons = new ArrayList<>();
}
