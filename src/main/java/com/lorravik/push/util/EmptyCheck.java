package com.lorravik.push.util;

import java.util.Collection;
import java.util.Map;

/**
 * Empty check: true for null, and for an empty string, map or collection.
 */
public class EmptyCheck {

    /**
     * Any other object, such as an array or a number, counts as non-empty. For those only null is
     * empty.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Map) {
            return ((Map) o).isEmpty();
        }
        return o instanceof Collection && ((Collection) o).isEmpty();
    }
}
