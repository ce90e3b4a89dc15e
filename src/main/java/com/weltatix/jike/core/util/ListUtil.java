/*
 * Compares two lists element by element, in order, using equals.
 */
package com.weltatix.jike.core.util;

import java.util.Arrays;
import java.util.List;

public class ListUtil {
    public static boolean contentEquals(List list1, List list2) {
        if (null == list1 || null == list2) {
            // Either list being null yields false, including when both are null.
            return false;
        }

        return Arrays.equals(list1.toArray(), list2.toArray());
    }
}
