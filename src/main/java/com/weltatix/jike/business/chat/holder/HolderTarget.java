/*
 * Marker interface with no members; bounds the item type of BaseHolder.
 */
package com.weltatix.jike.business.chat.holder;

public interface HolderTarget {
}
