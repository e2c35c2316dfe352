/*
 * A callback that receives a single string. PopupWindowView passes it to HorizontalLinearView
 * through setPopOnClickListener.
 */
package com.vellefen.plus.ui.widget;

public interface TextClickListener {
    void onName(String str);
}
