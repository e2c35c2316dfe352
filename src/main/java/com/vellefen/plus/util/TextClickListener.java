/*
 * Callback that passes on a clicked name as a string.
 */
package com.vellefen.plus.util;

public interface TextClickListener {
    void onName(String name);
}
