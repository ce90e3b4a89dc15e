/*
 * Gives an item a subtitle string.
 */
package com.weltatix.jike.data.client.ability;

public interface Subtitled {
  String subtitle();
}
