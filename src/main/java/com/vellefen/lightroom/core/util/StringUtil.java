/*
 * Null-tolerant checks for empty strings and collections, and joining items with a separator.
 */
package com.vellefen.lightroom.core.util;

import java.util.Collection;

public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when any of the strings is null or empty.
     */
    public static boolean isAnyEmpty(CharSequence... strings) {
        // A null varargs array counts as empty, and so does any null or empty member:
        // isAnyEmpty("a", "") is true.
        if (strings == null) {
            return true;
        }
        for (CharSequence s : strings) {
            if (isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static String join(Object[] items, String separator) {
        return items == null ? "" : join(java.util.Arrays.asList(items), separator);
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                // The separator is added only once the builder already holds text, so
                // {"a","b","c"} with "," gives "a,b,c". Null input gives "", and a null item
                // appends "null".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
