/*
 * Part of the stand-in server (see StandInServer): boards, their categories, notes and
 * subscribers.
 */
package com.vellefen.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class BoardRoutes {

    private final StandInServer s;

    BoardRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.openRoute("commons/boards/hots", this::hots);
        s.route("boards/hots", this::hots);
        s.route("board/get", c -> s.boards.containsKey(c.param("board_id"))
                ? s.json(s.boardJson(c.param("board_id"), c.userId)) : noBoard());
        s.openRoute("commons/boards/timeline", this::timeline);
        s.route("boards/pagination/normal/timeline", this::timeline);
        s.route("boards/pagination/timeline", this::hotTimeline);
        s.route("category/list", c -> {
            JsonObject out = new JsonObject();
            out.add("categories", s.seedSection("discover").getAsJsonArray("categories"));
            return s.json(out);
        });
        s.route("category/pagination/boards", c -> s.json(s.boardPage(byPage(boardsWhere(c.param("category_id"), false), c, 20), c.userId)));
        s.route("boards/recommends", c -> {
            List<String> ids = boardsWhere(c.param("category_id"), true);
            return s.json(s.boardPage(StandInServer.page(ids, ids, c, 20), c.userId));
        });
        s.route("boards/create", this::create);
        s.route("boards/update", this::update);
        s.route("boards/delete", this::delete);
        s.route("boards/note/create", this::bindNote);
        s.route("boards/subscribe", c -> subscribe(c, true));
        s.route("boards/unsubscribe", c -> subscribe(c, false));
        s.route("user/subscribed/pagination/boards", c -> {
            List<String> ids = new ArrayList<String>();
            for (String sub : s.subscriptions) {
                String[] pair = sub.split(">");
                if (pair[0].equals(c.param("user_id")) && s.boards.containsKey(pair[1])) {
                    ids.add(0, pair[1]);
                }
            }
            return s.json(s.boardPage(byPage(ids, c, 10), c.userId));
        });
    }

    /**
     * The boards marked hot, newest first, with the cursors of the page.
     */
    private StandInServer.Reply hots(StandInServer.Call c) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject board : s.boards.values()) {
            if (board.has("hot") && board.get("hot").getAsBoolean()) {
                ids.add(board.get("board_id").getAsString());
            }
        }
        ids = StandInServer.newestFirst(ids);
        return s.json(s.boardPage(StandInServer.page(ids, ids, c, 20), c.userId));
    }

    /** Page "page" (from 1) of "count" items. */
    static <T> List<T> byPage(List<T> items, StandInServer.Call c, int defCount) {
        int count = c.intParam("count", defCount);
        int from = Math.max(0, (c.intParam("page", 1) - 1) * count);
        return new ArrayList<T>(items.subList(Math.min(from, items.size()), Math.min(from + count, items.size())));
    }

    /** The boards of a category, newest first; only the recommended (hot) ones if asked. */
    private List<String> boardsWhere(String categoryId, boolean hotOnly) {
        List<String> ids = new ArrayList<String>();
        for (String id : StandInServer.newestFirst(s.boards.keySet())) {
            JsonObject board = s.boards.get(id);
            if (board.get("category_id").getAsString().equals(categoryId)
                    && (!hotOnly || board.has("hot") && board.get("hot").getAsBoolean())) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static StandInServer.Reply noBoard() {
        return StandInServer.error(20601, "board not exists");
    }

    /** The board's notes, newest first, paged by page number. */
    private StandInServer.Reply timeline(StandInServer.Call c) {
        if (!s.boards.containsKey(c.param("board_id"))) {
            return noBoard();
        }
        return s.json(s.notesJson("notes", byPage(notesOf(c.param("board_id")), c, 20), c.userId));
    }

    /** The board's notes, most liked first, paged by page number. */
    private StandInServer.Reply hotTimeline(StandInServer.Call c) {
        if (!s.boards.containsKey(c.param("board_id"))) {
            return noBoard();
        }
        List<String> ids = notesOf(c.param("board_id"));
        ids.sort((a, b) -> s.likesOf(b).size() - s.likesOf(a).size());
        return s.json(s.notesJson("notes", byPage(ids, c, 20), c.userId));
    }

    private List<String> notesOf(String boardId) {
        List<String> ids = new ArrayList<String>();
        for (String id : StandInServer.newestFirst(s.notes.keySet())) {
            JsonElement board = s.notes.get(id).get("board_id");
            if (board != null && board.getAsString().equals(boardId)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    private StandInServer.Reply create(StandInServer.Call c) {
        if (isEmpty(c.param("board_name"))) {
            return StandInServer.error(20602, "board name is empty");
        }
        JsonObject board = new JsonObject();
        String id = s.newId();
        long now = System.currentTimeMillis() / 1000;
        board.addProperty("board_id", id);
        board.addProperty("user_id", c.userId);
        board.addProperty("board_name", c.param("board_name").trim());
        board.addProperty("description", c.param("description") == null ? "" : c.param("description"));
        board.addProperty("category_id", StandInServer.longOf(c.param("category_id"), 4));
        board.addProperty("created_at", now);
        board.addProperty("updated_at", now);
        s.boards.put(id, board);
        JsonObject out = new JsonObject();
        out.addProperty("board_id", id);
        out.addProperty("board_name", board.get("board_name").getAsString());
        out.addProperty("category_id", board.get("category_id").getAsLong());
        return s.json(out);
    }

    /** The board the caller owns, or null. */
    private JsonObject ownBoard(StandInServer.Call c) {
        JsonObject board = s.boards.get(c.param("board_id"));
        return board != null && board.get("user_id").getAsString().equals(c.userId) ? board : null;
    }

    private StandInServer.Reply update(StandInServer.Call c) {
        JsonObject board = ownBoard(c);
        if (board == null) {
            return StandInServer.error(20603, "not your board");
        }
        if (isEmpty(c.param("board_name"))) {
            return StandInServer.error(20602, "board name is empty");
        }
        board.addProperty("board_name", c.param("board_name").trim());
        if (c.param("category_id") != null) {
            board.addProperty("category_id", StandInServer.longOf(c.param("category_id"), 4));
        }
        if (c.param("description") != null) {
            board.addProperty("description", c.param("description"));
        }
        board.addProperty("updated_at", System.currentTimeMillis() / 1000);
        return StandInServer.ok();
    }

    /** Deletes the caller's board; its notes stay, on no board, and its subscribers lose it. */
    private StandInServer.Reply delete(StandInServer.Call c) {
        if (ownBoard(c) == null) {
            return StandInServer.error(20603, "not your board");
        }
        String id = c.param("board_id");
        s.boards.remove(id);
        for (JsonObject note : s.notes.values()) {
            if (note.has("board_id") && note.get("board_id").getAsString().equals(id)) {
                note.remove("board_id");
            }
        }
        s.subscriptions.removeIf(sub -> sub.endsWith(">" + id));
        return StandInServer.ok();
    }

    /**
     * Puts the caller's note on one of the caller's boards (or on a public board, category 1);
     * board "0" or none takes it off its board.
     */
    private StandInServer.Reply bindNote(StandInServer.Call c) {
        JsonObject note = s.notes.get(c.param("note_id"));
        if (note == null) {
            return StandInServer.error(20101, "note not exists");
        }
        if (!note.get("user_id").getAsString().equals(c.userId)) {
            return StandInServer.error(20604, "not your note");
        }
        String boardId = c.param("board_id");
        if (isEmpty(boardId) || "0".equals(boardId)) {
            note.remove("board_id");
            return StandInServer.ok();
        }
        JsonObject board = s.boards.get(boardId);
        if (board == null) {
            return noBoard();
        }
        if (ownBoard(c) == null && board.get("category_id").getAsLong() != 1) {
            return StandInServer.error(20603, "not your board");
        }
        note.addProperty("board_id", boardId);
        board.addProperty("updated_at", System.currentTimeMillis() / 1000);
        return StandInServer.ok();
    }

    private StandInServer.Reply subscribe(StandInServer.Call c, boolean on) {
        if (!s.boards.containsKey(c.param("board_id"))) {
            return noBoard();
        }
        String sub = c.userId + ">" + c.param("board_id");
        if (on) {
            s.subscriptions.add(sub);
        } else {
            s.subscriptions.remove(sub);
        }
        return StandInServer.ok();
    }
}
