/*
 * Holds an account's share-platform binding flags, the chosen theme name, a Sina OAuth token, and
 * a QZone token with its expiry. JSON output and change notification come from BaseType. Sina,
 * QZone, Twitter and Facebook bindings are plain stored flags that callers set. Both Weixin checks
 * ignore stored state and query the WeChat SDK on every call.
 */
package com.vellefen.plus.model;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.manager.ThirdShareManager;

public class AccountSetting extends BaseType {

	//是否绑定了新浪微博
	private boolean bindSina = false;

	//是否绑定了QZone(即QQ空间)
	private boolean bindQzone = false;

	//是否绑定了微信
	private boolean bindWeixin = false;

	//是否绑定了微信朋友圈
	private boolean bindWeixin_circle = false;

	//是否绑定了Twitter
	private boolean bindTwitter = false;

	//是否绑定了Facebook
	private boolean bindFacebook = false;
	
	private String themeName;
	
	/**
	 * Starts as an empty token object, so getSinaAccessToken returns non-null until a caller sets
	 * null.
	 */
	private Oauth2AccessToken sinaAccessToken = new Oauth2AccessToken();
	private String qzoneAccessToken;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private long qzoneExpireIn;
	

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public boolean isBindSina() {
		return bindSina;
	}

	public void setBindSina(boolean bindSina) {
		this.bindSina = bindSina;
	}

	public boolean isBindQzone() {
		return bindQzone;
	}

	public void setBindQzone(boolean bindQzone) {
		this.bindQzone = bindQzone;
	}
	
	/**
	 * Reports whether the WeChat app is installed, not a stored binding, and creates a new IWXAPI
	 * on each call.
	 */
	public boolean isBindWeixin(){
		IWXAPI api = WXAPIFactory.createWXAPI(WApplication.getContext(), "WEIXIN_APP_ID_PLACEHOLDER", false);
		return api.isWXAppInstalled();
	}

	/**
	 * Delegates to ThirdShareManager.isTimelineSupport with a fresh IWXAPI, so the answer follows
	 * the installed WeChat app rather than any stored flag.
	 */
	public boolean isBindWeixin_circle() {
		IWXAPI api = WXAPIFactory.createWXAPI(WApplication.getContext(), "WEIXIN_APP_ID_PLACEHOLDER", false);
		return ThirdShareManager.isTimelineSupport(api);
	}

	public Oauth2AccessToken getSinaAccessToken() {
		return sinaAccessToken;
	}

	public void setSinaAccessToken(Oauth2AccessToken sinaAccessToken) {
		this.sinaAccessToken = sinaAccessToken;
	}

	public boolean isBindTwitter() {
		return bindTwitter;
	}

	public void setBindTwitter(boolean bindTwitter) {
		this.bindTwitter = bindTwitter;
	}

	public boolean isBindFacebook() {
		return bindFacebook;
	}

	public void setBindFacebook(boolean bindFacebook) {
		this.bindFacebook = bindFacebook;
	}

	/**
	 * Token and expiry are written together, and removeQzoneAccessToken resets them as a pair to
	 * null and 0.
	 */
	public void setQZoneAccessToken(String accessToken, long expireIn) {
		this.qzoneAccessToken = accessToken;
		this.qzoneExpireIn = expireIn;
	}
	public void removeQzoneAccessToken() {
		this.qzoneAccessToken = null;
		this.qzoneExpireIn = 0;
	}
	
	
}
