/*
 * Empty interface with no methods; a class implementing it only gains this type.
 */
package com.weltatix.jike.core.activity;

public interface NoEasterEggActivity {
}
