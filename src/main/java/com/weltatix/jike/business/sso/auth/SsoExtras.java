/*
 * Declares a class with no members, so it holds nothing and does nothing.
 */
package com.weltatix.jike.business.sso.auth;

public class SsoExtras {
}
