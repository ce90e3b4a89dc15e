/*
 * Unchecked RgException with no message, built only through the implicit no-argument constructor.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

public class MultiThreadSpException extends RgException { }
