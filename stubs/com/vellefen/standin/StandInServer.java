/*
 * Stand-in for the app's server and the outside servers its jobs reach (they can't be had here):
 * one small HTTP server on 127.0.0.1, in memory, seeded from seed.json. It answers each endpoint
 * from the request it gets: a login checks the password and the xAuth signature, signed calls are
 * checked against the token pair they carry, and what a call writes is kept for the calls that
 * read it. Started by the host and the tests; it points the app at itself through the system
 * property vellefen.server, which VellefenPlusApi.serverUrl reads. A URL's host becomes the first
 * part of the path: http://127.0.0.1:port/lomo.server.example/v3/boards/hots.
 */
package com.vellefen.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {

    public static final String PROPERTY = "vellefen.server";

    /** The secret the app signs with; it shares it with its server. */
    static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    /** One call: what came in and who sent it. */
    public static class Call {
        public String route;
        public Map<String, String> params = new HashMap<String, String>();
        /** The files of a multipart form, by field name. */
        public Map<String, byte[]> files = new HashMap<String, byte[]>();
        /** The signed-in user, or null for an unsigned call. */
        public String userId;
        /**
         * A call of the app's older version (its network layer sends a "channel" header): its
         * answers come in the older envelope, {"meta": {"code": "200"}, "response": ...}.
         */
        public boolean old;
        /** The Authorization header of a call to an outside service (a Bearer token, Twitter's OAuth). */
        public String authorization;

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int defValue) {
            String value = params.get(name);
            try {
                return value == null || value.length() == 0 ? defValue : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }

    /** An answer: the HTTP status and the body. */
    public static class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String body, String type) {
            this(status, body.getBytes(java.nio.charset.StandardCharsets.UTF_8), type + "; charset=utf-8");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    interface Handler {
        Reply handle(Call call);
    }

    private final HttpServer mServer;
    private final String mBase;
    /** The setting before this server started, given back when it stops. */
    private String mPrevious;
    private final Map<String, Handler> mRoutes = new HashMap<String, Handler>();
    /** Routes that answer without a signed-in user. */
    private final Set<String> mOpenRoutes = new LinkedHashSet<String>();
    /** Routes whose older form differs from the current one: the older version's calls go here. */
    private final Map<String, Handler> mOldRoutes = new HashMap<String, Handler>();
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

    final Gson gson = new Gson();
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> passwordByEmail = new HashMap<String, String>();
    final Map<String, String> userIdByEmail = new HashMap<String, String>();
    /** token to {user id, token secret} */
    final Map<String, String[]> tokens = new HashMap<String, String[]>();
    /** "from>to" for each follow */
    final Set<String> follows = new LinkedHashSet<String>();
    final Map<String, JsonObject> boards = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> notes = new LinkedHashMap<String, JsonObject>();
    /** note id to the users who like it, in the order they did */
    final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    final Map<String, JsonObject> comments = new LinkedHashMap<String, JsonObject>();
    /** "user>board" for each board a user subscribes to, in the order they did */
    final Set<String> subscriptions = new LinkedHashSet<String>();
    /** "from>to" for each user put on another's blacklist */
    final Set<String> blocks = new LinkedHashSet<String>();
    /** The reports of notes and users, in order: "reporter: note id reason" or "reporter: user id" */
    final List<String> reports = new ArrayList<String>();
    /** Tags made by notes (a note's own words), by tag id */
    final Map<String, JsonObject> tags = new LinkedHashMap<String, JsonObject>();
    /** uploaded pictures by their name under /images/ */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /**
     * What users did that another is told of, oldest first: {id, action, from, to, init_time,
     * unread, ...} (1 follow, 2 like, 5 comment, 6 reply, 9 direct message, 13 mention, ...).
     */
    final List<JsonObject> actions = new ArrayList<JsonObject>();
    JsonObject latestVersion;
    /** New ids go on above the seed's (all but the app's own account's), so a list newest first shows them first. */
    private long mNextId = 10000;

    private final ThirdRoutes mThird = new ThirdRoutes(this);
    private final SystemRoutes mSystem = new SystemRoutes(this);
    private OlderUploadRoutes mOlderUpload;

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        seed();
        new AccountRoutes(this).register();
        new BoardRoutes(this).register();
        new NoteRoutes(this).register();
        new TopicRoutes(this).register();
        new PeopleRoutes(this).register();
        new MessageRoutes(this).register();
        mSystem.register();
        mThird.register();
        new ComposeRoutes(this).register();
        new OlderContentRoutes(this).register();
        new OlderAccountRoutes(this).register();
        mOlderUpload = new OlderUploadRoutes(this);
        mOlderUpload.register();
    }

    /**
     * Starts a new server with the seed data and points the app at it.
     */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.mServer.start();
            server.mPrevious = System.getProperty(PROPERTY);
            System.setProperty(PROPERTY, server.mBase);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        if (mPrevious == null) {
            System.clearProperty(PROPERTY);
        } else {
            System.setProperty(PROPERTY, mPrevious);
        }
    }

    public String baseUrl() {
        return mBase;
    }

    /** What was posted to the Weibo API: "weibo uid: text [picture]", in order. */
    public List<String> weiboStatuses() {
        synchronized (mThird.statuses) {
            return new ArrayList<String>(mThird.statuses);
        }
    }

    /** The feedback sent: "user id: text", in order. */
    public synchronized List<String> feedbacks() {
        return new ArrayList<String>(mSystem.feedbacks);
    }

    /** The reports sent, in order: "reporter: note 3002 1" (the note and the reason) or "reporter: user 102". */
    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** What the older version's platforms took: "platform account: text", in order. */
    public synchronized List<String> shares() {
        return new ArrayList<String>(mOlderUpload.posts);
    }

    /** Releases a version: the code version/get compares the client's with. */
    public synchronized void release(int code, String name) {
        latestVersion.addProperty("code", code);
        latestVersion.addProperty("name", name);
    }

    /** The routes called so far, in order. */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<String>(mLog);
        }
    }

    void route(String route, Handler handler) {
        mRoutes.put(route, handler);
    }

    void oldRoute(String route, Handler handler) {
        mOldRoutes.put(route, handler);
    }

    /** The handler of a route, for a routes class that answers some of its calls itself. */
    Handler handler(String route) {
        return mRoutes.get(route);
    }

    void openRoute(String route, Handler handler) {
        mRoutes.put(route, handler);
        mOpenRoutes.add(route);
    }

    synchronized String newId() {
        return String.valueOf(++mNextId);
    }

    /**
     * Records what one user did for another, unread until the other cleans it; the caller adds
     * what it concerns (note_id, comment_id). Nothing is told to oneself: null then.
     */
    JsonObject recordAction(int action, String from, String to) {
        if (from.equals(to)) {
            return null;
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", newId());
        a.addProperty("action", action);
        a.addProperty("from", from);
        a.addProperty("to", to);
        a.addProperty("init_time", System.currentTimeMillis() / 1000);
        a.addProperty("unread", true);
        actions.add(a);
        return a;
    }

    // ---- seed ----

    private JsonObject mSeed;

    /** A part of the seed that one area of the server reads as it is. */
    JsonObject seedSection(String name) {
        return mSeed.getAsJsonObject(name);
    }

    /** A list of the seed that one area of the server reads as it is. */
    JsonArray seedList(String name) {
        return mSeed.getAsJsonArray(name);
    }

    private void seed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        mSeed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            String id = user.get("user_id").getAsString();
            String email = user.remove("email").getAsString();
            passwordByEmail.put(email, user.remove("password").getAsString());
            userIdByEmail.put(email, id);
            users.put(id, user);
        }
        latestVersion = seed.getAsJsonObject("version");
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            follows.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("boards")) {
            JsonObject board = e.getAsJsonObject();
            boards.put(board.get("board_id").getAsString(), board);
        }
        for (JsonElement e : seed.getAsJsonArray("notes")) {
            JsonObject note = e.getAsJsonObject();
            notes.put(note.get("note_id").getAsString(), note);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("likes").entrySet()) {
            for (JsonElement u : e.getValue().getAsJsonArray()) {
                likesOf(e.getKey()).add(u.getAsString());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject comment = e.getAsJsonObject();
            comments.put(comment.get("comment_id").getAsString(), comment);
        }
        for (JsonElement e : seed.getAsJsonArray("subscriptions")) {
            subscriptions.add(e.getAsString());
        }
    }

    // ---- what the answers are made of ----

    /** The user as the viewer sees them, or null for no such user. */
    public JsonObject userJson(String userId, String viewerId) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return null;
        }
        JsonObject out = user.deepCopy();
        int followers = 0;
        int following = 0;
        for (String f : follows) {
            if (f.endsWith(">" + userId)) {
                followers++;
            }
            if (f.startsWith(userId + ">")) {
                following++;
            }
        }
        int subscribed = 0;
        for (String sub : subscriptions) {
            subscribed += sub.startsWith(userId + ">") ? 1 : 0;
        }
        out.addProperty("followers_c", followers);
        out.addProperty("following_c", following);
        out.addProperty("subscribed_c", subscribed);
        out.addProperty("following", viewerId != null && follows.contains(viewerId + ">" + userId));
        out.addProperty("followed", viewerId != null && follows.contains(userId + ">" + viewerId));
        out.addProperty("blocking", viewerId != null && blocks.contains(viewerId + ">" + userId));
        out.addProperty("blocked", viewerId != null && blocks.contains(userId + ">" + viewerId));
        return out;
    }

    /** The e-mail the user signs in with, or null for a user without one. */
    String emailOf(String userId) {
        String email = null;
        for (Map.Entry<String, String> e : userIdByEmail.entrySet()) {
            if (e.getValue().equals(userId)) {
                email = e.getKey();
            }
        }
        return email;
    }

    Set<String> likesOf(String noteId) {
        Set<String> set = likes.get(noteId);
        if (set == null) {
            set = new LinkedHashSet<String>();
            likes.put(noteId, set);
        }
        return set;
    }

    /** The comments of a note, newest first. */
    List<JsonObject> commentsOf(String noteId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : comments.values()) {
            if (c.get("note_id").getAsString().equals(noteId)) {
                out.add(0, c);
            }
        }
        return out;
    }

    JsonObject commentJson(JsonObject comment, String viewerId) {
        JsonObject out = comment.deepCopy();
        out.add("user", userJson(comment.get("user_id").getAsString(), viewerId));
        if (comment.has("reply_id") && comments.containsKey(comment.get("reply_id").getAsString())) {
            out.add("comment", comments.get(comment.get("reply_id").getAsString()).deepCopy());
        }
        return out;
    }

    /** The note as the viewer sees it: its author, board, likes and the latest comments. */
    JsonObject noteJson(String noteId, String viewerId) {
        JsonObject out = notes.get(noteId).deepCopy();
        out.remove("hot");
        out.add("user", userJson(out.remove("user_id").getAsString(), viewerId));
        if (out.has("board_id")) {
            String boardId = out.remove("board_id").getAsString();
            if (boards.containsKey(boardId)) {
                out.add("board", boardJson(boardId, viewerId));
            }
        }
        out.addProperty("init_time", out.get("created_at").getAsLong());
        Set<String> likers = likesOf(noteId);
        out.addProperty("like_c", likers.size());
        out.addProperty("liked", viewerId != null && likers.contains(viewerId));
        JsonArray like = new JsonArray();
        for (String u : likers) {
            like.add(userJson(u, viewerId));
        }
        out.add("like", like);
        List<JsonObject> all = commentsOf(noteId);
        out.addProperty("comment_c", all.size());
        JsonArray latest = new JsonArray();
        for (int i = 0; i < all.size() && i < 3; i++) {
            latest.add(commentJson(all.get(i), viewerId));
        }
        out.add("comment", latest);
        return out;
    }

    /** Note ids, newest first, of the notes (of one user, if given) that carry the tag, by its id or else by its name. */
    List<String> notesWithTag(String tagId, String tagName, String userId) {
        List<String> ids = new ArrayList<String>();
        for (String id : newestFirst(notes.keySet())) {
            JsonObject note = notes.get(id);
            if (userId != null && !note.get("user_id").getAsString().equals(userId) || !note.has("tags")) {
                continue;
            }
            for (JsonElement e : note.getAsJsonArray("tags")) {
                JsonObject tag = e.getAsJsonObject();
                boolean byId = tagId != null && tagId.length() > 0;
                if (byId ? tag.get("tag_id").getAsString().equals(tagId) : tag.get("tag").getAsString().equals(tagName)) {
                    ids.add(id);
                    break;
                }
            }
        }
        return ids;
    }

    /** A tag of a note, as notes carry it: {tag_id, tag, tag_type}. */
    JsonObject tagById(String id) {
        for (JsonObject tag : allTags().values()) {
            if (tag.get("tag_id").getAsString().equals(id)) {
                return tag;
            }
        }
        return null;
    }

    /** The tag of that name, made when there is none. */
    JsonObject tagByName(String name) {
        for (JsonObject tag : allTags().values()) {
            if (tag.get("tag").getAsString().equals(name)) {
                return tag;
            }
        }
        JsonObject tag = new JsonObject();
        tag.addProperty("tag_id", newId());
        tag.addProperty("tag", name);
        tag.addProperty("tag_type", 0);
        tags.put(tag.get("tag_id").getAsString(), tag);
        return tag;
    }

    /** The tags of a new note: those sent by id (a JSON array, or nothing) and those of the names, each once. */
    JsonArray tagsOf(String tagIds, List<String> names) {
        Set<JsonObject> found = new LinkedHashSet<JsonObject>();
        for (JsonElement id : tagIds == null || tagIds.isEmpty() ? new JsonArray() : JsonParser.parseString(tagIds).getAsJsonArray()) {
            JsonObject tag = tagById(id.getAsString());
            if (tag != null) {
                found.add(tag);
            }
        }
        for (String name : names) {
            found.add(tagByName(name));
        }
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /** The tags of all notes, places left out, by id. */
    Map<String, JsonObject> allTags() {
        Map<String, JsonObject> all = new LinkedHashMap<String, JsonObject>(tags);
        for (JsonObject note : notes.values()) {
            for (JsonElement e : note.has("tags") ? note.getAsJsonArray("tags") : new JsonArray()) {
                if (e.getAsJsonObject().get("tag_type").getAsInt() != 10) {
                    all.put(e.getAsJsonObject().get("tag_id").getAsString(), e.getAsJsonObject());
                }
            }
        }
        return all;
    }

    /** A list of notes as {key: [note, ...]}. */
    JsonObject notesJson(String key, List<String> ids, String viewerId) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(noteJson(id, viewerId));
        }
        JsonObject out = new JsonObject();
        out.add(key, list);
        return out;
    }

    /** A list of users as {"response": [{"id", "user"}], "previous_cursor", "next_cursor"}. */
    JsonObject usersJson(List<String> ids, String viewerId) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.add("user", userJson(id, viewerId));
            list.add(entry);
        }
        JsonObject out = new JsonObject();
        out.add("response", list);
        out.addProperty("previous_cursor", ids.isEmpty() ? "0" : ids.get(0));
        out.addProperty("next_cursor", ids.isEmpty() ? "0" : ids.get(ids.size() - 1));
        return out;
    }

    /** Ids newest first. */
    static List<String> newestFirst(java.util.Collection<String> ids) {
        List<String> out = new ArrayList<String>(ids);
        out.sort((a, b) -> Long.compare(Long.parseLong(b), Long.parseLong(a)));
        return out;
    }

    JsonObject boardJson(String boardId, String viewerId) {
        JsonObject board = boards.get(boardId).deepCopy();
        String owner = board.remove("user_id").getAsString();
        board.add("user", userJson(owner, viewerId));
        int notesCount = 0;
        for (JsonObject note : notes.values()) {
            notesCount += note.has("board_id") && note.get("board_id").getAsString().equals(boardId) ? 1 : 0;
        }
        int subscribers = 0;
        for (String sub : subscriptions) {
            subscribers += sub.endsWith(">" + boardId) ? 1 : 0;
        }
        board.addProperty("notes_count", notesCount);
        board.addProperty("subscribes_count", subscribers);
        board.addProperty("subscribed", viewerId != null && subscriptions.contains(viewerId + ">" + boardId));
        return board;
    }

    /** A list of boards as {"boards": [...], "total_number", "previous_cursor", "next_cursor"}. */
    JsonObject boardPage(List<String> ids, String viewerId) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(boardJson(id, viewerId));
        }
        JsonObject out = new JsonObject();
        out.add("boards", list);
        out.addProperty("total_number", ids.size());
        out.addProperty("previous_cursor", ids.isEmpty() ? "0" : ids.get(0));
        out.addProperty("next_cursor", ids.isEmpty() ? "0" : ids.get(ids.size() - 1));
        return out;
    }

    /**
     * One page of a list ordered newest first by numeric id: newer than since_id, older than
     * max_id, at most count (or countperpage) items.
     */
    static <T> List<T> page(List<T> items, List<String> ids, Call call, int defCount) {
        long since = longOf(call.param("since_id"), Long.MIN_VALUE);
        long max = longOf(call.param("max_id"), Long.MAX_VALUE);
        int count = call.intParam("count", call.intParam("countperpage", defCount));
        List<T> out = new ArrayList<T>();
        for (int i = 0; i < items.size() && out.size() < count; i++) {
            long id = Long.parseLong(ids.get(i));
            if (id > since && id < max) {
                out.add(items.get(i));
            }
        }
        return out;
    }

    /**
     * One page of a list in its own order: the items after the one whose id is max_id (from the
     * first without it), at most count (or countperpage) of them.
     */
    static <T> List<T> pageAfter(List<T> items, List<String> ids, Call call, int defCount) {
        int from = ids.indexOf(call.param("max_id")) + 1;
        int count = call.intParam("count", call.intParam("countperpage", defCount));
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + count)));
    }

    static long longOf(String value, long defValue) {
        try {
            return value == null || value.length() == 0 || "0".equals(value) ? defValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    Reply json(Object body) {
        String text = body instanceof JsonElement ? body.toString() : gson.toJson(body);
        return new Reply(200, text.replace("{base}", mBase), "application/json");
    }

    static Reply ok() {
        return new Reply(200, "{\"result\":\"ok\"}", "application/json");
    }

    /** A failure the app's calls report as a server error: {"error_code": code, ...}. */
    static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", code);
        body.addProperty("error_message", message);
        return new Reply(200, body.toString(), "application/json");
    }

    /** An HTTP failure whose body says why, as {"response": {"error_code": code, ...}}. */
    static Reply httpError(int status, int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("error_code", code);
        inner.addProperty("error_message", message);
        JsonObject body = new JsonObject();
        body.add("response", inner);
        return new Reply(status, body.toString(), "application/json");
    }

    /**
     * An answer in the older version's envelope: the body under "response" with meta.code 200, or
     * an error's code as meta.code beside the error itself.
     */
    private static Reply envelope(Reply reply) {
        String body = new String(reply.body, java.nio.charset.StandardCharsets.UTF_8);
        if (!reply.type.startsWith("application/json")) {
            return reply;
        }
        JsonElement json = JsonParser.parseString(body);
        JsonObject meta = new JsonObject();
        JsonObject out = new JsonObject();
        if (json.isJsonObject() && json.getAsJsonObject().has("error_code")) {
            meta.addProperty("code", json.getAsJsonObject().get("error_code").getAsString());
            out = json.getAsJsonObject();
        } else if (json.isJsonObject() && json.getAsJsonObject().has("response") && json.getAsJsonObject().get("response").isJsonObject()
                && json.getAsJsonObject().getAsJsonObject("response").has("error_code")) {
            meta.addProperty("code", json.getAsJsonObject().getAsJsonObject("response").get("error_code").getAsString());
            out = json.getAsJsonObject();
        } else if (json.isJsonObject() && json.getAsJsonObject().has("response")) {
            meta.addProperty("code", "200");
            out = json.getAsJsonObject();
        } else {
            meta.addProperty("code", "200");
            out.add("response", json);
        }
        out.add("meta", meta);
        // the older layer reads a refusal from the envelope of an answer that came through
        return new Reply(200, out.toString(), "application/json");
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = httpError(500, 500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        String[] parts = rawPath.substring(1).split("/", 2);
        String host = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        if (rest.matches("v\\d+/.*")) {
            rest = rest.substring(rest.indexOf('/') + 1);
        }
        if (host.equals("images")) {
            return image(rest);
        }
        if (host.equals("videos")) {
            return video(rest);
        }
        if (host.equals("watermark.example")) {
            // the downloads of a note's picture (with the mark, which the stand-in leaves out)
            return image(rest.substring(rest.indexOf('/') + 1));
        }
        // A call to a host's root (the Qiniu upload) is routed by the host.
        if (rest.isEmpty()) {
            rest = host;
        }
        Call call = new Call();
        call.route = rest;
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        if ("POST".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(readAll(exchange.getRequestBody(), "ISO-8859-1"), type.substring(type.indexOf("boundary=") + 9), call);
            } else {
                parseForm(readAll(exchange.getRequestBody(), "UTF-8"), call.params);
            }
        }
        mLog.add(rest);
        // The app's own server signs its calls and answers the older version in its envelope; an
        // outside service has its own authorization and answers as it is.
        boolean outside = !host.endsWith(".server.example");
        call.old = !outside && exchange.getRequestHeaders().containsKey("channel");
        Handler handler = call.old && mOldRoutes.containsKey(rest) ? mOldRoutes.get(rest) : mRoutes.get(rest);
        if (handler == null) {
            return httpError(404, 404, "no such call: " + rest);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (outside) {
            call.authorization = auth;
        } else if (auth != null) {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            call.userId = verifyHeader(auth, url);
            if (call.userId == null) {
                return httpError(401, 4, "auth fail");
            }
        } else if (!mOpenRoutes.contains(rest)) {
            return httpError(401, 4, "auth fail");
        }
        Reply reply;
        synchronized (this) {
            reply = handler.handle(call);
        }
        return call.old ? envelope(reply) : reply;
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString(charset);
    }

    /** The fields of a multipart form (read as ISO-8859-1, one char a byte): text to params, files to files. */
    private static void parseMultipart(String body, String boundary, Call call) throws UnsupportedEncodingException {
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head) {
                continue;
            }
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) {
                call.files.put(name.group(1), value.getBytes("ISO-8859-1"));
            } else {
                call.params.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** An uploaded picture, or else a picture of one colour, whatever size the URL asks for. */
    Reply image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return new Reply(200, uploads.get(name), "image/jpeg");
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, out.toByteArray(), "image/png");
    }

    /** A small video, whatever the URL names: an MP4 file of its type box and a data box. */
    private static Reply video(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.io.DataOutputStream data = new java.io.DataOutputStream(out);
        data.writeInt(20);
        data.writeBytes("ftypisom");
        data.writeInt(0);
        data.writeBytes("mp41");
        byte[] content = name.getBytes("UTF-8");
        data.writeInt(8 + content.length);
        data.writeBytes("mdat");
        data.write(content);
        return new Reply(200, out.toByteArray(), "video/mp4");
    }

    // ---- OAuth 1.0 ----

    /**
     * The OAuth base string as the app builds it: "POST", the URL and the parameters in the order
     * of their names, each value encoded twice.
     */
    static String baseString(String url, Map<String, String> params) {
        try {
            StringBuilder sb = new StringBuilder("POST&").append(URLEncoder.encode(url, "utf8")).append("&");
            boolean first = true;
            for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                if (e.getKey().equals("oauth_signature")) {
                    continue;
                }
                if (!first) {
                    sb.append("%26");
                }
                first = false;
                sb.append(URLEncoder.encode(e.getKey(), "utf8")).append("%3D")
                        .append(URLEncoder.encode(URLEncoder.encode(e.getValue(), "utf8"), "utf8"));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(String baseString, String tokenSecret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((CONSUMER_SECRET + "&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user an "OAuth k=v, ..." header signs for, or null when it doesn't verify. */
    private String verifyHeader(String header, String url) {
        if (!header.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : header.substring(6).split(", ")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String[] token = tokens.get(params.get("oauth_token"));
        if (token == null) {
            return null;
        }
        return sign(baseString(url, params), token[1]).equals(params.get("oauth_signature")) ? token[0] : null;
    }

    /** A new token pair for the user: {token, secret}. */
    public String[] issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{userId, secret});
        return new String[]{token, secret};
    }

    /** What a sign-in answers: the user and a new token pair, {user_id, oauth_token, oauth_token_secret}. */
    JsonObject tokenReply(String userId) {
        String[] token = issueToken(userId);
        JsonObject out = new JsonObject();
        out.addProperty("user_id", userId);
        out.addProperty("oauth_token", token[0]);
        out.addProperty("oauth_token_secret", token[1]);
        return out;
    }

    static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
