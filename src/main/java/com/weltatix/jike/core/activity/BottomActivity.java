/*
 * Empty interface with no methods; implementing it only tags a class with this type.
 */
package com.weltatix.jike.core.activity;

public interface BottomActivity {
}
