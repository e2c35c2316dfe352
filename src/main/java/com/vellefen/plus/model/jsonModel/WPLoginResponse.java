/*
 * Binds the logged-in user under response to a WPLoginUser, with a getter and a setter for
 * replacing it.
 */
package com.vellefen.plus.model.jsonModel;

import com.google.gson.annotations.SerializedName;
import com.vellefen.plus.model.WPLoginUser;

public class WPLoginResponse extends BaseResponse {

	@SerializedName("response")
	WPLoginUser wpLoginUser;

	public WPLoginUser getWpLoginUser() {
		return wpLoginUser;
	}

	public void setWpLoginUser(WPLoginUser wpLoginUser) {
		this.wpLoginUser = wpLoginUser;
	}
}
