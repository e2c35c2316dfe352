/*
 * Part of the stand-in server (see StandInServer): the app's version and update, the control
 * JSON, feedback, and the actions on a note (report, delete, photo info, liked photos).
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app-server routes for the version check, control JSON, feedback and note actions,
 * and answers each from the StandInServer's in-memory notes, users and latest-version data. The
 * update download returns a short text body under the APK content type, not an installable Android
 * package.
 */
class SystemRoutes {

    private final StandInServer s;
    final List<String> feedbacks = new ArrayList<String>();

    SystemRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.route("version/get", this::version);
        s.openRoute("android.control.json", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("WPUpgradeUrl", "{base}/update.example/vellefen-plus.apk");
            return s.json(out);
        });
        s.openRoute("vellefen-plus.apk", c -> new StandInServer.Reply(200,
                ("update of version " + s.latestVersion.get("name").getAsString()).getBytes(), "application/vnd.android.package-archive"));
        s.openRoute("app-release.apk", s.handler("vellefen-plus.apk"));
        s.route("feedback", c -> {
            if (c.param("desc") == null || c.param("desc").trim().length() == 0) {
                return StandInServer.error(20301, "feedback is empty");
            }
            feedbacks.add(c.userId + ": " + c.param("desc"));
            JsonObject out = new JsonObject();
            out.addProperty("response", "ok");
            return s.json(out);
        });
        s.route("note/spam", c -> {
            if (!s.notes.containsKey(c.param("note_id"))) {
                return StandInServer.error(20101, "note not exists");
            }
            s.reports.add(c.userId + ": note " + c.param("note_id") + " " + c.param("type_id"));
            return StandInServer.ok();
        });
        s.route("note/delete", c -> {
            JsonObject note = s.notes.get(c.param("note_id"));
            if (note == null || !note.get("user_id").getAsString().equals(c.userId)) {
                return StandInServer.error(20102, "not your note");
            }
            s.notes.remove(c.param("note_id"));
            return StandInServer.ok();
        });
        s.route("note/exif", c -> {
            JsonObject note = s.notes.get(c.param("note_id"));
            if (note == null) {
                return StandInServer.error(20101, "note not exists");
            }
            return s.json(note.has("exif") ? note.get("exif") : new JsonObject());
        });
        s.route("note/like_timeline", this::likeTimeline);
    }

    /**
     * Whether the client's version code is older than the latest: need_update, and force_update
     * when the latest says so.
     */
    private StandInServer.Reply version(StandInServer.Call c) {
        int latest = s.latestVersion.get("code").getAsInt();
        boolean older = c.intParam("version", 0) < latest;
        JsonObject out = new JsonObject();
        out.addProperty("version", s.latestVersion.get("name").getAsString());
        out.addProperty("need_update", older ? 1 : 0);
        out.addProperty("force_update", older && s.latestVersion.get("force").getAsBoolean() ? 1 : 0);
        out.addProperty("description", s.latestVersion.get("description").getAsString());
        return s.json(out);
    }

    /** The notes the user liked, newest first, as {"response": [{"id", "note"}]}. */
    private StandInServer.Reply likeTimeline(StandInServer.Call c) {
        String userId = c.param("user_id") == null ? c.userId : c.param("user_id");
        List<String> ids = new ArrayList<String>();
        for (String noteId : s.notes.keySet()) {
            if (s.likesOf(noteId).contains(userId)) {
                ids.add(noteId);
            }
        }
        ids = StandInServer.newestFirst(ids);
        JsonArray list = new JsonArray();
        for (String id : StandInServer.page(ids, ids, c, 20)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.add("note", s.noteJson(id, c.userId));
            list.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        return s.json(out);
    }
}
