/*
 * Part of the stand-in server (see StandInServer): the calls of the app's older version (Call.old)
 * for its timelines, profiles, comments, messages, discover page, favourite folders, parties and
 * settings. Where a current route serves the same call, an older call gets its answer with the keys
 * the older models read (model.Note, User, Comment, Tag, Favour, Topic, Popular, Message,
 * DirectMessage); the calls only the older version makes are answered here.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Old2Routes {

    private final StandInServer s;

    Old2Routes(StandInServer server) {
        s = server;
    }

    void register() {
        for (String route : new String[]{"note/friend_timeline", "note/get"}) {
            older(route);
        }
        s.route("timeline/banner_list", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement banner : s.seedSection("older").getAsJsonArray("banners")) {
                list.add(banner);
            }
            return s.json(list);
        });
    }

    /**
     * An older call of a current route gets the current answer in the older keys: the list under
     * "response" itself, a like as favour 1, a follow as 1, a comment's time as init_time.
     */
    private void older(String route) {
        StandInServer.Handler current = s.handler(route);
        s.route(route, c -> {
            StandInServer.Reply reply = current.handle(c);
            if (!c.old || !reply.type.startsWith("application/json")) {
                return reply;
            }
            JsonElement body = JsonParser.parseString(new String(reply.body, java.nio.charset.StandardCharsets.UTF_8));
            if (body.isJsonObject() && body.getAsJsonObject().has("error_code")) {
                return reply;
            }
            if (body.isJsonObject() && body.getAsJsonObject().has("response")) {
                body = body.getAsJsonObject().get("response");
            }
            return s.json(older(body));
        });
    }

    private static final List<String> FLAGS = Arrays.asList("following", "followed", "blocking", "blocked");

    static JsonElement older(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement each : e.getAsJsonArray()) {
                out.add(older(each));
            }
            return out;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject in = e.getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> each : in.entrySet()) {
            String key = each.getKey();
            JsonElement value = each.getValue();
            if (key.equals("liked") && value.isJsonPrimitive()) {
                out.addProperty("favour", value.getAsBoolean() ? 1 : 0);
            } else if (FLAGS.contains(key) && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                out.addProperty(key, value.getAsBoolean() ? 1 : 0);
            } else {
                out.add(key, older(value));
            }
        }
        if (in.has("comment_id") && in.has("created_at") && !in.has("init_time")) {
            out.addProperty("init_time", in.get("created_at").getAsLong());
        }
        return out;
    }
}
