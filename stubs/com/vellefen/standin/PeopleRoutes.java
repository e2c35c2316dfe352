/*
 * Part of the stand-in server (see StandInServer): people. A user by name, followers, a user's
 * notes and boards, the blacklist and reports, my account (details, name check, edit, avatar and cover
 * uploads), searching users and boards, and the recommended users.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class PeopleRoutes {

    private final StandInServer s;

    PeopleRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.route("profile/followers", c -> userPage(followers(c.param("user_id")), c));
        s.route("user/blacklist/list", c -> userPage(blocked(c.userId), c));
        s.route("user/blacklist/add", c -> block(c, true));
        s.route("user/blacklist/del", c -> block(c, false));
        s.route("profile/spam", c -> {
            if (!s.users.containsKey(c.param("to_id"))) {
                return StandInServer.error(20003, "user not exists");
            }
            s.reports.add(c.userId + ": user " + c.param("to_id"));
            return StandInServer.ok();
        });
        s.route("profile/user/name", c -> {
            for (JsonObject user : s.users.values()) {
                if (user.get("name").getAsString().equals(c.param("user_name"))) {
                    return s.json(s.userJson(user.get("user_id").getAsString(), c.userId));
                }
            }
            return StandInServer.error(20003, "user not exists");
        });
        s.route("note/user_timeline", this::userTimeline);
        s.route("user/pagination/boards", this::userBoards);
        s.route("account/info", c -> {
            JsonObject user = s.userJson(c.userId, c.userId);
            String email = s.emailOf(c.userId);
            if (email != null) {
                user.addProperty("email", email);
            }
            return s.json(user);
        });
        s.route("account/nameexist", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("response", nameTaken(c.param("name"), c.userId) ? 1 : 0);
            return s.json(out);
        });
        s.route("account/updateinfo", this::updateInfo);
        s.route("account/updateavatar", c -> upload(c, "avatar"));
        s.route("account/update_background", c -> upload(c, "background_url"));
        s.route("search/user", this::searchUsers);
        s.route("search/board", this::searchBoards);
        s.route("recommend/hotuser", c -> recommend(c, false));
        s.route("profile/recommend", c -> recommend(c, true));
    }

    /** Who follows the user, latest first. */
    private List<String> followers(String userId) {
        List<String> ids = new ArrayList<String>();
        for (String f : s.follows) {
            if (f.endsWith(">" + userId)) {
                ids.add(0, f.substring(0, f.indexOf('>')));
            }
        }
        return ids;
    }

    private List<String> blocked(String userId) {
        List<String> ids = new ArrayList<String>();
        for (String b : s.blocks) {
            if (b.startsWith(userId + ">")) {
                ids.add(0, b.substring(b.indexOf('>') + 1));
            }
        }
        return ids;
    }

    /** A page of users after the cursor max_id (the last id of the page before). */
    private StandInServer.Reply userPage(List<String> ids, StandInServer.Call c) {
        return s.json(s.usersJson(StandInServer.pageAfter(ids, ids, c, 20), c.userId));
    }

    private StandInServer.Reply block(StandInServer.Call c, boolean add) {
        String to = c.param("user_id");
        if (!s.users.containsKey(to) || to.equals(c.userId)) {
            return StandInServer.error(20003, "user not exists");
        }
        if (add) {
            s.blocks.add(c.userId + ">" + to);
        } else {
            s.blocks.remove(c.userId + ">" + to);
        }
        return StandInServer.ok();
    }

    /** The user's notes, newest first. */
    private StandInServer.Reply userTimeline(StandInServer.Call c) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject note : s.notes.values()) {
            if (note.get("user_id").getAsString().equals(c.param("user_id"))) {
                ids.add(note.get("note_id").getAsString());
            }
        }
        ids = StandInServer.newestFirst(ids);
        return s.json(s.notesJson("response", StandInServer.page(ids, ids, c, 24), c.userId));
    }

    /** The user's boards, newest first, by page number from 1. */
    private StandInServer.Reply userBoards(StandInServer.Call c) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject board : s.boards.values()) {
            if (board.get("user_id").getAsString().equals(c.param("user_id"))) {
                ids.add(board.get("board_id").getAsString());
            }
        }
        return s.json(boardPage(StandInServer.newestFirst(ids), c));
    }

    private JsonObject boardPage(List<String> ids, StandInServer.Call c) {
        int count = c.intParam("count", 20);
        int from = Math.max(c.intParam("page", 1) - 1, 0) * count + c.intParam("skip", 0);
        JsonObject out = s.boardPage(ids.subList(Math.min(from, ids.size()), Math.min(ids.size(), from + count)), c.userId);
        out.addProperty("total_number", ids.size());
        return out;
    }

    private boolean nameTaken(String name, String userId) {
        for (JsonObject user : s.users.values()) {
            if (user.get("name").getAsString().equalsIgnoreCase(name) && !user.get("user_id").getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the fields the edit sends; the location is made of country, state and city. */
    private StandInServer.Reply updateInfo(StandInServer.Call c) {
        String name = c.param("name");
        if (name == null || name.trim().length() == 0 || nameTaken(name.trim(), c.userId)) {
            return StandInServer.error(20004, "name exists");
        }
        JsonObject user = s.users.get(c.userId);
        user.addProperty("name", name.trim());
        StringBuilder location = new StringBuilder();
        for (String key : new String[]{"country", "state", "city", "gender", "description", "web"}) {
            if (c.param(key) != null) {
                user.addProperty(key, c.param(key));
                if (key.equals("country") || key.equals("state") || key.equals("city")) {
                    location.append(location.length() > 0 && c.param(key).length() > 0 ? " " : "").append(c.param(key));
                }
            }
        }
        if (location.length() > 0) {
            user.addProperty("location", location.toString());
        }
        return s.json(s.userJson(c.userId, c.userId));
    }

    /** Stores the uploaded picture under /images/ and gives its URL to the user's field. */
    private StandInServer.Reply upload(StandInServer.Call c, String field) {
        byte[] picture = c.files.get("fileupload");
        if (picture == null || picture.length == 0) {
            return StandInServer.httpError(400, 20005, "no picture");
        }
        String name = "upload_" + s.newId() + ".jpg";
        s.uploads.put(name, picture);
        s.users.get(c.userId).addProperty(field, "{base}/images/" + name);
        return s.json(s.userJson(c.userId, c.userId));
    }

    /** Users whose name holds the query, as {"users": [...]}. */
    private StandInServer.Reply searchUsers(StandInServer.Call c) {
        String query = c.param("query") == null ? "" : c.param("query").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject user : s.users.values()) {
            String id = user.get("user_id").getAsString();
            if (query.length() > 0 && user.get("name").getAsString().toLowerCase().contains(query)
                    && list.size() < c.intParam("count", 30)) {
                list.add(s.userJson(id, c.userId));
            }
        }
        JsonObject out = new JsonObject();
        out.add("users", list);
        return s.json(out);
    }

    /** Boards whose name holds the query (of one user's when user_id is given), newest first. */
    private StandInServer.Reply searchBoards(StandInServer.Call c) {
        String query = c.param("query") == null ? "" : c.param("query").trim().toLowerCase();
        String owner = c.param("user_id");
        List<String> ids = new ArrayList<String>();
        for (JsonObject board : s.boards.values()) {
            if (query.length() > 0 && board.get("board_name").getAsString().toLowerCase().contains(query)
                    && (owner == null || owner.length() == 0 || owner.equals(board.get("user_id").getAsString()))) {
                ids.add(board.get("board_id").getAsString());
            }
        }
        return s.json(boardPage(StandInServer.newestFirst(ids), c));
    }

    /**
     * Users the caller neither is nor follows, most followed first; from Weibo, only those whose
     * Weibo account is a friend of the caller's.
     */
    private StandInServer.Reply recommend(StandInServer.Call c, boolean weibo) {
        JsonObject me = s.users.get(c.userId);
        JsonArray friends = me.has("sina_id") ? s.seedSection("weibo").getAsJsonObject("friends").getAsJsonArray(me.get("sina_id").getAsString()) : null;
        List<String> ids = new ArrayList<String>();
        for (JsonObject user : s.users.values()) {
            String id = user.get("user_id").getAsString();
            if (!id.equals(c.userId) && !s.follows.contains(c.userId + ">" + id)
                    && (!weibo || friends != null && user.has("sina_id") && friends.contains(user.get("sina_id")))) {
                ids.add(id);
            }
        }
        ids.sort((a, b) -> followers(b).size() - followers(a).size());
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(s.userJson(id, c.userId));
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        return s.json(out);
    }
}
