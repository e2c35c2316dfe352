/*
 * Part of the stand-in server (see StandInServer): the calls only the app's older version makes.
 * Registration, its own account and privacy config, the notification counters its poll reads
 * and resets, and the version file its main screen and its settings check (the bindings are
 * OlderUploadRoutes').
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

class OlderAccountRoutes {

    private final StandInServer s;
    /** When each user last reset the count of the friends' news, in seconds. */
    private final Map<String, Long> friendNewsSeen = new HashMap<String, Long>();

    OlderAccountRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.openRoute("account/register", this::register);
        s.route("profile/me", c -> {
            JsonObject out = new JsonObject();
            out.add("user", s.userJson(c.userId, c.userId));
            String email = s.emailOf(c.userId);
            if (email != null) {
                out.getAsJsonObject("user").addProperty("email", email);
            }
            return s.json(out);
        });
        s.route("profile/get_private_config", c -> {
            JsonObject user = s.users.get(c.userId);
            JsonObject out = new JsonObject();
            for (String key : new String[]{"comment_config", "dm_config", "share_config"}) {
                out.addProperty(key, user.has(key) ? user.get(key).getAsInt() : 0);
            }
            return s.json(out);
        });
        // The older poll reads this answer as a bare array, outside the envelope.
        s.route("notify/counter", c -> new StandInServer.Reply(200, MessageRoutes.unreadCounts(s, c.userId, true).toString(), "text/plain"));
        s.route("notify/reset_counter", c -> {
            int type = c.intParam("type", 0);
            for (JsonObject a : s.actions) {
                boolean dm = a.get("action").getAsInt() == 9;
                if (a.get("to").getAsString().equals(c.userId)
                        && (type == 9 ? dm && a.get("from").getAsString().equals(c.param("to_uid")) : !dm)) {
                    a.addProperty("unread", false);
                }
            }
            return StandInServer.ok();
        });
        s.route("notify/friend_notify_count", c -> {
            long seen = friendNewsSeen.containsKey(c.userId) ? friendNewsSeen.get(c.userId) : 0;
            int count = 0;
            for (JsonObject a : s.actions) {
                String from = a.get("from").getAsString();
                if (s.follows.contains(c.userId + ">" + from) && !a.get("to").getAsString().equals(c.userId)
                        && a.get("init_time").getAsLong() > seen) {
                    count++;
                }
            }
            if ("1".equals(c.param("reset"))) {
                friendNewsSeen.put(c.userId, System.currentTimeMillis() / 1000);
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", count);
            return s.json(out);
        });
        s.openRoute("versioncheck/update.txt", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("curVersion", Double.parseDouble(s.latestVersion.get("name").getAsString()));
            out.addProperty("forceUpdate", s.latestVersion.get("force").getAsBoolean());
            JsonArray info = new JsonArray();
            info.add(s.latestVersion.get("description").getAsString());
            out.add("updateInfo", info);
            return new StandInServer.Reply(200, out.toString(), "text/plain");
        });
        s.openRoute("versioncheck/androidupdate.txt", s.handler("versioncheck/update.txt"));
    }

    /**
     * A new user from the form: the e-mail not yet registered, the name free, without spaces and
     * at most 20 characters; answers the token pair as a login does.
     */
    private StandInServer.Reply register(StandInServer.Call c) {
        String email = c.param("email");
        String name = c.param("name");
        String password = c.param("password");
        if (email == null || name == null || password == null || email.isEmpty() || name.isEmpty() || password.isEmpty()) {
            return StandInServer.error(1, "parameter missing");
        }
        if (s.userIdByEmail.containsKey(email)) {
            return StandInServer.error(2, "email registered");
        }
        for (JsonObject user : s.users.values()) {
            if (user.get("name").getAsString().equalsIgnoreCase(name)) {
                return StandInServer.error(3, "name taken");
            }
        }
        if (name.contains(" ")) {
            return StandInServer.error(4, "name has spaces");
        }
        if (name.length() > 20) {
            return StandInServer.error(6, "name too long");
        }
        String userId = s.newId();
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("name", name);
        user.addProperty("avatar", c.param("avatar") == null ? "" : c.param("avatar"));
        user.addProperty("gender", c.param("gender") == null ? "" : c.param("gender"));
        user.addProperty("created_at", System.currentTimeMillis() / 1000);
        user.addProperty("new_user", true);
        if (c.param("sina_id") != null && !c.param("sina_id").isEmpty()) {
            user.addProperty("sina_id", c.param("sina_id"));
        }
        s.users.put(userId, user);
        s.userIdByEmail.put(email, userId);
        s.passwordByEmail.put(email, password);
        return s.json(s.tokenReply(userId));
    }
}
