/*
 * An identifiable item that also reports a type string.
 */
package com.weltatix.jike.data.client.ability;

public interface TypedIdentifiable extends Identifiable {
    String type();
}
