/*
 * Part of the stand-in server (see StandInServer): notes, their likes and comments.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class NoteRoutes {

    private final StandInServer s;

    NoteRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.route("note/friend_timeline", this::friendTimeline);
        s.route("board/advertisements", c -> {
            List<String> ids = new ArrayList<String>();
            for (JsonObject board : s.boards.values()) {
                if (board.has("ad") && board.get("ad").getAsBoolean()) {
                    ids.add(board.get("board_id").getAsString());
                }
            }
            return s.json(s.boardPage(ids, c.userId));
        });
        s.route("note/get", c -> s.notes.containsKey(c.param("note_id"))
                ? s.json(s.noteJson(c.param("note_id"), c.userId)) : StandInServer.error(20101, "note not exists"));
        s.route("note/like", this::like);
        s.route("note/like_list", c -> {
            List<String> ids = new ArrayList<String>(s.likesOf(c.param("note_id")));
            return s.json(s.usersJson(ids, c.userId));
        });
        s.route("comment/list", this::comments);
        s.route("comment/create", this::comment);
        s.route("comment/delete", this::deleteComment);
    }

    /** The notes of the user and of those they follow, newest first. */
    private StandInServer.Reply friendTimeline(StandInServer.Call c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject note : s.notes.values()) {
            String author = note.get("user_id").getAsString();
            if (author.equals(c.userId) || s.follows.contains(c.userId + ">" + author)) {
                list.add(note);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        List<String> ids = new ArrayList<String>();
        for (JsonObject note : list) {
            ids.add(note.get("note_id").getAsString());
        }
        return s.json(s.notesJson("response", pageOf(ids, c, 24), c.userId));
    }

    /**
     * One page of ids listed newest first: those after max_id and before since_id in the list,
     * at most count (or countperpage) of them. Ids are placed by when they were made, not by
     * their number.
     */
    static List<String> pageOf(List<String> ids, StandInServer.Call c, int defCount) {
        int from = 0;
        int to = ids.size();
        if (ids.contains(c.param("max_id"))) {
            from = ids.indexOf(c.param("max_id")) + 1;
        }
        if (ids.contains(c.param("since_id"))) {
            to = ids.indexOf(c.param("since_id"));
        }
        int count = c.intParam("count", c.intParam("countperpage", defCount));
        return new ArrayList<String>(ids.subList(from, Math.max(from, Math.min(to, from + count))));
    }

    private StandInServer.Reply like(StandInServer.Call c) {
        String noteId = c.param("note_id");
        if (!s.notes.containsKey(noteId)) {
            return StandInServer.error(20101, "note not exists");
        }
        if ("like".equals(c.param("action"))) {
            if (s.likesOf(noteId).add(c.userId)) {
                JsonObject a = s.recordAction(2, c.userId, s.notes.get(noteId).get("user_id").getAsString());
                if (a != null) {
                    a.addProperty("note_id", noteId);
                }
            }
        } else {
            s.likesOf(noteId).remove(c.userId);
        }
        JsonObject out = new JsonObject();
        out.addProperty("response", noteId);
        return s.json(out);
    }

    private StandInServer.Reply comments(StandInServer.Call c) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject comment : s.commentsOf(c.param("note_id"))) {
            ids.add(comment.get("comment_id").getAsString());
        }
        List<String> page = pageOf(ids, c, 20);
        JsonArray list = new JsonArray();
        for (String id : page) {
            list.add(s.commentJson(s.comments.get(id), c.userId));
        }
        JsonObject out = new JsonObject();
        // Past the last comment the list is left out, which the app reads as the end.
        if (!page.isEmpty()) {
            out.add("comments", list);
        }
        out.addProperty("previous_cursor", page.isEmpty() ? "0" : page.get(0));
        out.addProperty("next_cursor", page.isEmpty() ? "0" : page.get(page.size() - 1));
        return s.json(out);
    }

    private StandInServer.Reply comment(StandInServer.Call c) {
        String content = c.param("content");
        if (!s.notes.containsKey(c.param("note_id"))) {
            return StandInServer.error(20101, "note not exists");
        }
        if (content == null || content.trim().length() == 0) {
            return StandInServer.error(20201, "content is empty");
        }
        JsonObject comment = new JsonObject();
        String id = s.newId();
        comment.addProperty("comment_id", id);
        comment.addProperty("note_id", c.param("note_id"));
        comment.addProperty("user_id", c.userId);
        comment.addProperty("content", content);
        comment.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        if (c.param("reply_id") != null && !"0".equals(c.param("reply_id"))) {
            comment.addProperty("reply_id", c.param("reply_id"));
        }
        s.comments.put(id, comment);
        MessageRoutes.commentActions(s, comment);
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("comment_id", id);
        return s.json(out);
    }

    /** The comment's author or the note's author may delete it. */
    private StandInServer.Reply deleteComment(StandInServer.Call c) {
        JsonObject comment = s.comments.get(c.param("comment_id"));
        if (comment == null) {
            return StandInServer.error(20202, "comment not exists");
        }
        String noteAuthor = s.notes.get(comment.get("note_id").getAsString()).get("user_id").getAsString();
        if (!c.userId.equals(comment.get("user_id").getAsString()) && !c.userId.equals(noteAuthor)) {
            return StandInServer.error(20203, "not your comment");
        }
        s.comments.remove(c.param("comment_id"));
        return StandInServer.ok();
    }
}
