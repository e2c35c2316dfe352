package com.vellefen.lightroom.core.util;

public class ClassUtil {

    /**
     * The parameter type a setter takes for this value: the primitive type for a boxed number or
     * boolean, else the value's own class.
     */
    public static Class<?> getUsefulClass(Object value) {
        if (value instanceof Float) {
            return float.class;
        } else if (value instanceof Integer) {
            return int.class;
        } else if (value instanceof Double) {
            return double.class;
        } else if (value instanceof Long) {
            return long.class;
        } else if (value instanceof Boolean) {
            return boolean.class;
        }
        return value.getClass();
    }
}
