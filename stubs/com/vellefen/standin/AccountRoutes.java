/*
 * Part of the stand-in server (see StandInServer): signing in, profiles and following.
 */
package com.vellefen.standin;

import com.google.gson.JsonObject;

class AccountRoutes {

    private final StandInServer s;

    AccountRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.openRoute("oauth/access_token", this::accessToken);
        s.route("profile/user", c -> {
            JsonObject user = s.userJson(c.param("user_id"), c.userId);
            return user == null ? StandInServer.error(20003, "user not exists") : s.json(user);
        });
        s.route("profile/follow", this::follow);
    }

    /**
     * xAuth: the e-mail and the SHA-1 of the password, signed with the consumer secret alone.
     */
    private StandInServer.Reply accessToken(StandInServer.Call c) {
        String url = s.baseUrl() + "/profile.server.example/v3/oauth/access_token";
        if (c.param("oauth_signature") == null
                || !StandInServer.sign(StandInServer.baseString(url, c.params), "").equals(c.param("oauth_signature"))) {
            return StandInServer.httpError(401, 4, "signature does not verify");
        }
        String email = c.param("x_auth_username");
        String password = s.passwordByEmail.get(email);
        if (password == null) {
            return StandInServer.httpError(403, 5, "no such account");
        }
        // the older version sends the password itself (over SSL), the current one its SHA-1
        String given = c.old ? StandInServer.sha1Hex(c.param("x_auth_password")) : c.param("x_auth_password");
        if (!StandInServer.sha1Hex(password).equalsIgnoreCase(given)) {
            return StandInServer.httpError(403, 1, "password incorrect");
        }
        String userId = s.userIdByEmail.get(email);
        JsonObject out = s.tokenReply(userId);
        out.add("user", s.userJson(userId, userId));
        return s.json(out);
    }

    private StandInServer.Reply follow(StandInServer.Call c) {
        String to = c.param("to_id");
        if (!s.users.containsKey(to)) {
            return StandInServer.error(20003, "user not exists");
        }
        String edge = c.userId + ">" + to;
        if ("follow".equals(c.param("action"))) {
            if (s.follows.add(edge)) {
                s.recordAction(1, c.userId, to);
            }
        } else {
            s.follows.remove(edge);
        }
        return s.json(s.userJson(to, c.userId));
    }
}
