/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.weltatix.jike.business.upgrade;

public class UpgradePlaceholder {
}
