/*
 * Part of the stand-in server (see StandInServer): the outside services the sign-in and share jobs
 * reach. The Weibo API answers for the Weibo accounts and tokens of the seed (tokens the Weibo
 * service would have handed the app), and WeChat trades the seed's authorization codes for
 * tokens; the app's server signs in the users linked to those accounts, or makes new ones.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the Weibo and WeChat calls from the seed's accounts, tokens and codes, and signs in or
 * creates the linked app user through account. Posted statuses are only kept in the statuses list,
 * and the reply's id is that list's size rather than an id issued by Weibo. The friends list comes
 * back whole with both cursors at zero, ignoring Weibo's count and cursor paging.
 */
class ThirdRoutes {

    private final StandInServer s;
    /** The statuses posted to Weibo: "weibo uid: text [picture]" */
    final List<String> statuses = new ArrayList<String>();
    /** WeChat token to openid, for the tokens handed out */
    private final Map<String, String> wxTokens = new HashMap<String, String>();

    ThirdRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.openRoute("2/statuses/update.json", c -> post(c, null));
        s.openRoute("2/statuses/upload.json", c -> post(c, "picture"));
        s.openRoute("2/statuses/upload_url_text.json", c -> post(c, c.param("url")));
        s.openRoute("2/friendships/friends.json", this::friends);
        s.openRoute("account/sina_login", this::sinaLogin);
        s.openRoute("sns/oauth2/access_token", this::wxToken);
        s.openRoute("account/weixin_login", this::wxLogin);
    }

    private JsonObject weibo() {
        return s.seedSection("weibo");
    }

    /** The Weibo uid a token belongs to, or null. */
    private String weiboUid(String token) {
        JsonElement uid = token == null ? null : weibo().getAsJsonObject("tokens").get(token);
        return uid == null ? null : uid.getAsString();
    }

    private static StandInServer.Reply weiboError(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        out.addProperty("error_code", code);
        return new StandInServer.Reply(400, out.toString(), "application/json");
    }

    private StandInServer.Reply post(StandInServer.Call c, String picture) {
        String uid = weiboUid(c.param("access_token"));
        if (uid == null) {
            return weiboError(21332, "invalid_access_token");
        }
        String status = c.param("status");
        if (status == null || status.length() == 0) {
            return weiboError(20008, "content is null");
        }
        synchronized (statuses) {
            statuses.add(uid + ": " + status + (picture == null ? "" : " [" + picture + "]"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", statuses.size());
        out.addProperty("text", status);
        return s.json(out);
    }

    private StandInServer.Reply friends(StandInServer.Call c) {
        String uid = weiboUid(c.param("access_token"));
        if (uid == null || !uid.equals(c.param("uid"))) {
            return weiboError(21332, "invalid_access_token");
        }
        JsonArray users = new JsonArray();
        JsonArray ids = weibo().getAsJsonObject("friends").getAsJsonArray(uid);
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            users.add(weiboUser(id.getAsString()));
        }
        JsonObject out = new JsonObject();
        out.add("users", users);
        out.addProperty("next_cursor", 0);
        out.addProperty("previous_cursor", 0);
        out.addProperty("total_number", users.size());
        return s.json(out);
    }

    private JsonObject weiboUser(String uid) {
        for (JsonElement u : weibo().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(uid)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Signs in the app user linked to the Weibo account, making one when there is none.
     */
    private StandInServer.Reply sinaLogin(StandInServer.Call c) {
        String uid = weiboUid(c.param("access_token"));
        if (uid == null || !uid.equals(c.param("uid"))) {
            return StandInServer.error(21332, "invalid sina token");
        }
        JsonObject weiboUser = weiboUser(uid);
        return account("sina_id", uid, weiboUser.get("name").getAsString(), weiboUser.get("profile_image_url").getAsString());
    }

    private StandInServer.Reply account(String linkKey, String linkId, String name, String avatar) {
        String userId = null;
        for (JsonObject user : s.users.values()) {
            if (user.has(linkKey) && user.get(linkKey).getAsString().equals(linkId)) {
                userId = user.get("user_id").getAsString();
            }
        }
        boolean isNew = userId == null;
        if (isNew) {
            userId = s.newId();
            JsonObject user = new JsonObject();
            user.addProperty("user_id", userId);
            user.addProperty("name", name);
            user.addProperty("avatar", avatar);
            user.addProperty("created_at", System.currentTimeMillis() / 1000);
            user.addProperty(linkKey, linkId);
            user.addProperty("new_user", true);
            s.users.put(userId, user);
        }
        JsonObject out = s.tokenReply(userId);
        out.addProperty("is_new_user", isNew);
        out.add("user", s.userJson(userId, userId));
        return s.json(out);
    }

    /**
     * WeChat's endpoint also checks appid, secret and grant_type, returns a refresh_token and lets
     * each code be used once. This one accepts any call carrying a seeded code, gives no refresh
     * token, and lets the same code be traded again.
     */
    private StandInServer.Reply wxToken(StandInServer.Call c) {
        JsonElement openid = c.param("code") == null ? null : s.seedSection("weixin").getAsJsonObject("codes").get(c.param("code"));
        JsonObject out = new JsonObject();
        if (openid == null) {
            out.addProperty("errcode", 40029);
            out.addProperty("errmsg", "invalid code");
            return s.json(out);
        }
        String token = "wx-" + s.newId();
        wxTokens.put(token, openid.getAsString());
        out.addProperty("access_token", token);
        out.addProperty("expires_in", 7200);
        out.addProperty("openid", openid.getAsString());
        out.addProperty("scope", "snsapi_userinfo");
        return s.json(out);
    }

    private StandInServer.Reply wxLogin(StandInServer.Call c) {
        String openid = wxTokens.get(c.param("access_token"));
        if (openid == null || !openid.equals(c.param("uid"))) {
            return StandInServer.error(40001, "invalid weixin token");
        }
        return account("weixin_openid", openid, "wx_" + openid.substring(openid.length() - 4), "{base}/images/avatar_" + openid + ".png");
    }
}
