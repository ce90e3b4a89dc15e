package com.weltatix.jike.data.client.ability;

/**
 * Implementations copy what they need from the item they replace.
 */
public interface Retainable {

    /**
     * Retain old data
     *
     * @param oldItem old item
     */
    void retain(Retainable oldItem);
}
