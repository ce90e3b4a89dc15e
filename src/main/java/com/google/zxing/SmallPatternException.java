/*
 * Carries no message or cause; callers tell it apart from other ReaderExceptions only by its type.
 */
package com.google.zxing;

/**
 * Thrown when a code's finder patterns are found but too small to decode; the scanner zooms in
 * and tries the next frame.
 */
public final class SmallPatternException extends ReaderException {

    public SmallPatternException() {
        super();
    }
}
