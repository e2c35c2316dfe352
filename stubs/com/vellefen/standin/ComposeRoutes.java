/*
 * Part of the stand-in server (see StandInServer): posting a note. The upload token, the Qiniu
 * upload (the picture store the app sends the file to), the picture's registration as a note in
 * waiting, its place (location/upload, picked from the Foursquare venue search) and the note's
 * creation, after which it shows on the timelines.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ComposeRoutes {

    private final StandInServer s;
    /** upload token to {user id, original id} */
    private final Map<String, String[]> tokens = new HashMap<String, String[]>();
    /** picture key to the user who uploaded it */
    private final Map<String, String> uploadedBy = new HashMap<String, String>();
    /** notes whose picture is registered but which are not created yet, by note id */
    private final Map<String, JsonObject> waiting = new HashMap<String, JsonObject>();
    /** places the users posted, by location id */
    private final Map<String, JsonObject> locations = new HashMap<String, JsonObject>();

    ComposeRoutes(StandInServer server) {
        s = server;
    }

    void register() {
        s.route("note/upload_token", this::uploadToken);
        s.openRoute("up.qiniu.com", this::qiniuUpload);
        s.route("note/upload", this::upload);
        s.route("location/upload", this::location);
        s.route("note/create", this::create);
        s.openRoute("venues/search", this::venues);
    }

    private StandInServer.Reply uploadToken(StandInServer.Call c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String originalId = "p" + s.newId();
        tokens.put(token, new String[]{c.userId, originalId});
        JsonObject out = new JsonObject();
        out.addProperty("upload_token", token);
        out.addProperty("original_id", originalId);
        return s.json(out);
    }

    /** Qiniu's own answers: {"key", "hash"}, or an HTTP error with {"error"}. */
    private StandInServer.Reply qiniuUpload(StandInServer.Call c) {
        String[] token = tokens.get(c.param("token"));
        String key = c.param("key");
        byte[] file = c.files.get("file");
        if (token == null) {
            return qiniuError(401, "bad token");
        }
        if (key == null || !key.startsWith(token[1])) {
            return qiniuError(403, "key doesn't match with scope");
        }
        if (file == null || file.length == 0) {
            return qiniuError(400, "file is empty");
        }
        s.uploads.put(key, file);
        uploadedBy.put(key, token[0]);
        JsonObject out = new JsonObject();
        out.addProperty("key", key);
        try {
            // The hash here is the URL-safe Base64 of the file's bare SHA-1, unlike Qiniu's own
            // hash (its etag), which puts a prefix byte before the SHA-1 and, for files over 4 MB,
            // hashes the SHA-1s of the file's 4 MB blocks, so the two differ for the same file.
            out.addProperty("hash", Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return s.json(out);
    }

    private static StandInServer.Reply qiniuError(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return new StandInServer.Reply(status, body.toString(), "application/json");
    }

    /** Registers an uploaded picture of the caller's as a note in waiting, with its EXIF. */
    private StandInServer.Reply upload(StandInServer.Call c) {
        String key = c.param("photo_id");
        if (key == null || !c.userId.equals(uploadedBy.get(key))) {
            return StandInServer.error(20102, "photo not uploaded");
        }
        String id = s.newId();
        JsonObject note = new JsonObject();
        note.addProperty("note_id", id);
        note.addProperty("user_id", c.userId);
        note.addProperty("photo_url", "{base}/images/" + key);
        try {
            JsonElement exif = JsonParser.parseString(String.valueOf(c.param("exif")));
            if (exif.isJsonObject()) {
                note.add("exif", exif);
            }
        } catch (RuntimeException e) {
            // no EXIF
        }
        waiting.put(id, note);
        JsonObject out = new JsonObject();
        out.addProperty("note_id", id);
        out.addProperty("photo_url", "{base}/images/" + key);
        return s.json(out);
    }

    private StandInServer.Reply location(StandInServer.Call c) {
        if (c.param("location_name") == null || c.param("location_name").trim().isEmpty()) {
            return StandInServer.error(20801, "location name is empty");
        }
        String id = s.newId();
        JsonObject place = new JsonObject();
        place.addProperty("lat", Double.parseDouble(c.param("lat")));
        place.addProperty("lon", Double.parseDouble(c.param("lon")));
        place.addProperty("location_name1", c.param("location_name"));
        place.addProperty("location_name2", c.param("city") == null ? "" : c.param("city"));
        locations.put(id, place);
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        out.addProperty("location_id", id);
        return s.json(out);
    }

    /**
     * Makes the waiting note the caller's note: its text, its tags (those sent by id, the topics
     * its text names as #name# and the words made tags, extend_tags, [[word, 0], ...]), its place
     * (a posted location, else the coordinates) and the users it is with, who are told (3).
     */
    private StandInServer.Reply create(StandInServer.Call c) {
        JsonObject note = waiting.get(c.param("note_id"));
        if (note == null || !note.get("user_id").getAsString().equals(c.userId)) {
            return StandInServer.error(20101, "note not exists");
        }
        waiting.remove(c.param("note_id"));
        note.addProperty("description", c.param("description") == null ? "" : c.param("description"));
        note.addProperty("created_at", System.currentTimeMillis() / 1000);
        if (locations.containsKey(c.param("tag_location"))) {
            note.add("location", locations.get(c.param("tag_location")).deepCopy());
        } else if (c.param("lat") != null && c.param("lon") != null) {
            JsonObject place = new JsonObject();
            place.addProperty("lat", Double.parseDouble(c.param("lat")));
            place.addProperty("lon", Double.parseDouble(c.param("lon")));
            place.addProperty("location_name1", c.param("location_desc") == null ? "" : c.param("location_desc"));
            note.add("location", place);
        }
        List<String> topics = new ArrayList<String>();
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("#([^#\\s][^#]*)#").matcher(note.get("description").getAsString());
        while (named.find()) {
            topics.add(named.group(1).trim());
        }
        String extend = c.param("extend_tags");
        for (JsonElement word : extend == null || extend.isEmpty() ? new JsonArray() : JsonParser.parseString(extend).getAsJsonArray()) {
            topics.add(word.getAsJsonArray().get(0).getAsString());
        }
        note.add("tags", s.tagsOf(c.param("tag_ids"), topics));
        String id = note.get("note_id").getAsString();
        s.notes.put(id, note);
        JsonObject author = s.users.get(c.userId);
        author.addProperty("note_c", author.has("note_c") ? author.get("note_c").getAsInt() + 1 : 1);
        String mentions = c.param("with_list");
        JsonArray with = new JsonArray();
        for (String user : mentions == null || mentions.isEmpty() ? new String[0] : mentions.split(",")) {
            if (s.users.containsKey(user)) {
                with.add(s.userJson(user, null));
                JsonObject a = s.recordAction(3, c.userId, user);
                if (a != null) {
                    a.addProperty("note_id", id);
                }
            }
        }
        note.add("with", with);
        JsonObject out = new JsonObject();
        out.addProperty("note_id", id);
        return s.json(out);
    }

    /**
     * Foursquare's venue search over the seed's venues: those within radius metres of ll (all
     * of them without ll), whose name holds the query, nearest first, at most limit.
     */
    private StandInServer.Reply venues(StandInServer.Call c) {
        if (c.param("client_id") == null || c.param("client_secret") == null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("code", 400);
            meta.addProperty("errorType", "invalid_auth");
            JsonObject body = new JsonObject();
            body.add("meta", meta);
            return new StandInServer.Reply(400, body.toString(), "application/json");
        }
        String[] ll = c.param("ll") == null ? null : c.param("ll").split(",");
        String query = c.param("query") == null ? "" : c.param("query").toLowerCase();
        int radius = c.intParam("radius", 100000);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : s.seedSection("foursquare").getAsJsonArray("venues")) {
            JsonObject venue = e.getAsJsonObject().deepCopy();
            JsonObject where = venue.getAsJsonObject("location");
            if (!venue.get("name").getAsString().toLowerCase().contains(query)) {
                continue;
            }
            if (ll != null) {
                int distance = (int) distance(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]),
                        where.get("lat").getAsDouble(), where.get("lng").getAsDouble());
                if (distance > radius) {
                    continue;
                }
                where.addProperty("distance", distance);
            }
            found.add(venue);
        }
        found.sort((a, b) -> distanceOf(a) - distanceOf(b));
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < c.intParam("limit", 30); i++) {
            list.add(found.get(i));
        }
        JsonObject response = new JsonObject();
        response.add("venues", list);
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject out = new JsonObject();
        out.add("meta", meta);
        out.add("response", response);
        return s.json(out);
    }

    private static int distanceOf(JsonObject venue) {
        JsonElement d = venue.getAsJsonObject("location").get("distance");
        return d == null ? 0 : d.getAsInt();
    }

    /** Metres between two points on the earth. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
