/*
 * Singleton that posts shared content to several social platforms and reports every outcome
 * through one shared ShareResultListener, naming the platform by an int type and a display name.
 * Each share method builds a platform request (Sina Weibo, Qzone, Tencent Weibo, Douban, RenRen,
 * Facebook, Twitter, Weixin) and hands the reply to a response wrapper or listener that turns
 * platform codes into onSuccess or onError. getShortUrl first shortens the link, keeps content,
 * image, stream and bind info in fields, then posts a Handler message whose what value picks
 * RenRen or Facebook, or calls Twitter directly. Weixin sharing needs api to be set first, by
 * registAppId or checkWeixinApi, and the URL-based Weixin variants load the picture through Volley
 * before calling the Bitmap overloads. The share2* methods form a second path that reads the Sina
 * token from the current account and reports Sina as 1 and Qzone as 2.
 */
package com.vellefen.plus.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.param.PutFeedParam;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.VellefenSinaApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.vellefen.core.utils.ActivityUtil;
import com.vellefen.plus.HttpVellefenPlusService;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.model.BindInfo;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.plus.net.ThirdHttpResponseWrapper;
import com.vellefen.plus.net.UploadResponseWrapper;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.BitmapUtil;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;
import com.vellefen.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 *
 *<h2>分享相关管理类</h2>
 *<b>功能描述:</b><br>
 *包含分享到，新浪、腾讯、qzone、douban、renren、facebook、twitter、微信
 */
public final class ThirdShareManager extends DBManagerImpl {
;

    /**
     * Passes the BindInfo class to DBManagerImpl; the singleton in instance is built with the
     * no-argument constructor instead.
     */
    private ThirdShareManager(Class<BindInfo> clazz) {
        super(clazz);
    }

    /**
     * Compared with api.getWXAppSupportAPI() by checkWeixinVersion and isTimelineSupport; an
     * installed Weixin reporting a lower value counts as not supporting the timeline.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Null until registAppId or checkWeixinApi runs; every Weixin send and version check
     * dereferences it, so one of those must be called first.
     */
    private IWXAPI api;
    /**
     * 单例，本类中只可以生成一份，功能为负责分享到功能
     */
    private static ThirdShareManager instance = new ThirdShareManager();
    /**
     * One listener shared by all platforms, replaced by setShareResultListener,
     * setmShareResultListener and share2Qzone, so the last one set receives every result. The
     * Qzone, Tencent Weibo, Douban, RenRen, Facebook and Twitter callbacks call it without a null
     * check, so it must be set before sharing there; the Sina and Weixin paths skip it when null.
     */
    ShareResultListener mShareResultListener;

    private ThirdShareManager() {

    }

    /**
     * 单例
     * @return
     */
    public static ThirdShareManager getInstance() {
        return instance;
    }

    /**
     * 回调接口
     */
    public interface ShareResultListener {

        /**
         * 分享结果回调
         * @param type 分享平台类型
         * @param account 平台名称
         * @param msg 结果信息
         */
        public void onSuccess(int type, String account, String msg);

        /**
         * Receives the same type and account values as onSuccess; msg is "token is invalid" when a
         * platform code marks the token as rejected, otherwise the platform's own message or the
         * exception text.
         */
        public void onError(int type, String account, String msg);
    }


    /**
     * 分享到新浪微博(带图片的接口)
     * @param content 正文
     * @param linkurl 链接
     * @param imageUrl 图片路径
     */
    public void shareToSina(String content, String linkurl, String imageUrl, double lat, double lon) {
        // The action number passed here equals the type the listener later receives for this
        // platform; the old-path methods below pair 3 with Qzone, 4 with Tencent Weibo, 5 with
        // Douban, 6 with RenRen, 7 with Facebook and 8 with Twitter.
        CommonUtil.flurryBindOrShareAction("分享", 2);
        LogUtil.debugLog(this, "shareToSina", "share To Sina url==" + imageUrl
                + "\n--linkurl==" + linkurl +"\n--linkurl.length==" + linkurl.length() +"--content.length"+ content.length());
        if (StaticCache.sinaAccessToken != null) {
            LogUtil.debugLog(this, "shareToSina", "share To Sina url==" + StaticCache.sinaAccessToken.getToken()
                    + "--getExpiresTime" + StaticCache.sinaAccessToken.getExpiresTime());
        }
        // Uses the token cached in StaticCache, not the current account's token that share2Sina
        // reads through sinaToken.
        StatusesAPI api = new StatusesAPI(StaticCache.sinaAccessToken);
        // The post text is content with linkurl appended, and the coordinates are sent as decimal
        // strings, e.g. lat 31.5 becomes "31.5". The double parameter types are what select this
        // overload over the file-upload one.
        api.uploadUrlText(content+linkurl, imageUrl, "" + lat, "" + lon, shareToSinaListener);
    }

    /**
     * 分享到新浪微博(上传本地文件的接口)
     * @param content
     * @param linkurl
     * @param file
     * @param lat
     * @param lon
     */
    public void shareToSina(String content, String linkurl, String file, String lat, String lon) {
        CommonUtil.flurryBindOrShareAction("分享", 2);
        StatusesAPI api = new StatusesAPI(StaticCache.sinaAccessToken);
        api.upload(content, file, lat, lon, shareToSinaListener);

    }

    /**
     * Shared by both shareToSina overloads. It classifies a result by searching for any of seven
     * numeric codes in the text and reports the Sina type as 2.
     */
    RequestListener shareToSinaListener = new RequestListener() {
        @Override
        public void onIOException(IOException e) {



        }

        @Override
        public void onError(WeiboException e) {
            LogUtil.errorLog(ThirdShareManager.this, "", "--share to sina error=="+e.getMessage());
            // The exception message is searched as plain text; when any listed code appears, the
            // listener gets the fixed "token is invalid" instead of the raw message.
            String errorStr = e.getMessage();
            if(mShareResultListener != null) {
            	if(errorStr.indexOf("21314") > -1 || errorStr.indexOf("21315") > -1
						|| errorStr.indexOf("21316") > -1 || errorStr.indexOf("21317") > -1
						|| errorStr.indexOf("21327") > -1 || errorStr.indexOf("21332") > -1
						|| errorStr.indexOf("21501") > -1) {
                	mShareResultListener.onError(2, "新浪微博", "token is invalid");
                } else{
                	mShareResultListener.onError(2, "新浪微博", e.getMessage());
                	
                }
            }
        }

        @Override
        public void onComplete(String response) {
            LogUtil.debugLog(ThirdShareManager.this, "", "--share to sina resp=="+response);
            if(mShareResultListener != null) {
            	// The success body is searched for the same codes, so the digits appearing
            	// anywhere in the response, not only in an error field, route it to onError.
            	if(response.indexOf("21314") > -1 || response.indexOf("21315") > -1
						|| response.indexOf("21316") > -1 || response.indexOf("21317") > -1
						|| response.indexOf("21327") > -1 || response.indexOf("21332") > -1
						|| response.indexOf("21501") > -1) {
                	mShareResultListener.onError(2, "新浪微博", "token is invalid");

                } else{
                	mShareResultListener.onSuccess(2, "新浪微博", response);
                }
            }

        }
    };


    /**
     * Sends the share through the app's HTTP service with the caller's bind info, using a fixed
     * share title; the reply is parsed by shareToQzoneResponse and reported with type 3.
     */
    public void shareToQzone(String title, String linkurl, String imageUrl, String comment, BindInfo bindInfo) {
        CommonUtil.flurryBindOrShareAction("分享", 3);
        LogUtil.debugLog(this, "shareToQzone", "shareToQzone:" + imageUrl);
        HttpVellefenPlusService.getInstance().qzoneAddShare("分享 微可拍", linkurl,
                "", title, CommonUtil.imageUrlAdapter(imageUrl,
                4), 4, "", bindInfo, shareToQzoneResponse);
    }

    ResponseWrapper shareToQzoneResponse = new ThirdHttpResponseWrapper() {

        @Override
        public void response(String json) {
            LogUtil.debugLog(ThirdShareManager.this, "", "--share to qzone response json=="+json);
           try {
            JSONObject obj = new JSONObject(json);
            // A ret of 0 is success, the four listed codes are reported as an invalid token, and
            // any other value passes the server's msg to onError. If the body is not valid JSON,
            // the exception is only printed and the listener receives no callback.
            int msgCode = obj.optInt("ret");
            String msg = obj.optString("msg");
            if(msgCode == 0) {
                onSuccess(msg);
            } else if(msgCode == 100013 || msgCode == 100014 || msgCode == 100015
                    || msgCode == 100016){
                onError("token is invalid");

            } else {
                onError(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }

        @Override
        public void onConnectedError(String exception) {
            // Connection failures reach the listener with the exception text and type 3, skipping
            // the JSON parsing in response.
            mShareResultListener.onError(3, "qzone", exception);
        }

        @Override
        public void onSuccess(String successJson) {
            mShareResultListener.onSuccess(3, "qzone", successJson);
        }

        @Override
        public void onError(String errorJson) {
            mShareResultListener.onError(3, "qzone", errorJson);
        }

    };


    /**
     * Posts content with linkurl appended through the app's HTTP service, asking for a JSON reply
     * that shareToTencentWeiboResponse parses into type 4 results.
     */
    public void shareToTencentWeibo(String content, String linkurl,
                                    String imageUrl, BindInfo bindInfo) {
        CommonUtil.flurryBindOrShareAction("分享", 4);
        LogUtil.debugLog(this, "shareToTencentWeibo", "shareToTencentWeibo:" + imageUrl);
        HttpVellefenPlusService.getInstance().sendTencentWeibo(bindInfo, "json", content+linkurl, "203.0.113.23",
                imageUrl , shareToTencentWeiboResponse);

    }


    ResponseWrapper shareToTencentWeiboResponse = new ThirdHttpResponseWrapper() {

        @Override
        public void response(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                // Tencent Weibo reports status in errorcode rather than ret: 0 is success, the
                // four listed codes mean an invalid token, and other values forward msg. A parse
                // failure is only printed, with no listener call.
                int msgCode = obj.optInt("errorcode");
                String msg = obj.optString("msg");
                if(msgCode == 0) {
                    onSuccess(msg);
                } else if(msgCode == 36 || msgCode == 37 || msgCode == 38
                        || msgCode == 41){
                    onError("token is invalid");

                } else {
                    onError(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectedError(String exception) {
            mShareResultListener.onError(4, "腾讯微博", exception);
        }

        @Override
        public void onSuccess(String successJson) {
            mShareResultListener.onSuccess(4, "腾讯微博", successJson);
        }

        @Override
        public void onError(String errorJson) {
            mShareResultListener.onError(4, "腾讯微博", errorJson);
        }
    };


    /**
     * Sends the bind info's access token, the combined text and both the local file path and the
     * image URL; the upload reply is judged by shareToDoubanResponse and reported with type 5.
     */
    public void shareToDouban(String content, String linkurl, String imageUrl, String filePath, BindInfo bindInfo) {
        CommonUtil.flurryBindOrShareAction("分享", 5);
        LogUtil.debugLog(this, "shareToDouban", "shareToDouban:" + imageUrl + ",filePath:" + filePath);
        HttpVellefenPlusService.getInstance().sendDoubanBroadCast(bindInfo.getAccessToken(),
                content+linkurl, filePath, imageUrl, shareToDoubanResponse);
    }

    ResponseWrapper shareToDoubanResponse = new UploadResponseWrapper() {

        @Override
        public void response(String json) {
            try {
                // A reply counts as success only when it carries a non-empty id; otherwise the
                // whole JSON body is passed to onError.
                JSONObject obj = new JSONObject(json);
                String id = obj.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    onSuccess(json);
                }
                else {
                    onError(json);
                }
            } catch (JSONException e) {
                // Unlike the Qzone and Tencent wrappers, a body that fails to parse is reported to
                // the listener with the exception message.
                onError(e.getMessage());
                e.printStackTrace();
            }


        }

        @Override
        public void onSuccess(String successJson) {
            LogUtil.debugLog(this, "shareToDoubanResponse", "分享到 douban 成功");
            mShareResultListener.onSuccess(5, "douban", successJson);
        }

        @Override
        public void onError(String errorJson) {
            mShareResultListener.onError(5, "douban", errorJson);
        }

        @Override
        public void onConnectedError(String exception) {
            mShareResultListener.onError(5, "douban", exception);
        }

        @Override
        public void uploadProgress(int progress) {

        }
    };



    /**
     * Re-read from RennClient.getInstance on each RenRen share and given the current access token
     * before the request goes out.
     */
    RennClient rennClient;
    /**
     * Reads the token from the mBindInfo field, not a parameter, so it relies on getShortUrl
     * having stored the bind info; the Handler's case 6 calls it that way with the shortened link.
     */
    public void shareToRenRen(final String content,final String linkurl, String imageUrl) {
        CommonUtil.flurryBindOrShareAction("分享", 6);
        rennClient = RennClient.getInstance(VellefenPlusApplication.context);
        AccessToken accessToken =  new AccessToken();
        accessToken.accessToken = mBindInfo.getAccessToken();
        rennClient.setAccessToken(accessToken);
        // Builds a feed entry with a fixed title; the link is used as the description, the action
        // target and the target URL, with an empty action name and subtitle.
        PutFeedParam param = new PutFeedParam();
        param.setTitle("微可拍分享");
        param.setMessage(content);
        param.setDescription(linkurl);
        param.setActionName("");
        param.setActionTargetUrl(linkurl);
        param.setSubtitle("");
        param.setImageUrl(imageUrl);
        param.setTargetUrl(linkurl);
        try {
            // Sent asynchronously; the RenRen result comes back through this callback and is
            // reported with type 6.
            rennClient.getRennService().sendAsynRequest(param,  new RennExecutor.CallBack() {
                @Override
                public void onSuccess(RennResponse response) {
                    LogUtil.debugLog(ThirdShareManager.this, "getRenRenUserInfo", "--response =="+response);
                    mShareResultListener.onSuccess(6, "renren", response.toString());
                }
                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    // The listener gets the fixed text "errorMessage::"; the error code and
                    // message from RenRen go only to the debug log.
                    mShareResultListener.onError(6, "renren", "errorMessage::");
                    LogUtil.debugLog(ThirdShareManager.this, "getRenRenUserInfo",
                            "--errorCode =="+errorCode+"--errorMessage=="+errorMessage);
                }

            });
        } catch (Exception e1) {
        	// A failure raised while starting the request is reported with the same fixed text as
        	// an asynchronous failure.
        	mShareResultListener.onError(6, "renren", "errorMessage::");
            e1.printStackTrace();
        }


    }


     /**
      * These fields carry a share from getShortUrl to the Handler: mContent, mShortUrl, mImageUrl
      * and mBindInfo are written before the message is posted and read when it is handled. A
      * second getShortUrl call before the Handler runs overwrites them.
      */
     Facebook mFacebook;
    AsyncFacebookRunner mAsyncRunner;
    BindInfo mBindInfo;
    String mContent;
    String mShortUrl;
    String mImageUrl;
    InputStream mInputStream;

    /**
     * Creates a new Facebook client and runner on every call and posts a photo to me/photos using
     * the image URL, with content and link as the caption and the bind info's token; the result
     * arrives in FacebookPhotoUploadListener with type 7. Exceptions thrown while building the
     * request are only printed.
     */
    public void shareToFaceBook(String content, String linkurl, String imageUrl, BindInfo bindInfo) {
        try {
            CommonUtil.flurryBindOrShareAction("分享", 7);
            mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
            mAsyncRunner = new AsyncFacebookRunner(mFacebook);
            Bundle params = new Bundle();
            params.putString("url", imageUrl);
            LogUtil.debugLog(this, "shareToFaceBook", "shareToFaceBook url==" + imageUrl);
            params.putString("caption", content + linkurl);
            params.putString("access_token", bindInfo.getAccessToken());
            mAsyncRunner.request("me/photos", params, "POST", new FacebookPhotoUploadListener(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
     /**
      * Inner listener for the photo post; every failure callback forwards the exception message to
      * the shared listener with type 7.
      */
     public class FacebookPhotoUploadListener implements AsyncFacebookRunner.RequestListener {

        @Override
        public void onComplete(String response, Object state) {
            LogUtil.debugLog(this, "onComplete", "response==" + response + ",state==" + state);
            // Success is decided by the substring post_id in the raw response; any other body is
            // forwarded as an error.
            if(response.indexOf("post_id") > -1) {
                mShareResultListener.onSuccess(7, "facebook", response);
            } else{
                mShareResultListener.onError(7, "facebook", response);
            }
        }

        @Override
        public void onIOException(IOException e, Object state) {
            LogUtil.debugLog(this, "onIOException", "e.message()==" + e.getMessage() + ",state==" + state);
            mShareResultListener.onError(7, "facebook", e.getMessage());
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            LogUtil.debugLog(this, "onFileNotFoundException", "e.message()==" + e.getMessage() + ",state==" + state);
            mShareResultListener.onError(7, "facebook", e.getMessage());
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            LogUtil.debugLog(this, "onMalformedURLException", "e.message()==" + e.getMessage() + ",state==" + state);
            mShareResultListener.onError(7, "facebook", e.getMessage());
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            LogUtil.debugLog(this, "onFacebookError", "e.message()==" + e.getMessage() + ",state==" + state);
            mShareResultListener.onError(7, "facebook", e.getMessage());
        }

    }

     /** The loader answers at once without a bitmap while it loads, then again with it. */
    private static boolean stillLoading(ImageLoader.ImageContainer container, boolean immediate, String url) {
        // True only for the immediate callback that has a container but no bitmap yet, and only
        // for a non-empty URL. For an empty URL it returns false, so the caller goes on with
        // whatever bitmap the container holds, which may be null.
        return immediate && container != null && container.getBitmap() == null && !TextUtils.isEmpty(url);
    }

    /* 使用twitter 4j 来分享到twitter */
    public void shareToTwitter(final String content, final String linkurl, final InputStream inputStream, BindInfo bindInfo) {
        // Runs on the calling thread and blocks until twitter4j's updateStatus returns;
        // getShortUrl calls it from inside its success callback with the shortened link.
        LogUtil.debugLog(this, "shareToTwitter", "  shareToTwitter linkurl" + linkurl);
        CommonUtil.flurryBindOrShareAction("分享", 8);
        Twitter twitter = CommonUtil.getTwitter();
        twitter4j.StatusUpdate status = new StatusUpdate(content + linkurl);
        // Builds the OAuth token from the bind info's access token and secret, so both must be
        // present for the post to authenticate.
        twitter4j.auth.AccessToken accessToken = new twitter4j.auth.AccessToken(bindInfo.getAccessToken(), bindInfo.getAccessSecret());

        twitter.setOAuthAccessToken(accessToken);

        Status resp;
        try {
            // The stream is attached as media under the name picture.jpg; a TwitterException from
            // attaching or posting is reported with type 8.
            status.setMedia("picture.jpg", inputStream);
            resp = twitter.updateStatus(status);
            LogUtil.debugLog(this, "shareToTwitter", "  share to twitter success" + resp.getText());
            mShareResultListener.onSuccess(8, "twitter", resp.getText());
        } catch (TwitterException e) {
            e.printStackTrace();
            LogUtil.debugLog(this, "shareToTwitter", "  share to twitter failed");
            mShareResultListener.onError(8, "twitter", e.getMessage());
        }
    }



    /*
     * 获取短链接回调
     */
    public void getShortUrl(Activity activity, final int type, final String content, final String linkUrl, final String imageUrl, final BindInfo bindInfo ,final InputStream inputStream) {
        // Stores the share inputs in fields because the RenRen and Facebook shares run later from
        // mHandler and read them there.
        mContent = content;
        mImageUrl = imageUrl;
        mInputStream = inputStream;
        mBindInfo = bindInfo;
        LogUtil.debugLog(this, "getShortUrl", "--mBindInfo==" + mBindInfo);
        ResponseWrapper getshortUrlResponse = new HttpResponseWrapper() {

            @Override
            public void onSuccess(String successJson) {
                LogUtil.debugLog(ThirdShareManager.this, "getshortUrlResponse", "--type==" + type + "-- short successJson==" + successJson);
                try {
                    JSONObject obj = new JSONObject(successJson);
                    // The shortened link is read from the response field; when that is missing or
                    // empty, the original link is used, e.g. {"response":""} keeps linkUrl.
                    String shortUrl = obj.optString("response");
                    if (TextUtils.isEmpty(shortUrl)) {
                        shortUrl = linkUrl;
                    }
                    mShortUrl = shortUrl;
                    // The message's what is the platform type: the Handler acts on 6 (RenRen) and
                    // 7 (Facebook), and any other type is posted but ignored there.
                    Message msg = mHandler.obtainMessage(type);
                    mHandler.sendMessage(msg);
                    // Twitter is not dispatched through the Handler; it is shared directly here,
                    // after the message has been posted.
                    if(type == 8) {
                        shareToTwitter(content, shortUrl, inputStream, bindInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorJson) {


            }
        };

        // Nothing is shared until this request succeeds; a failure goes to the empty onError
        // above, so no share and no listener call happen.
        HttpVellefenPlusService.getInstance().shotUrl(linkUrl, getshortUrlResponse);

    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6: // renren
                    LogUtil.debugLog(ThirdShareManager.this, "handleMessage", "--mBindInfo==" + mBindInfo);
                    shareToRenRen(mContent, mShortUrl, mImageUrl);
                    break;
                case 7: // facebook
                    shareToFaceBook(mContent, mShortUrl, mImageUrl, mBindInfo);
                    break;

                default:
                    break;
            }
        }
    };
    public void bindThirdByType(int type) {

    }

    /**
     * 支持微信朋友圈
     */
    public void registAppId(Activity activity) {
        // The activity must implement IWXAPIEventHandler, since its intent is handled with the
        // activity cast to that type; this also sets api for the later Weixin sends.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        api.handleIntent(activity.getIntent(),(IWXAPIEventHandler) activity);
    }

    public boolean checkWeixinVersion() {
        // Needs api to be set by registAppId or checkWeixinApi first.
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }
    public void shareImageToWeixin(final String filePath, final String url, final Boolean isTimeline) {
        LogUtil.debugLog(this, "shareImageToWeixin", "--sharetoweixin image url==" + url+"--filePath=="+filePath);
        // A null url means a local picture: the file is scaled with 640 by 640 bounds and shared
        // directly, and the null url is passed on to the Bitmap overload.
        if(url == null) {
            Bitmap result = BitmapUtil.bitmapResize(filePath, 640, 640);
            shareImageToWeixin(result, url, isTimeline);
        } else {
            // Otherwise the picture is fetched through Volley; a load error goes to the empty
            // onErrorResponse, so no listener call is made in that case.
            RequestManager.loadImage(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                    if (stillLoading(container, isImmediate, url)) {
                        return;
                    }
                    // A null container is reported as a Weixin error with type 9; otherwise the
                    // loaded bitmap is shared through the Bitmap overload.
                    if (container != null) {
                        Bitmap bmp = container.getBitmap();

                        shareImageToWeixin(bmp , url, isTimeline);
                    } else {
                        if (mShareResultListener != null) {
                            mShareResultListener.onError(9, "weixin", "false");
                        }
                    }

                }
            });
        }
    }

    /**
     * 只分享图片
     * @param bmp
     */
    public void shareImageToWeixin(Bitmap bmp, String url, Boolean isTimeline) {
        // Stays false if any step throws, so every exception below ends up reported to the
        // listener as an error with "false".
        boolean result = false;
        // 初始化一个WXImageObject对象
        try {
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is scaled with 110 by 110 bounds and turned into PNG bytes, and
            // bmpToByteArray recycles the scaled bitmap afterwards.
            Bitmap thumbBmp = BitmapUtil.bitmapResize(bmp, 110, 110);

            msg.thumbData = bmpToByteArray(thumbBmp, true);
            LogUtil.debugLog(this, "sendToWeixin", "--msg.thumbData  " + msg.thumbData.length);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // false sends to a chat session and true to the timeline; a null Boolean throws when
            // unboxed for the comparison, which the catch turns into an error result.
            req.scene = isTimeline == false ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            result = api.sendReq(req);
            LogUtil.debugLog(this, "sendToWeixin", "--execute sendtoWEixin   " + "" + checkWeixinVersion() + "--result=="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(result) {
            if(mShareResultListener != null) {
                mShareResultListener.onSuccess(9, "weixin", "true");
            }
        } else {
            if(mShareResultListener != null) {
                mShareResultListener.onError(9, "weixin", "false");
            }
        }

    }



    /**
     * Loads the cover picture from url through Volley, then shares videoUrl with that picture as
     * the thumbnail; a load error reaches the empty onErrorResponse and produces no listener call.
     */
    public void shareVideoToWeixin(final String url, final String videoUrl, final Boolean isTimeline) {
        LogUtil.debugLog(this, "shareVideoToWeixin", "--sharetoweixin image url==" + url);
        RequestManager.loadImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                if (stillLoading(container, isImmediate, url)) {
                    return;
                }
                if (container != null) {
                    Bitmap loadedImage = container.getBitmap();
                    shareVideoToWeixin(loadedImage, videoUrl, isTimeline);
                } else {
                    if (mShareResultListener != null) {
                        mShareResultListener.onError(9, "weixin", "false");
                    }
                }

            }
        });
    }

    /**
     * Sends the video as a link, with videoUrl in the low-band URL field and a fixed title; any
     * exception leaves result false and is reported as an error.
     */
    public void shareVideoToWeixin(Bitmap bmp, String videoUrl, boolean isTimeline) {
        WXVideoObject videoObj = new WXVideoObject();
       
        
        boolean result = false;
        try {
        	 LogUtil.debugLog(this, "shareVideoToWeixin", "--execute isTimeline   " + isTimeline + "--videoUrl=="+videoUrl);
        	 videoObj.videoLowBandUrl = videoUrl;
             WXMediaMessage msg = new WXMediaMessage(videoObj);
             msg.title = "分享视频";
             msg.description = "";
             // Uses the same 110 by 110 PNG thumbnail as image sharing, recycled after it is
             // encoded.
             Bitmap thumbBmp = BitmapUtil.bitmapResize(bmp, 110, 110);
             msg.thumbData = bmpToByteArray(thumbBmp, true);
             SendMessageToWX.Req req = new SendMessageToWX.Req();
             req.transaction = buildTransaction("video");
             req.message = msg;
             req.scene = isTimeline == false ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
             result = api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(result) {
            if(mShareResultListener != null) {
                mShareResultListener.onSuccess(9, "weixin", "true");
            }
        } else {
            if(mShareResultListener != null) {
                mShareResultListener.onError(9, "weixin", "false");
            }
        }
    }



    /**
     * 分享网页，先加载缩略图
     * @param url 缩略图地址
     */
    public void shareWebPageToWeixin(final String title, final String webUrl, final String url, final boolean isTimeline) {
        LogUtil.debugLog(this, "shareWebPageToWeixin", "--execute --url=="+url);

        RequestManager.loadImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 没有缩略图也分享
                shareWebPageToWeixin(webUrl, title, (Bitmap) null, isTimeline);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                if (stillLoading(container, isImmediate, url)) {
                    return;
                }
                if (container != null) {
                    Bitmap loadedImage = container.getBitmap();


                    shareWebPageToWeixin(webUrl, title, loadedImage, isTimeline);
                } else {
                    if (mShareResultListener != null) {
                        mShareResultListener.onError(9, "weixin", "false");
                    }
                }

            }
        });

    }

    /**
     * Page URL comes before title here, the reverse of the String overload. The thumbnail is
     * optional, and any exception leaves result false so the listener gets an error.
     */
    public void shareWebPageToWeixin(String webUrl, String title, Bitmap thumb, boolean isTimeline) {


        LogUtil.debugLog(this, "sendToWeixin", "--execute sendtoWEixin   " + "" + checkWeixinVersion() + "--result=="+webUrl + "--title=="+title);
        boolean result = false;
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webUrl ;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = "";
            // Without a thumbnail, thumbData is left unset and the message goes out with title and
            // URL only.
            if (thumb != null) {
                msg.thumbData = bmpToByteArray(BitmapUtil.bitmapResize(thumb, 110, 110), true);
                LogUtil.debugLog(this, "sendToWeixin", "--msg.thumbData  " + msg.thumbData.length);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isTimeline == false ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            result = api.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(result) {
            if(mShareResultListener != null) {
                mShareResultListener.onSuccess(9, "weixin", "true");
            }
        } else {
            if(mShareResultListener != null) {
                mShareResultListener.onError(9, "weixin", "false");
            }
        }
    }

    /**
     * Encodes the bitmap as PNG, for which the quality value is ignored, and recycles it when
     * needRecycle is true, so callers must not use the bitmap afterwards.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Prefixes the current time in milliseconds with the type, e.g. "img" and 12345 give
     * "img12345"; a null type gives just the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void setShareResultListener(ShareResultListener listener) {
        mShareResultListener = listener;
    }

    /**
     * Static form of checkWeixinVersion for a caller-supplied api, comparing it with the same
     * threshold.
     */
    public static boolean isTimelineSupport(IWXAPI api) {
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * The current version's shares report these types: 1 Sina, 2 Qzone (Weixin still reports 9).
     */
    private static final int TYPE_SINA = 1;
    private static final int TYPE_QZONE = 2;

    /**
     * Uses the Sina token stored in the current account's user settings, and a fresh
     * Oauth2AccessToken when there is no current account.
     */
    private Oauth2AccessToken sinaToken() {
        Account account = AccountStore.getInstance().getCurrentAccount(WApplication.getContext());
        return account == null ? new Oauth2AccessToken() : account.getUserSettings().getSinaAccessToken();
    }

    /**
     * Shared by all share2Sina overloads; it reports type 1 with the localized Sina name and skips
     * the call when no listener is set.
     */
    private final AsyncHttpResponseHandler shareToSinaResponse = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            if (mShareResultListener != null) {
                mShareResultListener.onSuccess(TYPE_SINA, WApplication.getContext().getString(R.string.sina), content);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (mShareResultListener != null) {
                // Prefers the response body; with no body it sends the error message, which
                // String.valueOf turns into "null" when the message is null.
                mShareResultListener.onError(TYPE_SINA, WApplication.getContext().getString(R.string.sina),
                        content != null ? content : String.valueOf(error.getMessage()));
            }
        }
    };

    /**
     * Posts the text to the current account's Sina Weibo.
     */
    public void share2Sina(String content) {
        // Text-only post, using the current account's token through sinaToken.
        new VellefenSinaApi(sinaToken()).upLoadStatuses(content, shareToSinaResponse);
    }

    public void share2Sina(String content, String image, float lat, float lon) {
        // Converts the float coordinates to decimal strings, e.g. 31.5f becomes "31.5", then uses
        // the String overload.
        share2Sina(content, image, "" + lat, "" + lon);
    }

    /**
     * Posts the text with the picture: a web picture by its URL, else the local file.
     */
    public void share2Sina(String content, String image, String lat, String lon) {
        VellefenSinaApi api = new VellefenSinaApi(sinaToken());
        // Any image value starting with http, including https, is sent as a URL; anything else,
        // null included, goes through the local file upload.
        if (image != null && image.startsWith("http")) {
            api.uploadUrlText(content, image, lat, lon, shareToSinaResponse);
        } else {
            api.upload(content, image, lat, lon, shareToSinaResponse);
        }
    }

    /**
     * Creates and registers api with the application context only if it is still null; unlike
     * registAppId it handles no activity intent, so an api already set by registAppId is kept.
     */
    private void checkWeixinApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(WApplication.getContext(), "YOUR_WEIXIN_APP_ID", true);
            api.registerApp("YOUR_WEIXIN_APP_ID");
        }
    }

    /**
     * Shares the web page to a Weixin friend, with the picture as its thumb.
     */
    public void share2Weixin(String title, Bitmap thumb, String webUrl) {
        // Shares a ready bitmap as the thumbnail to a chat session, making sure api exists first.
        checkWeixinApi();
        shareWebPageToWeixin(webUrl, title, thumb, false);
    }

    public void share2Weixin(String title, String imageUrl, String webUrl) {
        checkWeixinApi();
        // Passes title, page URL, thumbnail URL in that order to load the thumbnail before sending
        // to a chat session.
        shareWebPageToWeixin(title, webUrl, imageUrl, false);
    }

    /**
     * Shares the web page to the Weixin moments.
     */
    public void share2WeixinCircle(String title, String imageUrl, String webUrl) {
        checkWeixinApi();
        // Same as share2Weixin with a thumbnail URL, but sends to the timeline.
        shareWebPageToWeixin(title, webUrl, imageUrl, true);
    }

    /**
     * Shares the page to Qzone through the QQ app.
     */
    public void share2Qzone(String content, String imageUrl, String webUrl, final ShareResultListener listener) {
        // The listener is also stored in the shared field, so it receives later results from the
        // other share methods as well.
        mShareResultListener = listener;
        Bundle params = new Bundle();
        params.putString("title", content);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", webUrl);
        final String name = WApplication.getContext().getString(R.string.qzone);
        // Opens the Qzone share from the current top activity; this call's results go straight to
        // the given listener with type 2 and the localized Qzone name.
        Tencent.createInstance("YOUR_QQ_APP_ID", WApplication.getContext()).shareToQzone(ActivityUtil.getTopActivity(), params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                listener.onSuccess(TYPE_QZONE, name, String.valueOf(response));
            }

            @Override
            public void onError(UiError error) {
                listener.onError(TYPE_QZONE, name, error.errorMessage);
            }

            @Override
            public void onCancel() {
                // A cancelled share is reported through onError with the localized cancel text.
                listener.onError(TYPE_QZONE, name, WApplication.getContext().getString(R.string.share_cancel));
            }
        });
    }

	/**
	 * Returns the same shared listener field that setShareResultListener and share2Qzone write.
	 */
	public ShareResultListener getmShareResultListener() {
		return mShareResultListener;
	}

	/**
	 * Writes the same field as setShareResultListener; whichever setter runs last decides who
	 * receives the results.
	 */
	public void setmShareResultListener(ShareResultListener mShareResultListener) {
		this.mShareResultListener = mShareResultListener;
	}

}
