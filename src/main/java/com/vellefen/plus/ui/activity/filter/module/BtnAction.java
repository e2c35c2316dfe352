/*
 * Data holder pairing a button title with its selected flag.
 */
package com.vellefen.plus.ui.activity.filter.module;

import com.vellefen.plus.model.BaseType;

public class BtnAction extends BaseType {
	public String title;
	public boolean isSelect;
}
