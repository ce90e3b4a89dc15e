/*
 * Pairs a piece of text with the list of marks that apply to it.
 */
package com.weltatix.jike.data.client.ability;

import com.weltatix.jike.data.server.meta.Mark;

import java.util.List;

public interface MarkedContent {
  CharSequence markContent();

  List<Mark> marks();
}
