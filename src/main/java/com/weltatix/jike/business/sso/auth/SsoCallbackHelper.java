/*
 * Declares a class with no fields or methods, so it has no state.
 */
package com.weltatix.jike.business.sso.auth;

public class SsoCallbackHelper {
}
