/*
 * Part of the stand-in server (see StandInServer): the older version's photo upload and its
 * shares. The app's server takes a picture, then the note made of it (its text, tags, the users
 * with, its place), shortens links and keeps the accounts of the sharing platforms bound to each
 * user. The outside services are the place search and the geocoder the upload screen asks, and the
 * platforms the older version shares to (QQ zone, Tencent Weibo, Douban, Facebook, Twitter): each
 * takes a post only with a token it issued (the seed's "third" section), keeps its text (a tweet's
 * with " [picture]" when it carries its media) and numbers it. The served Facebook SDK names its
 * Graph host itself (Facebook.GRAPH_BASE_URL), so the server points it here.
 */
package com.vellefen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OlderUploadRoutes {

    private final StandInServer s;
    /** Pictures uploaded and not yet made notes: note id to the picture's URL */
    private final Map<String, String> uploaded = new HashMap<String, String>();
    /** Places uploaded, by location id */
    private final Map<String, JsonObject> places = new LinkedHashMap<String, JsonObject>();
    /** The platforms bound to each user: user id to {platform type: binding} */
    private final Map<String, Map<Integer, JsonObject>> bindings = new HashMap<String, Map<Integer, JsonObject>>();
    /** The posts the platforms took, "platform account: text": each one's number is its id */
    final List<String> posts = new ArrayList<String>();

    OlderUploadRoutes(StandInServer server) {
        s = server;
        for (Map.Entry<String, JsonElement> e : third().getAsJsonObject("bindings").entrySet()) {
            for (JsonElement b : e.getValue().getAsJsonArray()) {
                bindingsOf(e.getKey()).put(b.getAsJsonObject().get("openplatform_type").getAsInt(), b.getAsJsonObject());
            }
        }
    }

    void register() {
        try {
            java.lang.reflect.Field graph = Class.forName("com.facebook.android.Facebook").getDeclaredField("GRAPH_BASE_URL");
            graph.setAccessible(true);
            graph.set(null, s.baseUrl() + "/graph.facebook.com/");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        s.oldRoute("note/upload", this::upload);
        s.oldRoute("note/create", this::create);
        s.oldRoute("location/upload", this::uploadPlace);
        s.oldRoute("tag/search", this::searchTags);
        s.route("url/short", this::shorten);
        s.route("account/bind", this::bind);
        s.route("account/unbind", this::unbind);
        s.route("account/bindinfo", this::bindInfo);
        s.openRoute("locations/search", this::searchPlaces);
        s.openRoute("maps/api/geocode/json", this::geocode);
        s.openRoute("maps/api/staticmap", this::map);
        s.openRoute("share/add_share", this::qzone);
        s.openRoute("api/t/add_pic_url", this::tencentWeibo);
        s.openRoute("shuo/v2/statuses/", this::douban);
        s.openRoute("me/photos", this::facebook);
        s.openRoute("1.1/statuses/update_with_media.json", this::twitter);
    }

    private JsonObject third() {
        return s.seedSection("third");
    }

    private Map<Integer, JsonObject> bindingsOf(String userId) {
        Map<Integer, JsonObject> map = bindings.get(userId);
        if (map == null) {
            map = new LinkedHashMap<Integer, JsonObject>();
            bindings.put(userId, map);
        }
        return map;
    }

    /** The account a platform's token belongs to, or null for a token it never issued. */
    private String platformUid(String platform, String token) {
        JsonElement uid = token == null ? null : third().getAsJsonObject("tokens").getAsJsonObject(platform).get(token);
        return uid == null ? null : uid.getAsString();
    }

    // ---- the app's server ----

    /** Keeps the picture; the note made of it gets the id answered. */
    private StandInServer.Reply upload(StandInServer.Call c) {
        byte[] picture = c.files.get("fileupload");
        if (picture == null || picture.length == 0) {
            return StandInServer.error(20001, "no picture");
        }
        String noteId = s.newId();
        s.uploads.put("note_" + noteId + ".jpg", picture);
        uploaded.put(noteId, "{base}/images/note_" + noteId + ".jpg");
        JsonObject out = new JsonObject();
        out.addProperty("note_id", noteId);
        out.addProperty("photo_url", uploaded.get(noteId));
        return s.json(out);
    }

    /**
     * Makes the note of an uploaded picture: the text, the tags picked (tag_ids) and the words
     * made tags (extend_tags, [[word, 0], ...]), the users with it and its place.
     */
    private StandInServer.Reply create(StandInServer.Call c) {
        String noteId = c.param("note_id");
        if (!uploaded.containsKey(noteId)) {
            return StandInServer.error(20002, "no such picture");
        }
        JsonObject note = new JsonObject();
        note.addProperty("note_id", noteId);
        note.addProperty("user_id", c.userId);
        note.addProperty("photo_url", uploaded.remove(noteId));
        note.addProperty("description", c.param("description"));
        note.addProperty("created_at", System.currentTimeMillis() / 1000);
        List<String> words = new ArrayList<String>();
        for (JsonElement word : JsonParser.parseString(c.param("extend_tags")).getAsJsonArray()) {
            words.add(word.getAsJsonArray().get(0).getAsString());
        }
        JsonArray noteTags = s.tagsOf(c.param("tag_ids"), words);
        JsonObject place = places.get(c.param("tag_location"));
        if (place != null) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", place.get("lat").getAsDouble());
            location.addProperty("lon", place.get("lon").getAsDouble());
            location.addProperty("location_name1", place.get("name").getAsString());
            location.addProperty("location_name2", place.get("city").getAsString());
            note.add("location", location);
            JsonObject tag = new JsonObject();
            tag.addProperty("tag_id", c.param("tag_location"));
            tag.addProperty("tag", place.get("name").getAsString());
            tag.addProperty("tag_type", 10);
            noteTags.add(tag);
        }
        note.add("tags", noteTags);
        JsonArray with = new JsonArray();
        for (String id : c.param("with_list") == null ? new String[0] : c.param("with_list").split(",")) {
            if (s.users.containsKey(id)) {
                with.add(s.userJson(id, null));
            }
        }
        note.add("with", with);
        s.notes.put(noteId, note);
        return s.json(s.noteJson(noteId, c.userId));
    }

    /** The tags whose name holds the keyword, each with its note count. */
    private StandInServer.Reply searchTags(StandInServer.Call c) {
        String keyword = String.valueOf(c.param("keyword")).toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject tag : s.allTags().values()) {
            if (tag.get("tag").getAsString().toLowerCase().contains(keyword)) {
                JsonObject out = tag.deepCopy();
                int count = 0;
                for (JsonObject note : s.notes.values()) {
                    count += note.has("tags") && note.getAsJsonArray("tags").contains(tag) ? 1 : 0;
                }
                out.addProperty("note_count", count);
                list.add(out);
            }
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        return s.json(out);
    }

    private StandInServer.Reply uploadPlace(StandInServer.Call c) {
        JsonObject place = new JsonObject();
        place.addProperty("name", c.param("location_name"));
        place.addProperty("city", c.param("city"));
        place.addProperty("country", c.param("country"));
        place.addProperty("lat", Double.parseDouble(c.param("lat")));
        place.addProperty("lon", Double.parseDouble(c.param("lon")));
        String id = s.newId();
        places.put(id, place);
        JsonObject out = new JsonObject();
        out.addProperty("location_id", id);
        return s.json(out);
    }

    /** A short link of the URL sent: the shortener's host and a new code. */
    private StandInServer.Reply shorten(StandInServer.Call c) {
        if (c.param("url") == null) {
            return StandInServer.error(20004, "no url");
        }
        return s.json("http://t.example/" + s.newId());
    }

    /** Binds the platform account to the caller, replacing the one of that platform. */
    private StandInServer.Reply bind(StandInServer.Call c) {
        JsonObject binding = new JsonObject();
        int type = c.intParam("openplatform_type", 0);
        binding.addProperty("openplatform_type", type);
        binding.addProperty("user_id", c.param("platform_uid"));
        for (String key : new String[]{"access_token", "access_secret", "session_key", "expired_time"}) {
            binding.addProperty(key, c.param(key));
        }
        bindingsOf(c.userId).put(type, binding);
        return s.json(bindingJson(binding));
    }

    private StandInServer.Reply unbind(StandInServer.Call c) {
        if (bindingsOf(c.userId).remove(c.intParam("openplatform_type", 0)) == null) {
            return StandInServer.error(20003, "not bound");
        }
        return StandInServer.ok();
    }

    /** The platforms bound to the caller; the Weibo account the user signed in with counts as bound. */
    private StandInServer.Reply bindInfo(StandInServer.Call c) {
        JsonArray list = new JsonArray();
        JsonObject user = s.users.get(c.userId);
        if (user.has("sina_id") && !bindingsOf(c.userId).containsKey(2)) {
            JsonObject sina = new JsonObject();
            sina.addProperty("openplatform_type", 2);
            sina.addProperty("user_id", user.get("sina_id").getAsString());
            list.add(sina);
        }
        for (JsonObject binding : bindingsOf(c.userId).values()) {
            list.add(bindingJson(binding));
        }
        JsonObject out = new JsonObject();
        out.add("user_list", list);
        return s.json(out);
    }

    /** A binding as the bind list gives it: the platform's uid, its type and its access_info. */
    private static JsonObject bindingJson(JsonObject binding) {
        JsonObject info = binding.deepCopy();
        JsonObject out = new JsonObject();
        out.add("user_id", info.remove("user_id"));
        out.add("openplatform_type", info.remove("openplatform_type"));
        info.add("qid", out.get("user_id"));
        out.add("access_info", info);
        return out;
    }

    // ---- the outside services ----

    /** Places near lat/lon, nearest first, or those whose name holds q. */
    private StandInServer.Reply searchPlaces(StandInServer.Call c) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : third().getAsJsonArray("places")) {
            String q = c.param("q");
            if (q == null || q.length() == 0 || e.getAsJsonObject().get("name").getAsString().toLowerCase().contains(q.toLowerCase())) {
                found.add(e.getAsJsonObject());
            }
        }
        if (c.param("lat") != null && c.param("lat").length() > 0) {
            final double lat = Double.parseDouble(c.param("lat"));
            final double lon = Double.parseDouble(c.param("lon"));
            found.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
        }
        JsonArray items = new JsonArray();
        for (JsonObject place : found.subList(0, Math.min(found.size(), c.intParam("count", 30)))) {
            items.add(place);
        }
        JsonObject out = new JsonObject();
        out.add("items", items);
        return s.json(out);
    }

    private static double distance(JsonObject place, double lat, double lon) {
        return Math.hypot(place.get("lat").getAsDouble() - lat, place.get("lon").getAsDouble() - lon);
    }

    /** The city and country of the nearest place known. */
    private StandInServer.Reply geocode(StandInServer.Call c) {
        String[] latlng = c.param("latlng").split(",");
        JsonObject nearest = null;
        for (JsonElement e : third().getAsJsonArray("places")) {
            double d = distance(e.getAsJsonObject(), Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
            if (nearest == null || d < distance(nearest, Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]))) {
                nearest = e.getAsJsonObject();
            }
        }
        JsonArray components = new JsonArray();
        components.add(component(nearest.get("city").getAsString(), "locality"));
        components.add(component(nearest.get("country").getAsString(), "country"));
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("status", "OK");
        return s.json(out);
    }

    /** The map of a place: a picture of one colour, as the server draws pictures. */
    private StandInServer.Reply map(StandInServer.Call c) {
        try {
            return s.image("map_" + c.param("center") + ".png");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject component(String name, String type) {
        JsonObject out = new JsonObject();
        out.addProperty("long_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        out.add("types", types);
        return out;
    }

    private String post(String uid, String text) {
        posts.add(uid + ": " + text);
        return String.valueOf(posts.size());
    }

    private StandInServer.Reply qzone(StandInServer.Call c) {
        String uid = platformUid("qzone", c.param("access_token"));
        JsonObject out = new JsonObject();
        if (uid == null || !uid.equals(c.param("openid"))) {
            out.addProperty("ret", 100013);
            out.addProperty("msg", "access token is illegal");
        } else {
            post(uid, c.param("summary"));
            out.addProperty("ret", 0);
            out.addProperty("msg", "ok");
        }
        return s.json(out);
    }

    private StandInServer.Reply tencentWeibo(StandInServer.Call c) {
        String uid = platformUid("tencent_weibo", c.param("access_token"));
        JsonObject out = new JsonObject();
        if (uid == null || !uid.equals(c.param("openid"))) {
            out.addProperty("errorcode", 37);
            out.addProperty("msg", "access token is illegal");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("id", post(uid, c.param("content")));
            out.addProperty("errorcode", 0);
            out.addProperty("msg", "ok");
            out.add("data", data);
        }
        return s.json(out);
    }

    /** Douban takes its token as a Bearer header and the picture as "image". */
    private StandInServer.Reply douban(StandInServer.Call c) {
        String token = c.authorization != null && c.authorization.startsWith("Bearer ") ? c.authorization.substring(7) : null;
        String uid = platformUid("douban", token);
        if (uid == null) {
            return new StandInServer.Reply(401, "{\"code\":103,\"msg\":\"invalid_access_token: " + token + "\"}", "application/json");
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", post(uid, c.param("text")));
        out.addProperty("text", c.param("text"));
        return s.json(out);
    }

    private StandInServer.Reply facebook(StandInServer.Call c) {
        String uid = platformUid("facebook", c.param("access_token"));
        if (uid == null) {
            return new StandInServer.Reply(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}", "application/json");
        }
        String id = post(uid, c.param("caption"));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("post_id", uid + "_" + id);
        return s.json(out);
    }

    /** Twitter reads its token from the OAuth header and answers with the status made. */
    private StandInServer.Reply twitter(StandInServer.Call c) {
        Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(c.authorization));
        String uid = platformUid("twitter", token.find() ? token.group(1) : null);
        if (uid == null) {
            return new StandInServer.Reply(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}", "application/json");
        }
        byte[] media = c.files.get("media[]");
        String id = post(uid, c.param("status") + (media == null || media.length == 0 ? "" : " [picture]"));
        JsonObject user = new JsonObject();
        user.addProperty("id", Math.abs((long) uid.hashCode()));
        user.addProperty("screen_name", uid);
        user.addProperty("created_at", "Mon Jan 05 08:00:00 +0000 2015");
        JsonObject out = new JsonObject();
        out.addProperty("id", Long.parseLong(id));
        out.addProperty("text", c.param("status"));
        out.addProperty("created_at", new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.ENGLISH).format(new java.util.Date()));
        out.add("user", user);
        return s.json(out);
    }
}
