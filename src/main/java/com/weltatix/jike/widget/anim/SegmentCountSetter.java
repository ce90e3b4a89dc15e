/*
 * Lets callers change how many segments a drawable divides itself into.
 */
package com.weltatix.jike.widget.anim;

public interface SegmentCountSetter {
    void setSegmentCount(int segmentCount);
}
