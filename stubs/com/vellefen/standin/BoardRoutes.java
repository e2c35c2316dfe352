/*
 * Part of the stand-in server (see StandInServer): boards.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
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
        ids.sort((a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));
        return s.json(boardPage(StandInServer.page(ids, ids, c, 20), c.userId));
    }

    JsonObject boardPage(List<String> ids, String viewerId) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(s.boardJson(id, viewerId));
        }
        JsonObject out = new JsonObject();
        out.add("boards", list);
        out.addProperty("total_number", ids.size());
        out.addProperty("previous_cursor", ids.isEmpty() ? "0" : ids.get(0));
        out.addProperty("next_cursor", ids.isEmpty() ? "0" : ids.get(ids.size() - 1));
        return out;
    }
}
