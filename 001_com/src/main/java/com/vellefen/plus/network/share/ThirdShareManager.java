package com.vellefen.plus.network.share;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.openapi.VellefenSinaApi;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vellefen.plus.R;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.system.AccountStore;

/**
 * Shares to the other platforms.
 */
public class ThirdShareManager {

    /**
     * The first WeChat API level that can post to the moments timeline.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private static ThirdShareManager instance;
    private ShareResultListener mShareResultListener;

    /**
     * Told how a share went: the platform's type (2 Sina, 9 WeChat), its name and the answer.
     */
    public interface ShareResultListener {
        void onSuccess(int type, String typeStr, String success);

        void onError(int type, String typeStr, String errorMsg);
    }

    public static synchronized ThirdShareManager getInstance() {
        if (instance == null) {
            instance = new ThirdShareManager();
        }
        return instance;
    }

    public static boolean isTimelineSupport(IWXAPI api) {
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    public void setShareResultListener(ShareResultListener listener) {
        mShareResultListener = listener;
    }

    /**
     * Sends a web page to a WeChat chat: the text as its title and description, the link as the
     * page. Fails where WeChat is not installed.
     */
    public void share2Weixin(String text, String imageUrl, String url) {
        IWXAPI api = WXAPIFactory.createWXAPI(WApplication.getContext(), "WEIXIN_APP_ID_PLACEHOLDER", false);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = text;
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        boolean sent = api.isWXAppInstalled() && api.sendReq(req);
        if (mShareResultListener != null) {
            String name = WApplication.getContext().getString(R.string.weixin);
            if (sent) {
                mShareResultListener.onSuccess(9, name, "true");
            } else {
                mShareResultListener.onError(9, name, "false");
            }
        }
    }

    /**
     * Posts the text as a status on Sina Weibo with the current account's Sina token.
     */
    public void share2Sina(String content) {
        final String name = WApplication.getContext().getString(R.string.sina);
        new VellefenSinaApi(AccountStore.getInstance().getCurrentAccount(WApplication.getContext())
                .getUserSettings().getSinaAccessToken()).upLoadStatuses(content, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (mShareResultListener != null) {
                    mShareResultListener.onSuccess(2, name, response);
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                if (mShareResultListener != null) {
                    mShareResultListener.onError(2, name, response != null ? response : String.valueOf(error));
                }
            }
        });
    }
}
