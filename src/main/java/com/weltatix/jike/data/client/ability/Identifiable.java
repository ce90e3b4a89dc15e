/*
 * Gives an item a string identifier.
 */
package com.weltatix.jike.data.client.ability;

public interface Identifiable {
  String id();
}
