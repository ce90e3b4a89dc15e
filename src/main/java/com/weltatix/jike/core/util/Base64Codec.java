/*
 * Wraps Android's Base64 with Base64.DEFAULT flags and converts between text and bytes as UTF-8.
 * For null input the byte methods return null, while encodeToString and decodeToString return an
 * empty string.
 */
package com.weltatix.jike.core.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;


@SuppressWarnings("unused")
public class Base64Codec {

    @Deprecated
    public static String deserializeString(String base64String) throws IOException, ClassNotFoundException {
        byte[] data;
        try {
            data = decode(base64String);
        } catch (Exception ignore) {
            return "";
        }

        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (String) ois.readObject();
        }
    }

    public static String encodeToString(byte[] data) {
        if (null == data) {
            return "";
        }

        return new String(encode(data), kotlin.text.Charsets.UTF_8);
    }

    public static byte[] encode(byte[] data) {
        if (null == data) {
            return null;
        }

        // DEFAULT encoding wraps the output into lines, so the result contains line breaks.
        return Base64.encode(data, Base64.DEFAULT);
    }

    public static String decodeToString(String base64String) {
        if (null == base64String) {
            return "";
        }

        return new String(decode(base64String), kotlin.text.Charsets.UTF_8);
    }

    public static byte[] decode(String base64String) {
        if (null == base64String) {
            return null;
        }

        // Base64.decode throws IllegalArgumentException on malformed input, and neither this
        // method nor decodeToString catches it.
        return Base64.decode(base64String, Base64.DEFAULT);
    }
}
