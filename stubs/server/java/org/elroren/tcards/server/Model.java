// Stand-in for the app's backend: the in-memory model of the stand-in server (users, cards, topics,
// activities, joins, praises, reviews, friends, chat, notifications, album photos, reports), filled
// from the seed file tcards-seed.json on the class path. Tests read it through the public members.
package org.elroren.tcards.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class Model {

    public static final double DEFAULT_LAT = 31.2304, DEFAULT_LNG = 121.4737;
    public static final long SMS_VALID_MS = 10 * 60 * 1000L;

    public static final class Card {
        public String cardName, color;
        public List<String> tags = new ArrayList<>();
    }

    public static final class User {
        public int id;
        public String phone = "", email = "", passwordMD5, plainPassword, nickname, gender = "", birthday = "",
                place = "", homeTown = "", job = "", company = "", school = "", personalityNote = "",
                registerType = "phone", uid = "", deviceToken = "", regId = "", token;
        public double lat = Double.NaN, lng = Double.NaN;
        public List<String> cards = new ArrayList<>();
        public long createdAt;
    }

    /** A topic or (activity = true) an activity; both share one id space. */
    public static final class Content {
        public int id, authorId;
        public boolean activity, shareToCircle = true;
        public String cardName, title = "", content = "", place = "", image = "";
        public double lat = Double.NaN, lng = Double.NaN;
        public List<String> images = new ArrayList<>(), tags = new ArrayList<>();
        public long createdAt;
        // activities only
        public String city = "", activityType = "个人活动", businessName = "";
        public long start, end;
        public int joinCountMax;
    }

    public static final class Join {
        public int activityId, userId;
        public boolean allowed;
        public long createdAt;
    }

    public static final class Praise {
        public int userId, contentId;
        public long createdAt;
    }

    public static final class Review {
        public int id, contentId, authorId;
        public String content;
        public boolean shareToCircle;
        public long createdAt;
    }

    public static final class FriendRequest {
        public int fromId, toId;
        public String status = "pending";
        public long createdAt;
    }

    public static final class ChatMessage {
        public int id, fromId, toId;
        public String contentType, text = "";
        public Map<String, String> forward;
        public boolean read;
        public long createdAt;
    }

    public static final class Notification {
        public int id, toId, fromId, contentId;
        public String type, content, cardName = "", coverImage = "";
        public boolean read;
        public long createdAt;
    }

    public static final class Photo {
        public int id, ownerId, activityId;
        public String url;
    }

    public static final class Report {
        public int id, reporterId;
        public String kind, target;
        public long createdAt;
    }

    public static final class Recommendation {
        public int id, dataId;
        public String cardName, type, title, image, tag = "";
    }

    public static final class FeedEvent {
        public int id, userId, contentId, reviewId;
        public String kind;
        public boolean circle;
        public long createdAt;
    }

    public static final class Sms {
        public String code;
        public long expiresAt;
        public boolean verified;
    }

    public static final class WaterMarkItem {
        public String cardName, text, tag, color;
    }

    /** http://127.0.0.1:port, set before the seed is loaded. */
    public String base = "";
    public final List<Card> cards = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Content> contents = new ArrayList<>();
    public final List<Join> joins = new ArrayList<>();
    public final List<Praise> praises = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    public final List<FriendRequest> friendRequests = new ArrayList<>();
    public final List<int[]> friendships = new ArrayList<>();
    public final List<ChatMessage> chats = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** Album photos (activityId 0, the first of a user is the avatar) and activity photos. */
    public final List<Photo> photos = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Recommendation> recommendations = new ArrayList<>();
    public final List<FeedEvent> feed = new ArrayList<>();
    public final Map<String, Sms> sms = new HashMap<>();
    public final Map<String, String> discover = new LinkedHashMap<>();
    public final List<WaterMarkItem> waterMarks = new ArrayList<>();
    public String waterMarkVersion = "1", waterMarkUrl = "", shareTitle = "";
    /** Stored files by path (/files/...): uploads and the watermark pack. */
    public final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1, nextContentId = 1001;

    // ---------------------------------------------------------------- read access for tests

    public synchronized User user(String accountOrNickname) {
        User u = userByNickname(accountOrNickname);
        return u != null ? u : userByAccount(accountOrNickname);
    }

    public synchronized User userByNickname(String nickname) {
        return first(users, u -> u.nickname.equals(nickname));
    }

    public synchronized User userByAccount(String account) {
        if (account == null || account.isEmpty()) return null;
        return first(users, u -> account.equals(u.phone) || account.equalsIgnoreCase(u.email));
    }

    public synchronized User userById(int id) {
        return first(users, u -> u.id == id);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        return first(users, u -> token.equals(u.token));
    }

    public synchronized String token(String nickname) {
        User u = userByNickname(nickname);
        return u == null ? null : u.token;
    }

    public synchronized Card card(String name) {
        return first(cards, c -> c.cardName.equals(name));
    }

    public synchronized Content content(int id) {
        return first(contents, c -> c.id == id);
    }

    public synchronized List<Content> topics() {
        return filter(contents, c -> !c.activity);
    }

    public synchronized List<Content> activities() {
        return filter(contents, c -> c.activity);
    }

    public synchronized boolean friends(String nicknameA, String nicknameB) {
        User a = userByNickname(nicknameA), b = userByNickname(nicknameB);
        return a != null && b != null && areFriends(a.id, b.id);
    }

    /** Chat messages between two users, oldest first. */
    public synchronized List<ChatMessage> messages(String nicknameA, String nicknameB) {
        User a = userByNickname(nicknameA), b = userByNickname(nicknameB);
        if (a == null || b == null) return new ArrayList<>();
        return filter(chats, m -> (m.fromId == a.id && m.toId == b.id) || (m.fromId == b.id && m.toId == a.id));
    }

    public synchronized List<Notification> notificationsOf(String nickname) {
        User u = userByNickname(nickname);
        return u == null ? new ArrayList<>() : filter(notifications, n -> n.toId == u.id);
    }

    public synchronized List<Review> reviewsOf(int contentId) {
        return filter(reviews, r -> r.contentId == contentId);
    }

    public synchronized List<Join> joinsOf(int activityId) {
        return filter(joins, j -> j.activityId == activityId);
    }

    public synchronized List<Photo> albumOf(int userId) {
        return filter(photos, p -> p.ownerId == userId && p.activityId == 0);
    }

    public synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    // ---------------------------------------------------------------- helpers for the handlers

    static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (p.test(t)) out.add(t);
        return out;
    }

    int newId() {
        return nextId++;
    }

    int newContentId() {
        return nextContentId++;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    boolean areFriends(int a, int b) {
        for (int[] f : friendships) if ((f[0] == a && f[1] == b) || (f[0] == b && f[1] == a)) return true;
        return false;
    }

    FriendRequest pendingRequest(int from, int to) {
        return first(friendRequests, r -> r.fromId == from && r.toId == to && r.status.equals("pending"));
    }

    String avatar(User u) {
        Photo p = first(photos, x -> x.ownerId == u.id && x.activityId == 0);
        return p == null ? "" : p.url;
    }

    int praiseCount(int contentId) {
        return filter(praises, p -> p.contentId == contentId).size();
    }

    boolean praised(int userId, int contentId) {
        return first(praises, p -> p.userId == userId && p.contentId == contentId) != null;
    }

    int reviewCount(int contentId) {
        return reviewsOf(contentId).size();
    }

    Join join(int activityId, int userId) {
        return first(joins, j -> j.activityId == activityId && j.userId == userId);
    }

    /** Absolute URL of a solid-colour PNG served by the stand-in server ("#RRGGBB" in). */
    String colorUrl(String color) {
        return base + "/files/seed/" + color.replace("#", "").toUpperCase() + ".png";
    }

    /** Stores bytes under /files/up/ and gives back the absolute URL. */
    String storeFile(byte[] data, String fileName) {
        String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        String path = "/files/up/" + newId() + ext;
        files.put(path, data);
        return base + path;
    }

    Photo addPhoto(int ownerId, int activityId, String url) {
        Photo p = new Photo();
        p.id = newId();
        p.ownerId = ownerId;
        p.activityId = activityId;
        p.url = url;
        photos.add(p);
        return p;
    }

    FeedEvent addEvent(int userId, String kind, int contentId, int reviewId, boolean circle, long at) {
        FeedEvent e = new FeedEvent();
        e.id = newId();
        e.userId = userId;
        e.kind = kind;
        e.contentId = contentId;
        e.reviewId = reviewId;
        e.circle = circle;
        e.createdAt = at;
        feed.add(e);
        return e;
    }

    Notification notify(int toId, int fromId, String type, String content, Content about, long at) {
        Notification n = new Notification();
        n.id = newId();
        n.toId = toId;
        n.fromId = fromId;
        n.type = type;
        n.content = content;
        n.createdAt = at;
        if (about != null) {
            n.contentId = about.id;
            n.cardName = about.cardName;
            n.coverImage = about.image;
        }
        notifications.add(n);
        return n;
    }

    Praise addPraise(int userId, int contentId, long at) {
        Praise p = new Praise();
        p.userId = userId;
        p.contentId = contentId;
        p.createdAt = at;
        praises.add(p);
        return p;
    }

    Review addReview(int authorId, int contentId, String text, boolean share, long at) {
        Review r = new Review();
        r.id = newId();
        r.authorId = authorId;
        r.contentId = contentId;
        r.content = text;
        r.shareToCircle = share;
        r.createdAt = at;
        reviews.add(r);
        return r;
    }

    Join addJoin(int activityId, int userId, long at) {
        Join j = new Join();
        j.activityId = activityId;
        j.userId = userId;
        j.createdAt = at;
        joins.add(j);
        return j;
    }

    /** Activity type used for notifications and messages: 话题, 个人活动 or 商业活动. */
    static String typeOf(Content c) {
        return c.activity ? c.activityType : "话题";
    }

    // ---------------------------------------------------------------- seed

    synchronized void loadSeed() throws IOException {
        JsonObject s;
        try (InputStream in = Model.class.getResourceAsStream("/tcards-seed.json")) {
            if (in == null) throw new IOException("tcards-seed.json is not on the class path");
            s = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : s.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card c = new Card();
            c.cardName = str(o, "cardName");
            c.color = str(o, "color");
            c.tags = strings(o, "tags");
            cards.add(c);
        }
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = newId();
            u.phone = str(o, "phone");
            u.email = str(o, "email");
            u.plainPassword = str(o, "password");
            u.nickname = str(o, "nickname");
            u.gender = str(o, "gender");
            u.birthday = str(o, "birthday");
            u.place = str(o, "place");
            u.lat = o.get("lat").getAsDouble();
            u.lng = o.get("lng").getAsDouble();
            u.cards = strings(o, "cards");
            u.personalityNote = str(o, "personalityNote");
            u.job = str(o, "job");
            u.company = str(o, "company");
            u.school = str(o, "school");
            u.homeTown = str(o, "homeTown");
            u.createdAt = now - 30L * 24 * 3600 * 1000;
            users.add(u);
            addPhoto(u.id, 0, colorUrl(str(o, "avatar")));
        }
        for (JsonElement e : s.getAsJsonArray("friends")) {
            JsonArray a = e.getAsJsonArray();
            friendships.add(new int[]{userByNickname(a.get(0).getAsString()).id, userByNickname(a.get(1).getAsString()).id});
        }
        List<Content> seedTopics = new ArrayList<>(), seedActivities = new ArrayList<>();
        for (String kind : new String[]{"topics", "activities"}) {
            for (JsonElement e : s.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                Content c = new Content();
                c.id = newContentId();
                c.activity = kind.equals("activities");
                c.authorId = userByNickname(str(o, c.activity ? "publisher" : "author")).id;
                c.cardName = str(o, "cardName");
                c.content = str(o, "content");
                c.title = c.activity ? str(o, "title") : prefix(c.content, 16);
                c.place = str(o, "place");
                c.lat = o.get("lat").getAsDouble();
                c.lng = o.get("lng").getAsDouble();
                c.tags = strings(o, "tags");
                c.image = colorUrl(str(o, c.activity ? "image" : "cover"));
                c.images.add(c.image);
                c.createdAt = now - o.get("minutesAgo").getAsLong() * 60000;
                if (c.activity) {
                    c.city = str(o, "city");
                    c.start = now + o.get("startInDays").getAsLong() * 24 * 3600 * 1000;
                    c.end = c.start + o.get("hours").getAsLong() * 3600 * 1000;
                    c.joinCountMax = o.get("joinCountMax").getAsInt();
                    c.activityType = str(o, "activityType");
                    c.businessName = str(o, "businessName");
                    seedActivities.add(c);
                } else {
                    seedTopics.add(c);
                }
                contents.add(c);
                addEvent(c.authorId, c.activity ? "creatActivityType" : "creatTopicType", c.id, 0, true, c.createdAt);
                long t = c.createdAt;
                for (String n : strings(o, "praisedBy")) addPraise(userByNickname(n).id, c.id, t += 60000);
                for (String n : strings(o, "joinedBy")) {
                    addJoin(c.id, userByNickname(n).id, t += 60000).allowed = true;
                    addEvent(userByNickname(n).id, "joinActivityType", c.id, 0, true, t);
                }
                if (o.has("reviews")) {
                    for (JsonElement r : o.getAsJsonArray("reviews")) {
                        JsonObject ro = r.getAsJsonObject();
                        Review rv = addReview(userByNickname(str(ro, "by")).id, c.id, str(ro, "text"), true, t += 60000);
                        addEvent(rv.authorId, c.activity ? "reviewActivityType" : "reviewTopicType", c.id, rv.id, true, t);
                    }
                }
            }
        }
        for (JsonElement e : s.getAsJsonArray("recommendations")) {
            JsonObject o = e.getAsJsonObject();
            Recommendation r = new Recommendation();
            r.id = newId();
            r.cardName = str(o, "cardName");
            r.type = str(o, "type");
            r.title = str(o, "title");
            r.tag = str(o, "tag");
            r.image = colorUrl(str(o, "image"));
            r.dataId = r.type.equals("活动") ? seedActivities.get(o.get("activity").getAsInt()).id
                    : r.type.equals("讨论") ? seedTopics.get(o.get("topic").getAsInt()).id : r.id;
            recommendations.add(r);
        }
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("discover").entrySet())
            discover.put(e.getKey(), colorUrl(e.getValue().getAsString()));
        shareTitle = str(s.getAsJsonObject("share"), "title");
        JsonObject wm = s.getAsJsonObject("watermark");
        waterMarkVersion = str(wm, "version");
        for (Map.Entry<String, JsonElement> e : wm.getAsJsonObject("cards").entrySet()) {
            for (JsonElement i : e.getValue().getAsJsonArray()) {
                WaterMarkItem w = new WaterMarkItem();
                w.cardName = e.getKey();
                w.text = str(i.getAsJsonObject(), "text");
                w.tag = str(i.getAsJsonObject(), "tag");
                w.color = str(i.getAsJsonObject(), "color");
                waterMarks.add(w);
            }
        }
    }

    static String prefix(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsString());
        return out;
    }
}
