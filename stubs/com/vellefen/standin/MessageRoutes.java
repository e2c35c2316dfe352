/*
 * Part of the stand-in server (see StandInServer): direct messages, the notifications and the
 * friends' feed made of the recorded actions, their unread counts, searching the users one
 * follows, and the push registration.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

class MessageRoutes {

    private final StandInServer s;

    /** The direct messages by id: {id, from, to, text, created_at}. */
    private final Map<String, JsonObject> messages = new LinkedHashMap<String, JsonObject>();

    MessageRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        seed();
        s.route("directmessage/with", this::conversations);
        s.route("directmessage/timeline", this::conversation);
        s.route("directmessage/create", this::create);
        s.route("directmessage/delete", c -> {
            JsonObject dm = messages.get(c.param("dm_id"));
            if (dm == null || !between(dm, c.userId, c.param("to_id"))) {
                return StandInServer.error(20601, "message not exists");
            }
            messages.remove(c.param("dm_id"));
            return StandInServer.ok();
        });
        s.route("directmessage/deleteall", c -> {
            messages.values().removeIf(dm -> between(dm, c.userId, c.param("to_id")));
            return StandInServer.ok();
        });
        s.route("user/all_actionnotifies", c -> notifies(c, false));
        s.route("user/atme_actionnotifies", c -> notifies(c, true));
        s.route("user/actionnotify/unread_num", c -> s.json(unreadCounts(s, c.userId, false)));
        s.route("user/actionnotify/clean_unread", c -> {
            List<String> types = Arrays.asList(String.valueOf(c.param("action")).split(","));
            for (JsonObject a : s.actions) {
                if (a.get("to").getAsString().equals(c.userId) && types.contains(kind(a))) {
                    a.addProperty("unread", false);
                }
            }
            return StandInServer.ok();
        });
        s.route("user/dm/clean_unread", c -> {
            List<String> senders = Arrays.asList(String.valueOf(c.param("from_ids")).split(","));
            for (JsonObject a : s.actions) {
                if (a.get("to").getAsString().equals(c.userId) && a.get("action").getAsInt() == 9
                        && senders.contains(a.get("from").getAsString())) {
                    a.addProperty("unread", false);
                }
            }
            return StandInServer.ok();
        });
        s.route("friend/actionnotifies", this::friendFeed);
        s.route("search/friend", this::searchFriend);
        s.route("profile/followings", c -> {
            String user = c.param("user_id");
            List<String> ids = new ArrayList<String>();
            for (String f : s.follows) {
                if (f.startsWith(user + ">")) {
                    ids.add(f.substring(f.indexOf('>') + 1));
                }
            }
            return s.json(s.usersJson(StandInServer.page(ids, ids, c, 20), c.userId));
        });
        s.route("push/register", c -> {
            if (c.param("push_token") == null || c.param("push_token").length() == 0) {
                return StandInServer.error(20701, "no push token");
            }
            return StandInServer.ok();
        });
    }

    /**
     * The seed's messages, and the actions its follows, likes, comments and messages made.
     */
    private void seed() {
        for (com.google.gson.JsonElement e : s.seedList("messages")) {
            JsonObject dm = e.getAsJsonObject();
            messages.put(dm.get("id").getAsString(), dm);
        }
        for (String f : s.follows) {
            s.recordAction(1, f.substring(0, f.indexOf('>')), f.substring(f.indexOf('>') + 1));
        }
        for (Map.Entry<String, java.util.Set<String>> e : s.likes.entrySet()) {
            for (String user : e.getValue()) {
                JsonObject a = s.recordAction(2, user, s.notes.get(e.getKey()).get("user_id").getAsString());
                if (a != null) {
                    a.addProperty("note_id", e.getKey());
                }
            }
        }
        for (JsonObject comment : s.comments.values()) {
            commentActions(s, comment);
        }
        for (JsonObject dm : messages.values()) {
            s.recordAction(9, dm.get("from").getAsString(), dm.get("to").getAsString());
        }
    }

    /**
     * A comment tells the note's author (5), the author of the comment it answers (6) and each
     * user it names with @ (13).
     */
    static void commentActions(StandInServer s, JsonObject comment) {
        String from = comment.get("user_id").getAsString();
        String noteId = comment.get("note_id").getAsString();
        List<JsonObject> told = new ArrayList<JsonObject>();
        told.add(s.recordAction(5, from, s.notes.get(noteId).get("user_id").getAsString()));
        if (comment.has("reply_id") && s.comments.containsKey(comment.get("reply_id").getAsString())) {
            told.add(s.recordAction(6, from, s.comments.get(comment.get("reply_id").getAsString()).get("user_id").getAsString()));
        }
        String content = comment.get("content").getAsString();
        for (JsonObject user : s.users.values()) {
            if (content.contains("@" + user.get("name").getAsString())) {
                told.add(s.recordAction(13, from, user.get("user_id").getAsString()));
            }
        }
        for (JsonObject a : told) {
            if (a != null) {
                a.addProperty("note_id", noteId);
                a.addProperty("comment_id", comment.get("comment_id").getAsString());
            }
        }
    }

    private static boolean between(JsonObject dm, String a, String b) {
        String from = dm.get("from").getAsString();
        String to = dm.get("to").getAsString();
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    private JsonObject dmJson(JsonObject dm, String viewerId) {
        JsonObject out = new JsonObject();
        out.addProperty("id", dm.get("id").getAsString());
        out.addProperty("text", dm.get("text").getAsString());
        out.addProperty("created_at", dm.get("created_at").getAsLong());
        out.add("sender", s.userJson(dm.get("from").getAsString(), viewerId));
        out.add("reciever", s.userJson(dm.get("to").getAsString(), viewerId));
        return out;
    }

    /**
     * One page of the records, newest first, each as toJson writes it, under the key.
     */
    private StandInServer.Reply page(String key, List<JsonObject> newestFirst, StandInServer.Call c, int defCount,
                                     BiFunction<JsonObject, String, JsonObject> toJson) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject record : newestFirst) {
            ids.add(record.get("id").getAsString());
        }
        JsonArray list = new JsonArray();
        for (JsonObject record : StandInServer.page(newestFirst, ids, c, defCount)) {
            list.add(toJson.apply(record, c.userId));
        }
        JsonObject out = new JsonObject();
        out.add(key, list);
        return s.json(out);
    }

    /** The caller's conversations: the latest message with each other user, newest first. */
    private StandInServer.Reply conversations(StandInServer.Call c) {
        Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
        for (JsonObject dm : messages.values()) {
            String from = dm.get("from").getAsString();
            String to = dm.get("to").getAsString();
            if (from.equals(c.userId) || to.equals(c.userId)) {
                latest.put(from.equals(c.userId) ? to : from, dm);
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>(latest.values());
        list.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return page("response", list, c, 20, this::dmJson);
    }

    /** The messages between the caller and to_id, newest first. */
    private StandInServer.Reply conversation(StandInServer.Call c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject dm : messages.values()) {
            if (between(dm, c.userId, c.param("to_id"))) {
                list.add(0, dm);
            }
        }
        return page("response", list, c, 20, this::dmJson);
    }

    private StandInServer.Reply create(StandInServer.Call c) {
        String to = c.param("to_id");
        String text = c.param("content");
        if (!s.users.containsKey(to)) {
            return StandInServer.error(20003, "user not exists");
        }
        if (text == null || text.trim().length() == 0) {
            return StandInServer.error(20602, "content is empty");
        }
        JsonObject dm = new JsonObject();
        dm.addProperty("id", s.newId());
        dm.addProperty("from", c.userId);
        dm.addProperty("to", to);
        dm.addProperty("text", text);
        dm.addProperty("created_at", System.currentTimeMillis() / 1000);
        messages.put(dm.get("id").getAsString(), dm);
        s.recordAction(9, c.userId, to);
        return s.json(dmJson(dm, c.userId));
    }

    /** An action as the app's notification and feed items read it. */
    private JsonObject actionJson(JsonObject a, String viewerId) {
        JsonObject out = new JsonObject();
        out.addProperty("id", a.get("id").getAsLong());
        out.addProperty("action", a.get("action").getAsInt());
        out.addProperty("init_time", a.get("init_time").getAsLong());
        out.add("from", s.userJson(a.get("from").getAsString(), viewerId));
        out.add("to_user", s.userJson(a.get("to").getAsString(), viewerId));
        JsonArray users = new JsonArray();
        users.add(s.userJson(a.get("to").getAsString(), viewerId));
        out.add("users", users);
        if (a.has("note_id") && s.notes.containsKey(a.get("note_id").getAsString())) {
            JsonObject note = s.noteJson(a.get("note_id").getAsString(), viewerId);
            out.add("note", note);
            JsonArray notes = new JsonArray();
            notes.add(note);
            out.add("notes", notes);
        }
        if (a.has("comment_id") && s.comments.containsKey(a.get("comment_id").getAsString())) {
            out.add("comment", s.commentJson(s.comments.get(a.get("comment_id").getAsString()), viewerId));
        }
        return out;
    }

    /** What others did for the caller, newest first: all but direct messages, or the mentions. */
    private StandInServer.Reply notifies(StandInServer.Call c, boolean atMe) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : s.actions) {
            int action = a.get("action").getAsInt();
            if (a.get("to").getAsString().equals(c.userId) && action != 9
                    && (!atMe || action == 3 || action == 13)) {
                list.add(0, a);
            }
        }
        return page("actions", list, c, 20, this::actionJson);
    }

    /** What the users the caller follows did (follows, likes), newest first. */
    private StandInServer.Reply friendFeed(StandInServer.Call c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : s.actions) {
            int action = a.get("action").getAsInt();
            if (s.follows.contains(c.userId + ">" + a.get("from").getAsString())
                    && (action == 1 || action == 2)) {
                list.add(0, a);
            }
        }
        return page("actions", list, c, 30, this::actionJson);
    }

    /** The kind an action is counted and cleaned under: a mention in a comment (13) as a mention (3). */
    static String kind(JsonObject a) {
        String action = a.get("action").getAsString();
        return "13".equals(action) ? "3" : action;
    }

    /**
     * The user's unread actions counted per type, direct messages per sender:
     * [{"type", "count", "user_id"}], the type a number (as the older version reads it) or a string.
     */
    static JsonArray unreadCounts(StandInServer s, String userId, boolean typeAsNumber) {
        Map<String, JsonObject> counts = new LinkedHashMap<String, JsonObject>();
        for (JsonObject a : s.actions) {
            if (a.get("to").getAsString().equals(userId) && a.get("unread").getAsBoolean()) {
                String type = kind(a);
                String user = "9".equals(type) ? a.get("from").getAsString() : "";
                JsonObject count = counts.get(type + "/" + user);
                if (count == null) {
                    count = new JsonObject();
                    if (typeAsNumber) {
                        count.addProperty("type", Integer.parseInt(type));
                    } else {
                        count.addProperty("type", type);
                    }
                    count.addProperty("count", 0);
                    if (user.length() > 0) {
                        count.addProperty("user_id", user);
                    }
                    counts.put(type + "/" + user, count);
                }
                count.addProperty("count", count.get("count").getAsInt() + 1);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject count : counts.values()) {
            out.add(count);
        }
        return out;
    }

    /** The users the caller follows whose name holds the keyword. */
    private StandInServer.Reply searchFriend(StandInServer.Call c) {
        String keyword = String.valueOf(c.param("keyword")).toLowerCase();
        JsonArray list = new JsonArray();
        for (String f : s.follows) {
            String id = f.substring(f.indexOf('>') + 1);
            JsonObject user = s.users.get(id);
            if (f.startsWith(c.userId + ">") && user != null
                    && user.get("name").getAsString().toLowerCase().contains(keyword)) {
                JsonObject vo = new JsonObject();
                vo.addProperty("user_id", id);
                vo.addProperty("name", user.get("name").getAsString());
                vo.addProperty("avatar", user.get("avatar").getAsString());
                list.add(vo);
            }
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        return s.json(out);
    }
}
