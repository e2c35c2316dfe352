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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OlderContentRoutes {

    private final StandInServer s;

    /** The favourite folders by "user>cat_id": {cat_id, cat_name, belong_id, pos}. */
    private final Map<String, JsonObject> folders = new LinkedHashMap<String, JsonObject>();
    /** "user>cat_id>note" for each note put in a folder, in the order they were. */
    private final Set<String> folderNotes = new LinkedHashSet<String>();

    OlderContentRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        for (String route : new String[]{"note/friend_timeline", "note/get", "note/like", "note/like_list", "note/delete",
                "note/spam", "note/exif", "note/user_timeline", "note/hot_timeline", "note/like_timeline", "comment/list",
                "comment/create", "comment/delete", "profile/followers", "profile/followings", "profile/spam", "user/tags",
                "user/tag_timeline", "directmessage/with", "directmessage/timeline", "directmessage/create",
                "directmessage/delete", "directmessage/deleteall", "recommend/hotuser", "profile/recommend",
                "search/friend", "feedback"}) {
            older(route);
        }
        s.oldRoute("profile/user", c -> {
            JsonObject user = s.userJson(c.param("user_id"), c.param("from_id"));
            if (user != null) {
                user.addProperty("favour_c", folderNoteIds(c.param("user_id"), null).size());
            }
            return user == null ? StandInServer.error(20003, "user not exists") : s.json(withUser(user));
        });
        s.oldRoute("profile/follow", this::follow);
        s.oldRoute("account/info", c -> {
            JsonObject user = s.userJson(c.param("user_id"), c.param("from_id"));
            return user == null ? StandInServer.error(20003, "user not exists") : s.json(older(user));
        });
        s.route("profile/ban", c -> ban(c, true));
        s.route("profile/unban", c -> ban(c, false));
        s.route("profile/remove_follower", c -> {
            s.follows.remove(c.param("to_id") + ">" + c.userId);
            return s.json(status("remove", "success"));
        });
        s.route("profile/follow_batch", c -> {
            for (JsonElement id : JsonParser.parseString(c.param("following_ids")).getAsJsonArray()) {
                if (s.users.containsKey(id.getAsString()) && s.follows.add(c.userId + ">" + id.getAsString())) {
                    s.recordAction(1, c.userId, id.getAsString());
                }
            }
            return s.json(status("follow", "success"));
        });
        s.route("timeline/banner_list", c -> s.json(seed("banners")));
        s.route("popular/get", this::populars);
        s.oldRoute("topic/list", c -> s.json(page(seed("parties"), "topic_id", c)));
        s.route("topic/recommend_list", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement party : page(seed("parties"), "topic_id", c)) {
                JsonObject entry = new JsonObject();
                entry.add("tag", tagOf(party.getAsJsonObject().get("tag").getAsString()));
                list.add(entry);
            }
            return s.json(list);
        });
        s.route("note/topic_timeline", c -> s.json(entries(notesTagged(partyName(c.param("topic_id")), null, c), c)));
        s.route("topic/hot_people", c -> s.json(usersOf(notesTagged(partyName(c.param("topic_id")), null, c), c)));
        s.route("tag/timeline", c -> {
            List<String> ids = notesTagged(c.param("tag"), c.param("tag_id"), c);
            return s.json(older(s.notesJson("response", ids, c.userId).get("response")));
        });
        s.route("tag/users", c -> s.json(usersOf(notesTagged(c.param("tag"), c.param("tag_id"), c), c)));
        s.route("note/mention_timeline", c -> {
            List<String> ids = new ArrayList<String>();
            String name = "@" + s.users.get(c.userId).get("name").getAsString();
            for (String id : StandInServer.newestFirst(s.notes.keySet())) {
                if (s.notes.get(id).get("description").getAsString().contains(name)) {
                    ids.add(id);
                }
            }
            return s.json(entries(StandInServer.page(ids, ids, c, 20), c));
        });
        s.route("note/with_list", c -> s.json(new JsonArray()));
        s.route("notify/friend_timeline", c -> actions("friend/actionnotifies", c));
        s.route("notify/self_timeline", c -> actions("user/all_actionnotifies", c));
        s.route("favour/create", this::favourCreate);
        s.route("favour/get", c -> c.param("cat_id") == null || c.param("cat_id").length() == 0
                ? s.json(folders(c.param("user_id"), null)) : s.json(folderPage(c.param("user_id"), c.param("cat_id"), c)));
        s.route("favour/cat_get", c -> s.json(folders(c.userId, c.param("note_id"))));
        s.route("favour/getnotes", c -> s.json(folderPage(c.param("user_id"), null, c)));
        s.route("favour/delete", c -> {
            if (!folderNotes.remove(c.userId + ">" + c.param("cat_id") + ">" + c.param("note_id"))) {
                return StandInServer.error(20801, "not in the folder");
            }
            return s.json(folderJson(c.userId, c.param("cat_id"), null));
        });
        s.route("favour/delete_cat", c -> {
            if (folders.remove(c.userId + ">" + c.param("cat_id")) == null) {
                return StandInServer.error(20802, "no such folder");
            }
            folderNotes.removeIf(entry -> entry.startsWith(c.userId + ">" + c.param("cat_id") + ">"));
            JsonObject out = new JsonObject();
            out.addProperty("cat_id", c.param("cat_id"));
            return s.json(out);
        });
        s.route("favour/order", c -> {
            int pos = 0;
            for (JsonElement cat : JsonParser.parseString(c.param("cats")).getAsJsonArray()) {
                JsonObject folder = folders.get(c.param("user_id") + ">" + cat.getAsString());
                if (folder != null) {
                    folder.addProperty("pos", pos++);
                }
            }
            return s.json(folders(c.param("user_id"), null));
        });
        s.route("profile/private_config", c -> {
            JsonObject user = s.users.get(c.userId);
            for (String key : new String[]{"dm_config", "comment_config", "share_config"}) {
                if (c.param(key) != null) {
                    user.addProperty(key, c.intParam(key, 0));
                }
            }
            return s.json(status("private_config", "success"));
        });
    }

    /**
     * An older call of a current route gets the current answer in the older keys: the list under
     * "response" or "actions" itself, a like as favour 1, a follow as 1, a comment's time as init_time.
     */
    private void older(String route) {
        StandInServer.Handler current = s.handler(route);
        s.oldRoute(route, c -> {
            StandInServer.Reply reply = current.handle(c);
            if (!reply.type.startsWith("application/json")) {
                return reply;
            }
            JsonElement body = JsonParser.parseString(new String(reply.body, java.nio.charset.StandardCharsets.UTF_8));
            if (body.isJsonObject() && body.getAsJsonObject().has("error_code")) {
                return reply;
            }
            for (String key : new String[]{"response", "actions"}) {
                if (body.isJsonObject() && body.getAsJsonObject().has(key)) {
                    body = body.getAsJsonObject().get(key);
                }
            }
            return s.json(older(body));
        });
    }

    private static final List<String> FLAGS = Arrays.asList("following", "followed");

    /**
     * The older keys: a note the viewer likes has favour 1; a user the viewer follows has
     * followed 1, one who follows the viewer following 1, one the viewer blocked ban 1.
     */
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
            boolean flag = value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean();
            if (flag && key.equals("liked")) {
                out.addProperty("favour", value.getAsBoolean() ? 1 : 0);
            } else if (flag && FLAGS.contains(key)) {
                out.addProperty(key.equals("following") ? "followed" : "following", value.getAsBoolean() ? 1 : 0);
            } else if (flag && key.equals("blocking")) {
                out.addProperty("ban", value.getAsBoolean() ? 1 : 0);
            } else {
                out.add(key, older(value));
            }
        }
        if (in.has("comment_id") && in.has("created_at") && !in.has("init_time")) {
            out.addProperty("init_time", in.get("created_at").getAsLong());
        }
        return out;
    }

    private static JsonObject withUser(JsonObject user) {
        JsonObject out = new JsonObject();
        out.add("user", older(user));
        return out;
    }

    private static JsonObject status(String action, String status) {
        JsonObject out = new JsonObject();
        out.addProperty("action", action);
        out.addProperty("status", status);
        return out;
    }

    /** What the older profile reads of a follow: the action and its status (ban when blocked). */
    private StandInServer.Reply follow(StandInServer.Call c) {
        String to = c.param("to_id");
        if (!s.users.containsKey(to)) {
            return StandInServer.error(20003, "user not exists");
        }
        String action = c.param("action");
        if (s.blocks.contains(to + ">" + c.userId)) {
            return s.json(status(action, "ban"));
        }
        String edge = c.userId + ">" + to;
        if ("follow".equals(action)) {
            boolean added = s.follows.add(edge);
            if (added) {
                s.recordAction(1, c.userId, to);
            }
            return s.json(status(action, added ? "success" : "followed_before"));
        }
        return s.json(status(action, s.follows.remove(edge) ? "success" : "unfollowed_before"));
    }

    private StandInServer.Reply ban(StandInServer.Call c, boolean add) {
        String to = c.param("to_id");
        if (!s.users.containsKey(to) || to.equals(c.userId)) {
            return StandInServer.error(20003, "user not exists");
        }
        if (add) {
            s.blocks.add(c.userId + ">" + to);
            s.follows.remove(to + ">" + c.userId);
        } else {
            s.blocks.remove(c.userId + ">" + to);
        }
        return s.json(status(add ? "ban" : "unban", "success"));
    }

    private JsonArray seed(String name) {
        return s.seedSection("older").getAsJsonArray(name).deepCopy();
    }

    /** One page of a list in seed order after max_id (by the key given), count long. */
    private static JsonArray page(JsonArray list, String key, StandInServer.Call c) {
        List<String> ids = new ArrayList<String>();
        List<JsonElement> items = new ArrayList<JsonElement>();
        for (JsonElement each : list) {
            ids.add(each.getAsJsonObject().get(key).getAsString());
            items.add(each);
        }
        JsonArray out = new JsonArray();
        for (JsonElement each : StandInServer.pageAfter(items, ids, c, 20)) {
            out.add(each);
        }
        return out;
    }

    private String partyName(String topicId) {
        for (JsonElement party : seed("parties")) {
            if (party.getAsJsonObject().get("topic_id").getAsString().equals(topicId)) {
                return party.getAsJsonObject().get("tag").getAsString();
            }
        }
        return null;
    }

    /** The ids of the notes with the tag (by id, else by name), newest first, a page after max_id. */
    private List<String> notesTagged(String name, String tagId, StandInServer.Call c) {
        List<String> ids = s.notesWithTag(tagId, name, null);
        return StandInServer.page(ids, ids, c, 20);
    }

    /** The tag of that name as the notes carry it, with its note count. */
    private JsonObject tagOf(String name) {
        for (JsonObject note : s.notes.values()) {
            for (JsonElement tag : note.has("tags") ? note.getAsJsonArray("tags") : new JsonArray()) {
                if (tag.getAsJsonObject().get("tag").getAsString().equals(name)) {
                    JsonObject out = tag.getAsJsonObject().deepCopy();
                    out.addProperty("note_count", notesTagged(name, null, new StandInServer.Call()).size());
                    return out;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("tag", name);
        return out;
    }

    /** Notes as {"id", "note"} entries. */
    private JsonArray entries(List<String> ids, StandInServer.Call c) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.add("note", older(s.noteJson(id, c.userId)));
            list.add(entry);
        }
        return list;
    }

    /** The authors of the notes, each once. */
    private JsonArray usersOf(List<String> noteIds, StandInServer.Call c) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : noteIds) {
            ids.add(s.notes.get(id).get("user_id").getAsString());
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(older(s.userJson(id, c.userId)));
        }
        return list;
    }

    /** The picks of the discover page, each with the note, tag, user or party it shows. */
    private StandInServer.Reply populars(StandInServer.Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : page(seed("populars"), "id", c)) {
            JsonObject pick = e.getAsJsonObject();
            if (pick.has("note_id")) {
                pick.add("note", older(s.noteJson(pick.remove("note_id").getAsString(), c.userId)));
            }
            if (pick.has("tag")) {
                pick.add("tag", tagOf(pick.remove("tag").getAsString()));
            }
            if (pick.has("user_id")) {
                pick.add("user", older(s.userJson(pick.remove("user_id").getAsString(), c.userId)));
            }
            if (pick.has("topic_id")) {
                String id = pick.remove("topic_id").getAsString();
                for (JsonElement party : seed("parties")) {
                    if (party.getAsJsonObject().get("topic_id").getAsString().equals(id)) {
                        pick.add("topic", party);
                    }
                }
            }
            list.add(pick);
        }
        return s.json(list);
    }

    /** What a current route of the recorded actions lists, as the older messages read them. */
    private StandInServer.Reply actions(String route, StandInServer.Call c) {
        StandInServer.Reply reply = s.handler(route).handle(c);
        JsonObject body = JsonParser.parseString(new String(reply.body, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        return s.json(older(body.get("actions")));
    }

    // ---- favourite folders ----

    /**
     * A note into a folder: an existing one by cat_id, else a new one by name (or, with no name,
     * the folder of the category belong_id, or cat_id when that names a category).
     */
    private StandInServer.Reply favourCreate(StandInServer.Call c) {
        String noteId = c.param("note_id");
        if (!s.notes.containsKey(noteId)) {
            return StandInServer.error(20101, "note not exists");
        }
        String catId = c.param("cat_id");
        String name = c.param("name");
        JsonObject folder = catId == null || catId.length() == 0 ? null : folders.get(c.userId + ">" + catId);
        if (folder == null) {
            folder = new JsonObject();
            String belong = name != null && name.length() > 0 ? c.param("belong_id") : catId;
            folder.addProperty("cat_id", name != null && name.length() > 0 ? s.newId() : belong);
            folder.addProperty("cat_name", name == null ? "" : name);
            folder.addProperty("belong_id", Integer.parseInt(belong == null || belong.length() == 0 ? "0" : belong));
            folder.addProperty("pos", folders.size());
            folders.put(c.userId + ">" + folder.get("cat_id").getAsString(), folder);
        }
        folderNotes.add(c.userId + ">" + folder.get("cat_id").getAsString() + ">" + noteId);
        return s.json(folderJson(c.userId, folder.get("cat_id").getAsString(), noteId));
    }

    /** The notes in the user's folder (or in all their folders, each once), newest put first. */
    private List<String> folderNoteIds(String userId, String catId) {
        List<String> ids = new ArrayList<String>();
        for (String entry : folderNotes) {
            String[] parts = entry.split(">");
            if (parts[0].equals(userId) && (catId == null || parts[1].equals(catId)) && !ids.contains(parts[2])
                    && s.notes.containsKey(parts[2])) {
                ids.add(0, parts[2]);
            }
        }
        return ids;
    }

    /** A folder with its note count, its latest note and whether the note given is in it. */
    private JsonObject folderJson(String userId, String catId, String noteId) {
        JsonObject folder = folders.containsKey(userId + ">" + catId) ? folders.get(userId + ">" + catId).deepCopy() : new JsonObject();
        folder.addProperty("cat_id", catId);
        List<String> ids = folderNoteIds(userId, catId.equals("0") ? null : catId);
        folder.addProperty("note_count", ids.size());
        if (!ids.isEmpty()) {
            folder.add("note", older(s.noteJson(ids.get(0), userId)));
        }
        if (noteId != null) {
            folder.addProperty("favour", ids.contains(noteId) ? 1 : 0);
        }
        return folder;
    }

    /** The "all" entry (cat_id 0), then the user's folders by their place. */
    private JsonArray folders(String userId, String noteId) {
        JsonArray list = new JsonArray();
        if (noteId == null) {
            JsonObject all = folderJson(userId, "0", null);
            all.addProperty("cat_name", "all");
            list.add(all);
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonObject> e : folders.entrySet()) {
            if (e.getKey().startsWith(userId + ">")) {
                mine.add(e.getValue());
            }
        }
        mine.sort((a, b) -> a.get("pos").getAsInt() - b.get("pos").getAsInt());
        for (JsonObject folder : mine) {
            list.add(folderJson(userId, folder.get("cat_id").getAsString(), noteId));
        }
        return list;
    }

    private JsonArray folderPage(String userId, String catId, StandInServer.Call c) {
        List<String> ids = folderNoteIds(userId, catId);
        return entries(StandInServer.pageAfter(ids, ids, c, 20), c);
    }
}
