/*
 * Part of the stand-in server (see StandInServer): hot notes, topics and the tags of notes.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TopicRoutes {

    private final StandInServer s;

    TopicRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.route("note/hot_timeline", this::hotNotes);
        s.route("topic/list", c -> {
            JsonObject out = new JsonObject();
            out.add("response", s.seedSection("discover").getAsJsonArray("topics"));
            return s.json(out);
        });
        s.route("note/tag_timeline", this::tagTimeline);
        s.route("user/tag_timeline", c -> {
            List<String> ids = s.notesWithTag(c.param("tag_id"), null, c.param("user_id"));
            return s.json(s.notesJson("response", StandInServer.page(ids, ids, c, 20), c.userId));
        });
        s.route("user/tags", this::userTags);
    }

    /** The notes marked hot, most liked first, each as {"id", "note"}. */
    private StandInServer.Reply hotNotes(StandInServer.Call c) {
        List<String> ids = new ArrayList<String>();
        for (String id : StandInServer.newestFirst(s.notes.keySet())) {
            JsonElement hot = s.notes.get(id).get("hot");
            if (hot != null && hot.getAsBoolean()) {
                ids.add(id);
            }
        }
        ids.sort((a, b) -> s.likesOf(b).size() - s.likesOf(a).size());
        JsonArray list = new JsonArray();
        for (String id : ids.subList(0, Math.min(ids.size(), c.intParam("countperpage", 18)))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.add("note", s.noteJson(id, c.userId));
            list.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        return s.json(out);
    }

    /** The notes of a tag, by its id or else by its name, newest first. */
    private StandInServer.Reply tagTimeline(StandInServer.Call c) {
        List<String> ids = s.notesWithTag(c.param("tag_id"), c.param("tag"), null);
        List<String> page = StandInServer.page(ids, ids, c, 20);
        JsonObject out = s.notesJson("notes", page, c.userId);
        out.addProperty("previous_cursor", page.isEmpty() ? "0" : page.get(0));
        out.addProperty("next_cursor", page.isEmpty() ? "0" : page.get(page.size() - 1));
        return s.json(out);
    }

    /**
     * The tags of a user's notes, newest tag id first, each with the user's latest notes under it
     * ("horizontal_count" of them), its note count and the number of users who use it.
     */
    private StandInServer.Reply userTags(StandInServer.Call c) {
        String userId = c.param("user_id");
        Map<String, JsonObject> tags = new LinkedHashMap<String, JsonObject>();
        for (JsonObject note : s.notes.values()) {
            if (note.get("user_id").getAsString().equals(userId) && note.has("tags")) {
                for (JsonElement e : note.getAsJsonArray("tags")) {
                    tags.put(e.getAsJsonObject().get("tag_id").getAsString(), e.getAsJsonObject());
                }
            }
        }
        List<String> ids = StandInServer.newestFirst(tags.keySet());
        JsonArray list = new JsonArray();
        for (String id : StandInServer.page(ids, ids, c, 20)) {
            JsonObject tag = tags.get(id).deepCopy();
            List<String> mine = s.notesWithTag(id, null, userId);
            tag.add("notes", s.notesJson("notes", mine.subList(0, Math.min(mine.size(), c.intParam("horizontal_count", 1))), c.userId)
                    .get("notes"));
            tag.addProperty("note_count", s.notesWithTag(id, null, null).size());
            Set<String> users = new LinkedHashSet<String>();
            for (String noteId : s.notesWithTag(id, null, null)) {
                users.add(s.notes.get(noteId).get("user_id").getAsString());
            }
            tag.addProperty("user_count", users.size());
            list.add(tag);
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        return s.json(out);
    }
}
