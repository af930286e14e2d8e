// Stand-in for the app's backend: the PhoneAction.action methods of the stand-in server, each
// answering from the in-memory Model (flat result/reason envelope, token checked where needed).
package org.elroren.tcards.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elroren.tcards.server.Model.Card;
import org.elroren.tcards.server.Model.ChatMessage;
import org.elroren.tcards.server.Model.Content;
import org.elroren.tcards.server.Model.FeedEvent;
import org.elroren.tcards.server.Model.FriendRequest;
import org.elroren.tcards.server.Model.Join;
import org.elroren.tcards.server.Model.Notification;
import org.elroren.tcards.server.Model.Photo;
import org.elroren.tcards.server.Model.Praise;
import org.elroren.tcards.server.Model.Recommendation;
import org.elroren.tcards.server.Model.Review;
import org.elroren.tcards.server.Model.User;
import org.elroren.tcards.server.StandInServer.Req;
import org.elroren.tcards.server.StandInServer.Upload;

final class Handlers {

    private static final String ALL = "全部";
    private final Model m;
    private final SecureRandom random = new SecureRandom();

    Handlers(Model m) {
        this.m = m;
    }

    // ---------------------------------------------------------------- envelope and JSON helpers

    static JsonObject failed(String reason) {
        return o("result", "FAILED", "reason", reason);
    }

    static JsonObject ok(Object... kv) {
        JsonObject j = o(kv);
        j.addProperty("result", "SUCCEED");
        return j;
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JsonObject j, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) j.add(k, (JsonElement) v);
        else if (v instanceof Number) j.addProperty(k, (Number) v);
        else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                if (x instanceof JsonElement) a.add((JsonElement) x);
                else a.add(String.valueOf(x));
            }
            j.add(k, a);
        } else j.addProperty(k, v.toString());
    }

    static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, page) * 10;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + 10)));
    }

    static String yn(boolean b) {
        return b ? "YES" : "NO";
    }

    static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t));
    }

    static <T> List<T> newestFirst(List<T> list, java.util.function.ToLongFunction<T> at) {
        list.sort(Comparator.comparingLong(at).reversed());
        return list;
    }

    // ---------------------------------------------------------------- dispatch

    JsonObject handle(Req r) {
        String method = r.get("method");
        synchronized (m) {
            switch (method) {
                case "sendCode": return sendCode(r);
                case "verificatTelAction": return verificatTel(r);
                case "registerAction1_4_0": return register(r);
                case "loginAction": return login(r);
                case "verifyBindAccount": return verifyBind(r);
                case "forgotPasswordAction": return forgotPassword(r);
                case "fetchCardInfoListAction": return cardList();
                default: break;
            }
            User me = m.userByToken(r.get("token"));
            if (me == null) return o("result", "LOGIN", "reason", "请重新登录");
            switch (method) {
                case "modifyPasswordAction": return modifyPassword(me, r);
                case "manageMyCards": return manageMyCards(me, r);
                case "fetchUserTagsBelowCard131": return ok("tagsArray", tagsWithDefaults(me, r.get("cardName")));
                case "fetchNearbyInterestAction": return nearby(me, r);
                case "fetchMyAction131": return myAction(me, r);
                case "fetchMapItemInInterestAction": return mapItems(me, r);
                case "uploadLatitudeLongitude": return uploadLocation(me, r);
                case "fetchTopicTransitData": return topicTransit(me, r);
                case "fetchActivityTransitData": return activityTransit(me, r);
                case "addPraiseByTransitionPage": return praise(me, r.getInt("contentId", -1), null);
                case "reportTopicOrActivityAction":
                case "reportOtherReviewAction": return reportContent(me, r);
                case "gotoHomePage": return homePage(me, r);
                case "fetchPersonalityInfo": return personalityInfo(me, r);
                case "fetchUserBlockData": return userBlock(me, r);
                case "reportTheUserAction": return reportUser(me, r);
                case "searchFriendAction": return searchFriend(me, r);
                case "modifyInfoAction": return modifyInfo(me, r);
                case "fetchUserAlbum": return album(me);
                case "postUserAlbum": return postAlbum(me, r);
                case "replacePicAction": return replacePic(me, r);
                case "deletePicAction": return deletePic(me, r);
                case "fetchImagesURLInFindVC": return discover();
                case "checkShuiYinVersion": return ok("version", m.waterMarkVersion, "url", m.waterMarkUrl);
                case "fetchTopicList130": return topicList(me, r);
                case "fetchDetailTopicContent": return topicDetail(me, r);
                case "fetchDetailTopicReviews":
                case "fetchDetailActivityReviews": return reviewList(r);
                case "likeDetailTopicAction": return praise(me, r.getInt("id", -1), false);
                case "likeDetailActivityAction": return praise(me, r.getInt("id", -1), true);
                case "reviewDetailTopicAction": return review(me, r, false);
                case "reviewDetailActivityAction": return review(me, r, true);
                case "deleteTopicReviewAction":
                case "deleteActivityReplyAction": return deleteReview(me, r);
                case "deleteArticleAction": return deleteArticle(me, r);
                case "creatNewTopic": return createTopic(me, r);
                case "fetchPopularArticleList": return popularArticles(me, r);
                case "fetchPopularArticleListV2": return popularArticlesV2(me, r);
                case "fetchShareInfoAction": return shareInfo(r);
                case "fetchActivitiesList130": return activityList(me, r);
                case "fetchActivitiesListManage130": return activityManageList(me, r);
                case "fetchDetailActivityContent130": return activityDetail(me, r);
                case "fetchDetailActivityImages": return activityImages(r);
                case "fetchDetailJoinList": return joinList(r);
                case "joinActivityAction": return joinActivity(me, r);
                case "agreeJoinTheActivityAction": return agreeJoin(me, r);
                case "postActivityImage": return postActivityImage(me, r);
                case "addFriendAction": return addFriend(me, r);
                case "fetchAddFriendsList": return addFriendsList(me, r);
                case "dealAddFriendsAction": return dealAddFriend(me, r);
                case "fetchFriendsList": return friendsList(me);
                case "fetchFriendsCircleAction": return friendsCircle(me, r);
                case "fetchPublishList": return dynamics(me, r, true);
                case "fetchReviewList": return dynamics(me, r, false);
                case "fetchNotificationList131": return notificationList(me, r);
                case "fetchPraiseMessageList": return praiseMessages(me, r);
                case "sendChatAction": return sendChat(me, r);
                case "fetchLatestChatList": return chatList(me, r);
                case "fetchConversationList": return conversations(me, r);
                default: return failed("未知的请求：" + method);
            }
        }
    }

    // ---------------------------------------------------------------- 5.1 registration, login, password

    private JsonObject sendCode(Req r) {
        String phone = r.get("phoneNumber");
        Model.Sms s = new Model.Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expiresAt = System.currentTimeMillis() + Model.SMS_VALID_MS;
        m.sms.put(phone, s);
        System.out.println("[SMS to " + phone + "] 验证码 " + s.code);
        return ok();
    }

    private JsonObject verificatTel(Req r) {
        String phone = r.get("phoneNumber");
        if (phone.isEmpty()) return failed("请输入手机号");
        if (m.userByAccount(phone) != null) return failed("该手机号已注册");
        Model.Sms s = m.sms.get(phone);
        if (s == null) return failed("请先获取验证码");
        if (!s.code.equals(r.get("code"))) return failed("验证码错误");
        if (System.currentTimeMillis() > s.expiresAt) return failed("验证码已过期，请重新获取");
        s.verified = true;
        return ok();
    }

    private JsonObject register(Req r) {
        String nickname = r.get("nickname");
        String type = r.get("type");
        boolean thirdParty = type.equals("sina") || type.equals("weixin");
        if (nickname.isEmpty()) return failed("请填写昵称");
        if (m.userByNickname(nickname) != null) return failed("昵称已被使用");
        List<String> cards = new ArrayList<>();
        for (String c : r.get("cardsArray").split("\\|\\|\\|\\|")) {
            if (c.trim().isEmpty()) continue;
            if (m.card(c.trim()) == null) return failed("没有这张卡片：" + c.trim());
            if (!cards.contains(c.trim())) cards.add(c.trim());
        }
        if (cards.isEmpty()) return failed("请至少选择一张卡片");
        if (cards.size() > 6) return failed("最多选择6张卡片");
        User u = new User();
        if (thirdParty) {
            String uid = r.get("uid");
            if (uid.isEmpty()) return failed("第三方账号无效");
            if (Model.first(m.users, x -> x.registerType.equals(type) && x.uid.equals(uid)) != null) return failed("该账号已绑定");
            u.registerType = type;
            u.uid = uid;
        } else {
            String phone = r.get("phoneNumber");
            if (phone.isEmpty()) return failed("请输入手机号");
            if (m.userByAccount(phone) != null) return failed("该手机号已注册");
            Model.Sms s = m.sms.get(phone);
            if (s == null || !s.verified) return failed("手机号未验证");
            if (r.get("passwordMD5").isEmpty()) return failed("请设置密码");
            u.phone = phone;
            u.passwordMD5 = r.get("passwordMD5");
        }
        u.id = m.newId();
        u.nickname = nickname;
        u.birthday = r.get("birthday");
        u.gender = r.get("gender");
        u.place = r.get("localPlace");
        u.deviceToken = r.get("deviceToken");
        u.regId = r.get("regId");
        u.cards = cards;
        u.createdAt = System.currentTimeMillis();
        setLocation(u, r.get("latitude"), r.get("longitude"));
        u.token = m.newToken();
        m.users.add(u);
        Upload avatar = r.files.get("avatar");
        if (avatar != null && avatar.data.length > 0) m.addPhoto(u.id, 0, m.storeFile(avatar.data, avatar.fileName));
        return withResult(userJson(u, true));
    }

    private JsonObject login(Req r) {
        User u = m.userByAccount(r.get("username"));
        if (u == null) return failed("账号不存在");
        if (!passwordMatches(u, r.get("passwordMD5"))) return failed("密码错误");
        u.token = m.newToken();
        if (!r.get("deviceToken").isEmpty()) u.deviceToken = r.get("deviceToken");
        if (!r.get("regId").isEmpty()) u.regId = r.get("regId");
        return withResult(userJson(u, true));
    }

    private JsonObject verifyBind(Req r) {
        String type = r.get("type"), uid = r.get("uid");
        User u = uid.isEmpty() ? null : Model.first(m.users, x -> x.registerType.equals(type) && x.uid.equals(uid));
        if (u == null) return o("result", "NoFound", "reason", "账号未绑定");
        u.token = m.newToken();
        return ok("userMsg", userJson(u, true));
    }

    private JsonObject forgotPassword(Req r) {
        User u = m.userByAccount(r.get("username"));
        if (u == null) return failed("该账号未注册");
        if (u.phone.isEmpty()) return failed("该账号没有绑定手机号");
        u.plainPassword = String.format("%06d", random.nextInt(1000000));
        u.passwordMD5 = null;
        System.out.println("[SMS to " + u.phone + "] 新密码 " + u.plainPassword);
        return ok();
    }

    private JsonObject modifyPassword(User me, Req r) {
        if (!passwordMatches(me, r.get("oldPasswordMD5"))) return failed("旧密码输入不正确");
        if (r.get("newPasswordMD5").isEmpty()) return failed("新密码不能为空");
        me.passwordMD5 = r.get("newPasswordMD5");
        me.plainPassword = null;
        return ok();
    }

    /** The stored hash, or the MD5 hex of a known plain password. */
    private static boolean passwordMatches(User u, String given) {
        if (given.isEmpty()) return false;
        if (u.passwordMD5 != null && u.passwordMD5.equals(given)) return true;
        if (u.plainPassword == null) return false;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(u.plainPassword.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) hex.append(String.format("%02x", b));
            return given.equals(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject withResult(JsonObject j) {
        j.addProperty("result", "SUCCEED");
        return j;
    }

    // ---------------------------------------------------------------- users, cards, beans

    private static void setLocation(User u, String lat, String lng) {
        try {
            double a = Double.parseDouble(lat), b = Double.parseDouble(lng);
            if (a != 0 || b != 0) {
                u.lat = a;
                u.lng = b;
            }
        } catch (NumberFormatException ignored) {
            // no fix: the location stays unknown
        }
    }

    private static double lat(User u) {
        return Double.isNaN(u.lat) ? Model.DEFAULT_LAT : u.lat;
    }

    private static double lng(User u) {
        return Double.isNaN(u.lng) ? Model.DEFAULT_LNG : u.lng;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distText(double km) {
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }

    private static String distance(User me, double lat, double lng) {
        return Double.isNaN(lat) ? "" : distText(km(lat(me), lng(me), lat, lng));
    }

    private static String age(User u) {
        if (u.birthday.length() < 4) return "";
        try {
            int year = Integer.parseInt(u.birthday.substring(0, 4));
            // whole years: one less while this year's birthday (MM-dd) is still to come
            boolean before = u.birthday.length() >= 10 && java.time.LocalDate.now().toString().substring(5).compareTo(u.birthday.substring(5, 10)) < 0;
            return String.valueOf(java.time.Year.now().getValue() - year - (before ? 1 : 0));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String coord(double v) {
        return Double.isNaN(v) ? null : String.valueOf(v);
    }

    private String darker(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        int r = (rgb >> 16 & 255) * 6 / 10, g = (rgb >> 8 & 255) * 6 / 10, b = (rgb & 255) * 6 / 10;
        return String.format("#%02X%02X%02X", r, g, b);
    }

    private JsonObject cardJson(String name) {
        Card c = m.card(name);
        if (c == null) return o("cardName", name, "cardID", name, "color", "#7F8C8D");
        String url = m.colorUrl(c.color);
        return o("cardName", c.cardName, "cardID", c.cardName, "color", c.color, "url", url, "cardImage", url,
                "selectedAppImage", m.colorUrl(darker(c.color)), "lbsImage", url, "tagsArray", c.tags);
    }

    private JsonArray cardsJson(User u) {
        JsonArray a = new JsonArray();
        for (String c : u.cards) a.add(cardJson(c));
        return a;
    }

    private JsonObject userJson(User u, boolean withToken) {
        String avatar = m.avatar(u);
        return o("token", withToken ? u.token : null, "nickname", u.nickname, "name", u.nickname,
                "userAvatar", avatar, "avatar", avatar, "avatarURL", avatar, "gender", u.gender, "age", age(u),
                "birthday", u.birthday, "place", u.place, "latitude", coord(u.lat), "longitude", coord(u.lng),
                "email", u.email, "tel", u.phone, "phoneNumber", u.phone, "registerType", u.registerType, "uid", u.uid,
                "personalityNote", u.personalityNote, "job", u.job, "company", u.company, "school", u.school,
                "homeTown", u.homeTown, "cardsArray", cardsJson(u));
    }

    private JsonObject cardList() {
        JsonArray a = new JsonArray();
        for (Card c : m.cards) a.add(cardJson(c.cardName));
        return ok("cards", a);
    }

    private JsonObject manageMyCards(User me, Req r) {
        List<String> names = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(r.get("newArray")).getAsJsonArray()) {
                String n = e.getAsString().trim();
                if (m.card(n) == null) return failed("没有这张卡片：" + n);
                if (!names.contains(n)) names.add(n);
            }
        } catch (RuntimeException e) {
            return failed("卡片数据格式错误");
        }
        if (names.isEmpty()) return failed("请至少选择一张卡片");
        if (names.size() > 6) return failed("最多选择6张卡片");
        me.cards = names;
        return ok("cardsArray", cardsJson(me));
    }

    /** Tags the user used on topics under the card. */
    private Set<String> userTags(User u, String cardName) {
        Set<String> tags = new LinkedHashSet<>();
        for (Content c : m.contents)
            if (c.authorId == u.id && !c.activity && c.cardName.equals(cardName)) tags.addAll(c.tags);
        return tags;
    }

    private Set<String> tagsWithDefaults(User u, String cardName) {
        Set<String> tags = userTags(u, cardName);
        Card c = m.card(cardName);
        if (c != null) tags.addAll(c.tags);
        return tags;
    }

    // ---------------------------------------------------------------- 5.3 nearby, map, transit pages

    private boolean matches(User u, String cardName, String filter) {
        boolean card = cardName.isEmpty() || cardName.equals(ALL) || u.cards.contains(cardName);
        boolean gender = filter.isEmpty() || filter.equals(ALL) || filter.equals(u.gender);
        return card && gender;
    }

    private Content latestContent(User u, String cardName) {
        Content latest = null;
        for (Content c : m.contents)
            if (c.authorId == u.id && (cardName.isEmpty() || cardName.equals(ALL) || c.cardName.equals(cardName))
                    && (latest == null || c.createdAt > latest.createdAt)) latest = c;
        return latest;
    }

    /** A nearby/map row for a user: their latest topic or activity in the card, or the person. */
    private JsonObject nearbyRow(User me, User u, String cardName) {
        Content c = latestContent(u, cardName);
        String card = c != null ? c.cardName : cardName.isEmpty() || cardName.equals(ALL) ? u.cards.get(0) : cardName;
        String avatar = m.avatar(u);
        JsonObject row = o("nickname", u.nickname, "name", u.nickname, "gender", u.gender, "age", age(u),
                "avatarURL", avatar, "avatar", avatar, "cardName", card, "distince", distance(me, u.lat, u.lng),
                "latitude", String.valueOf(lat(u)), "longitude", String.valueOf(lng(u)), "place", u.place);
        if (c == null) {
            put(row, "contentType", "人");
            put(row, "contentSystem", "喜欢「" + card + "」");
            put(row, "blueText", u.personalityNote);
            put(row, "time", "");
            put(row, "tags", new ArrayList<>(userTags(u, card)));
        } else {
            put(row, "contentType", c.activity ? "活动" : "话题");
            put(row, "contentSystem", c.activity ? "发布了活动" : "发布了话题");
            put(row, "blueText", c.activity ? c.title : Model.prefix(c.content, 40));
            put(row, "time", time(c.createdAt));
            put(row, "tags", c.tags);
            put(row, "contentID", String.valueOf(c.id));
        }
        return row;
    }

    private List<User> nearbyUsers(User me, String cardName, String filter, double lat, double lng) {
        List<User> list = Model.filter(m.users, u -> u.id != me.id && matches(u, cardName, filter));
        list.sort(Comparator.comparingDouble(u -> km(lat, lng, lat(u), lng(u))));
        return list;
    }

    private JsonObject nearby(User me, Req r) {
        String cardName = r.get("cardName");
        int page = r.getInt("page", 0);
        JsonArray rows = new JsonArray();
        if (page == 0) {
            for (Recommendation rec : m.recommendations) {
                if (!cardName.equals(ALL) && !rec.cardName.equals(cardName)) continue;
                rows.add(o("contentType", "广告", "image", rec.image, "type", rec.type, "dataId", rec.dataId,
                        "title", rec.title, "cardName", rec.cardName));
            }
        }
        for (User u : page(nearbyUsers(me, cardName, r.get("filter"), lat(me), lng(me)), page))
            rows.add(nearbyRow(me, u, cardName));
        return ok("userList", rows);
    }

    private JsonObject myAction(User me, Req r) {
        String cardName = r.get("cardName");
        int topics = 0, activities = 0, joined = 0;
        for (Content c : m.contents) {
            if (c.authorId != me.id || !(cardName.equals(ALL) || c.cardName.equals(cardName))) continue;
            if (c.activity) activities++;
            else topics++;
        }
        for (Join j : m.joins) {
            Content c = m.content(j.activityId);
            if (j.userId == me.id && c != null && (cardName.equals(ALL) || c.cardName.equals(cardName))) joined++;
        }
        String text = "发布了" + topics + "个话题";
        if (activities > 0) text += "，发布了" + activities + "个活动";
        if (joined > 0) text += "，参加了" + joined + "个活动";
        return ok("contentSystem", "我在「" + cardName + "」", "blueText", text);
    }

    private JsonObject mapItems(User me, Req r) {
        String cardName = r.get("cardName").isEmpty() ? ALL : r.get("cardName");
        double lat, lng;
        try {
            lat = Double.parseDouble(r.get("latitude"));
            lng = Double.parseDouble(r.get("longitude"));
        } catch (NumberFormatException e) {
            lat = lat(me);
            lng = lng(me);
        }
        JsonArray rows = new JsonArray();
        List<User> users = nearbyUsers(me, cardName, r.get("filter"), lat, lng);
        for (User u : users.subList(0, Math.min(50, users.size()))) rows.add(nearbyRow(me, u, cardName));
        return ok("listArray", rows);
    }

    private JsonObject uploadLocation(User me, Req r) {
        double oldLat = me.lat;
        setLocation(me, r.get("latitude"), r.get("longitude"));
        if (Double.isNaN(me.lat) && Double.isNaN(oldLat)) return failed("位置无效");
        return ok();
    }

    private JsonObject topicTransit(User me, Req r) {
        Content c = m.content(r.getInt("contentID", -1));
        if (c == null || c.activity) return failed("话题不存在");
        User a = m.userById(c.authorId);
        return ok("avatarURL", m.avatar(a), "blackText", a.nickname + " 发布了话题", "lightBlack", c.title,
                "contentText", c.content, "likeNumber", String.valueOf(m.praiseCount(c.id)), "IlikeOr", yn(m.praised(me.id, c.id)),
                "imagesArray", c.images, "tags", c.tags, "detailContentID", String.valueOf(c.id));
    }

    private JsonObject activityTransit(User me, Req r) {
        Content c = m.content(r.getInt("contentID", -1));
        if (c == null || !c.activity) return failed("活动不存在");
        User a = m.userById(c.authorId);
        List<String> images = new ArrayList<>();
        for (Photo p : m.photos) if (p.activityId == c.id) images.add(p.url);
        if (images.isEmpty()) images.add(c.image);
        return ok("avatarURL", m.avatar(a), "blackText", a.nickname + " 发布了活动", "lightBlack", c.title,
                "contentText", c.content, "likeNumber", String.valueOf(m.praiseCount(c.id)), "IlikeOr", yn(m.praised(me.id, c.id)),
                "tags", c.tags, "time", time(c.start), "place", c.place, "activityType", c.activityType,
                "hasJoinCount", String.valueOf(m.joinsOf(c.id).size()), "maxJoinCount", String.valueOf(c.joinCountMax),
                "imagesArray", images, "detailContentID", String.valueOf(c.id));
    }

    /** Praise ("有趣") of a topic or activity; activity null = either kind. */
    private JsonObject praise(User me, int id, Boolean activity) {
        Content c = m.content(id);
        if (c == null || (activity != null && c.activity != activity)) return failed("内容不存在或已删除");
        if (m.praised(me.id, c.id)) return failed("你已有趣TA啦!");
        m.addPraise(me.id, c.id, System.currentTimeMillis());
        int count = m.praiseCount(c.id);
        return ok("praisesCount", count, "praiseCount", count, "IlikeOr", "YES");
    }

    private JsonObject reportContent(User me, Req r) {
        Content c = m.content(r.getInt("id", -1));
        if (c == null) return failed("内容不存在或已删除");
        Model.Report rep = new Model.Report();
        rep.id = m.newId();
        rep.reporterId = me.id;
        rep.kind = r.get("type").isEmpty() ? (c.activity ? "activity" : "topic") : r.get("type");
        rep.target = String.valueOf(c.id);
        rep.createdAt = System.currentTimeMillis();
        m.reports.add(rep);
        return ok();
    }

    // ---------------------------------------------------------------- 5.4 users, profile, album

    private static final Map<String, String> EVENT_TEXT = new LinkedHashMap<>();

    static {
        EVENT_TEXT.put("creatTopicType", "发布了话题");
        EVENT_TEXT.put("creatActivityType", "发布了活动");
        EVENT_TEXT.put("joinActivityType", "参加了活动");
        EVENT_TEXT.put("reviewTopicType", "评论了话题");
        EVENT_TEXT.put("reviewActivityType", "评论了活动");
    }

    private String friendShip(User me, User other) {
        if (me.id == other.id) return "Self";
        if (m.areFriends(me.id, other.id)) return "Friend";
        if (m.pendingRequest(me.id, other.id) != null || m.pendingRequest(other.id, me.id) != null) return "isRequsting";
        return "NotFriend";
    }

    private int beLikeNumber(User u) {
        int n = 0;
        for (Praise p : m.praises) {
            Content c = m.content(p.contentId);
            if (c != null && c.authorId == u.id) n++;
        }
        return n;
    }

    private JsonObject homePage(User me, Req r) {
        User u = m.userByNickname(r.get("nickname"));
        if (u == null) return failed("用户不存在");
        JsonArray cards = new JsonArray();
        for (String name : u.cards) {
            JsonObject card = cardJson(name);
            put(card, "tagsArray", new ArrayList<>(userTags(u, name)));
            FeedEvent latest = null;
            for (FeedEvent e : m.feed) {
                Content c = m.content(e.contentId);
                if (e.userId == u.id && c != null && c.cardName.equals(name) && (latest == null || e.createdAt > latest.createdAt)) latest = e;
            }
            if (latest != null) {
                Content c = m.content(latest.contentId);
                put(card, "event", o("contentSystem", EVENT_TEXT.get(latest.kind), "blueText", c.activity ? c.title : Model.prefix(c.content, 30),
                        "eventImage", c.image));
            }
            cards.add(card);
        }
        List<String> album = new ArrayList<>();
        for (Photo p : m.albumOf(u.id)) album.add(p.url);
        return ok("myCardArray", cards, "userAlbum", album, "avatar", m.avatar(u), "friendShip", friendShip(me, u),
                "personalityNote", u.personalityNote, "beLikeNumber", String.valueOf(beLikeNumber(u)),
                "distance", distance(me, u.lat, u.lng), "place", u.place, "username", u.nickname, "gender", u.gender);
    }

    private JsonObject personalityInfo(User me, Req r) {
        User u = m.userByNickname(r.get("nickname"));
        if (u == null) return failed("用户不存在");
        JsonObject j = userJson(u, false);
        put(j, "beLikeNumber", String.valueOf(beLikeNumber(u)));
        return withResult(j);
    }

    private JsonObject userBlock(User me, Req r) {
        User u = m.userByNickname(r.get("nickname"));
        if (u == null) return failed("用户不存在");
        return withResult(userJson(u, false));
    }

    private JsonObject reportUser(User me, Req r) {
        User u = m.userByNickname(r.get("nickname"));
        if (u == null) return failed("用户不存在");
        if (u.id == me.id) return failed("不能举报自己");
        Model.Report rep = new Model.Report();
        rep.id = m.newId();
        rep.reporterId = me.id;
        rep.kind = "user";
        rep.target = u.nickname;
        rep.createdAt = System.currentTimeMillis();
        m.reports.add(rep);
        return ok();
    }

    private JsonObject searchFriend(User me, Req r) {
        String s = r.get("searchString");
        if (s.isEmpty()) return failed("请输入昵称或手机号");
        JsonArray a = new JsonArray();
        for (User u : m.users)
            if (u.id != me.id && (u.nickname.contains(s) || s.equals(u.phone))) a.add(userJson(u, false));
        return ok("friendsArray", a);
    }

    private static final Pattern CN_DATE = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})\\D*");

    private JsonObject modifyInfo(User me, Req r) {
        String type = r.get("modifyType"), v = r.get("value");
        switch (type) {
            case "gender":
                if (!v.equals("男") && !v.equals("女")) return failed("性别只能是男或女");
                me.gender = v;
                break;
            case "birthday":
                Matcher d = CN_DATE.matcher(v);
                if (!d.matches()) return failed("生日格式不正确");
                me.birthday = String.format("%s-%02d-%02d", d.group(1), Integer.parseInt(d.group(2)), Integer.parseInt(d.group(3)));
                break;
            case "job": me.job = v; break;
            case "company": me.company = v; break;
            case "school": me.school = v; break;
            case "homeTown": me.homeTown = v; break;
            case "personalityNote": me.personalityNote = v; break;
            case "email":
                if (!v.isEmpty() && !v.contains("@")) return failed("邮箱格式不正确");
                User owner = v.isEmpty() ? null : m.userByAccount(v);
                if (owner != null && owner.id != me.id) return failed("该邮箱已被使用");
                me.email = v;
                break;
            default:
                return failed("不能修改：" + type);
        }
        return ok();
    }

    private static JsonObject photoJson(Photo p) {
        return o("imageID", String.valueOf(p.id), "imageURL", p.url);
    }

    private JsonObject album(User me) {
        JsonArray a = new JsonArray();
        for (Photo p : m.albumOf(me.id)) a.add(photoJson(p));
        return ok("abum", a);
    }

    private JsonObject postAlbum(User me, Req r) {
        Upload f = r.files.get("image");
        if (f == null || f.data.length == 0) return failed("请选择图片");
        return withResult(photoJson(m.addPhoto(me.id, 0, m.storeFile(f.data, f.fileName))));
    }

    private Photo myAlbumPhoto(User me, Req r) {
        int id = r.getInt("imageID", -1);
        return Model.first(m.photos, p -> p.id == id && p.ownerId == me.id && p.activityId == 0);
    }

    private JsonObject replacePic(User me, Req r) {
        Photo p = myAlbumPhoto(me, r);
        if (p == null) return failed("图片不存在");
        Upload f = r.files.get("image");
        if (f == null || f.data.length == 0) return failed("请选择图片");
        p.url = m.storeFile(f.data, f.fileName);
        return withResult(photoJson(p));
    }

    private JsonObject deletePic(User me, Req r) {
        Photo p = myAlbumPhoto(me, r);
        if (p == null) return failed("图片不存在");
        m.photos.remove(p);
        return ok("avatarURL", m.avatar(me));
    }

    private JsonObject discover() {
        JsonObject j = ok();
        for (Map.Entry<String, String> e : m.discover.entrySet()) j.addProperty(e.getKey(), e.getValue());
        return j;
    }

    // ---------------------------------------------------------------- topics and activities as JSON

    private boolean finished(Content c) {
        return System.currentTimeMillis() > c.end;
    }

    /** One object with the fields of Topic, TopicDetails, Activities, ActivitiesDetails and FriendCircle. */
    private JsonObject contentJson(User me, Content c) {
        User a = m.userById(c.authorId);
        String avatar = m.avatar(a), created = time(c.createdAt);
        int praises = m.praiseCount(c.id);
        JsonObject j = o("id", c.id, "praisesCount", praises, "praiseCount", praises, "reviewsCount", m.reviewCount(c.id),
                "IlikeOr", yn(m.praised(me.id, c.id)), "distance", distance(me, c.lat, c.lng), "distince", distance(me, c.lat, c.lng),
                "createTime", created, "publishTime", created, "publishAvatar", avatar, "publishName", a.nickname,
                "originalAuthor", a.nickname, "originalAvatar", avatar, "image", c.image, "images", c.images,
                "title", c.title, "content", c.content, "cardName", c.cardName, "tags", c.tags, "place", c.place,
                "time", c.activity ? time(c.start) : created);
        if (c.activity) {
            put(j, "hasJoinCount", m.joinsOf(c.id).size());
            put(j, "joinCountMax", String.valueOf(c.joinCountMax));
            put(j, "IhasJoinOr", yn(m.join(c.id, me.id) != null));
            put(j, "startTime", time(c.start));
            put(j, "endTime", time(c.end));
            put(j, "activityType", c.activityType);
            put(j, "businessName", c.businessName);
            put(j, "activityIsFinished", yn(finished(c)));
        }
        return j;
    }

    private JsonArray contentsJson(User me, List<Content> list, String contentType) {
        JsonArray a = new JsonArray();
        for (Content c : list) {
            JsonObject j = contentJson(me, c);
            if (contentType != null) put(j, "contentType", contentType);
            a.add(j);
        }
        return a;
    }

    private JsonObject commentJson(Review rv) {
        User a = m.userById(rv.authorId);
        return o("ID", rv.id, "nickname", a.nickname, "avatar", m.avatar(a), "time", time(rv.createdAt), "content", rv.content);
    }

    private boolean inCard(Content c, String cardName) {
        return cardName.isEmpty() || cardName.equals(ALL) || c.cardName.equals(cardName);
    }

    private List<Content> sorted(User me, List<Content> list, String filterType) {
        if (filterType.equals("最热")) {
            list.sort(Comparator.comparingInt((Content c) -> m.praiseCount(c.id) + m.reviewCount(c.id)).reversed()
                    .thenComparing(Comparator.comparingLong((Content c) -> c.createdAt).reversed()));
        } else if (filterType.equals("最近") || filterType.equals("附近")) {
            list.sort(Comparator.comparingDouble(c -> Double.isNaN(c.lat) ? 1e9 : km(lat(me), lng(me), c.lat, c.lng)));
        } else {
            newestFirst(list, c -> c.createdAt);
        }
        return list;
    }

    // ---------------------------------------------------------------- 5.5 topics

    private JsonObject topicList(User me, Req r) {
        String cardName = r.get("cardName");
        List<Content> list = Model.filter(m.contents, c -> !c.activity && inCard(c, cardName));
        return ok("topicsArray", contentsJson(me, page(sorted(me, list, r.get("filterType")), r.getInt("page", 0)), null));
    }

    private JsonObject topicDetail(User me, Req r) {
        Content c = m.content(r.getInt("id", -1));
        if (c == null || c.activity) return failed("话题已删除");
        return withResult(contentJson(me, c));
    }

    private JsonObject reviewList(Req r) {
        int id = r.getInt("id", -1);
        if (m.content(id) == null) return failed("内容不存在或已删除");
        JsonArray a = new JsonArray();
        for (Review rv : page(newestFirst(m.reviewsOf(id), x -> x.createdAt), r.getInt("page", 0))) a.add(commentJson(rv));
        return ok("reviews", a);
    }

    private static final Pattern AT = Pattern.compile("^@(\\S+)\\s*(.*)$", Pattern.DOTALL);

    private JsonObject review(User me, Req r, boolean activity) {
        Content c = m.content(r.getInt("id", -1));
        if (c == null || c.activity != activity) return failed("内容不存在或已删除");
        String text = r.p.getOrDefault("content", "").trim();
        if (text.isEmpty()) return failed("评论内容不能为空");
        boolean share = !r.get("shareToFriendsCircle").equals("NO");
        long now = System.currentTimeMillis();
        Review rv = m.addReview(me.id, c.id, text, share, now);
        m.addEvent(me.id, activity ? "reviewActivityType" : "reviewTopicType", c.id, rv.id, share, now);
        Matcher at = AT.matcher(text);
        User replied = at.matches() ? m.userByNickname(at.group(1)) : null;
        if (replied != null && replied.id != me.id) m.notify(replied.id, me.id, Model.typeOf(c), "回复了你：" + at.group(2), c, now);
        if (c.authorId != me.id && (replied == null || replied.id != c.authorId))
            m.notify(c.authorId, me.id, Model.typeOf(c), "评论了你的" + (activity ? "活动" : "话题") + "：" + text, c, now);
        return withResult(commentJson(rv));
    }

    private JsonObject deleteReview(User me, Req r) {
        int id = r.getInt("reviewID", -1);
        Review rv = Model.first(m.reviews, x -> x.id == id);
        if (rv == null) return failed("评论不存在");
        if (rv.authorId != me.id) return failed("只能删除自己的评论");
        m.reviews.remove(rv);
        m.feed.removeIf(e -> e.reviewId == rv.id);
        return ok();
    }

    private JsonObject deleteArticle(User me, Req r) {
        Content c = m.content(r.getInt("id", -1));
        if (c == null || c.activity) return failed("话题不存在");
        if (c.authorId != me.id) return failed("只能删除自己的话题");
        m.contents.remove(c);
        m.reviews.removeIf(x -> x.contentId == c.id);
        m.praises.removeIf(x -> x.contentId == c.id);
        m.feed.removeIf(x -> x.contentId == c.id);
        m.notifications.removeIf(x -> x.contentId == c.id);
        return ok();
    }

    private JsonObject createTopic(User me, Req r) {
        String cardName = r.get("cardName");
        if (m.card(cardName) == null) return failed("请选择卡片");
        String text = r.p.getOrDefault("content", "").trim();
        Upload cover = r.files.containsKey("cutCover") ? r.files.get("cutCover") : r.files.get("originalCover");
        List<Upload> extras = r.allFiles.getOrDefault("image", List.of());
        if (text.isEmpty() && cover == null && extras.isEmpty()) return failed("内容不能为空");
        Content c = new Content();
        c.id = m.newContentId();
        c.authorId = me.id;
        c.cardName = cardName;
        c.content = text;
        c.title = Model.prefix(text, 16);
        c.place = r.get("place").equals("null") || r.get("place").isEmpty() ? me.place : r.get("place");
        c.lat = me.lat;
        c.lng = me.lng;
        c.shareToCircle = !r.get("IsShareToCircle").equals("NO");
        c.createdAt = System.currentTimeMillis();
        if (cover != null && cover.data.length > 0) c.images.add(m.storeFile(cover.data, cover.fileName));
        for (Upload extra : extras) if (extra.data.length > 0) c.images.add(m.storeFile(extra.data, extra.fileName));
        c.image = c.images.isEmpty() ? "" : c.images.get(0);
        for (String t : r.get("tagsArray").split("\\|\\||,"))
            if (!t.trim().isEmpty() && !c.tags.contains(t.trim())) c.tags.add(t.trim());
        m.contents.add(c);
        m.addEvent(me.id, "creatTopicType", c.id, 0, c.shareToCircle, c.createdAt);
        return ok("id", c.id);
    }

    private JsonObject popularArticles(User me, Req r) {
        String cardName = r.get("cardName"), tag = r.get("searchString");
        boolean activity = r.get("type").equals("activity");
        List<Content> list = Model.filter(m.contents, c -> c.activity == activity && inCard(c, cardName) && (tag.isEmpty() || c.tags.contains(tag)));
        JsonArray a = contentsJson(me, page(newestFirst(list, c -> c.createdAt), r.getInt("page", 0)),
                activity ? "creatActivityType" : "creatTopicType");
        return activity ? ok("activitiesArray", a) : ok("articlesArray", a);
    }

    private JsonObject popularArticlesV2(User me, Req r) {
        int id = r.getInt("searchId", -1);
        Recommendation rec = Model.first(m.recommendations, x -> x.id == id);
        if (rec == null) return failed("推荐内容不存在");
        List<Content> list = Model.filter(m.contents, c -> !c.activity && c.cardName.equals(rec.cardName)
                && (rec.tag.isEmpty() || c.tags.contains(rec.tag)));
        return ok("image", rec.image, "tag", rec.tag,
                "articlesArray", contentsJson(me, page(sorted(me, list, r.get("filterType")), r.getInt("page", 0)), "creatTopicType"));
    }

    private JsonObject shareInfo(Req r) {
        Content c = m.content(r.getInt("contentID", -1));
        if (c == null) return failed("内容不存在或已删除");
        return ok("title", m.shareTitle + "：" + c.title, "content", Model.prefix(c.content, 60),
                "wapURL", m.base + "/share/" + c.id, "image", c.image);
    }

    // ---------------------------------------------------------------- 5.6 activities

    private JsonObject activityList(User me, Req r) {
        String cardName = r.get("cardName"), place = r.get("place").replace("市", "");
        boolean anyPlace = place.isEmpty() || place.equals("null");
        List<Content> list = Model.filter(m.contents, c -> c.activity && inCard(c, cardName)
                && (anyPlace || c.city.contains(place) || c.place.contains(place)));
        return ok("activitiesArray", contentsJson(me, page(sorted(me, list, r.get("filterType")), r.getInt("page", 0)), null));
    }

    private JsonObject activityManageList(User me, Req r) {
        String type = r.get("fetchType");
        List<Content> list;
        if (type.equals("join")) list = Model.filter(m.contents, c -> c.activity && m.join(c.id, me.id) != null);
        else if (type.equals("like")) list = Model.filter(m.contents, c -> c.activity && m.praised(me.id, c.id));
        else if (type.equals("creat")) list = Model.filter(m.contents, c -> c.activity && c.authorId == me.id);
        else return failed("未知的类型：" + type);
        return ok("activitiesArray", contentsJson(me, page(newestFirst(list, c -> c.createdAt), r.getInt("page", 0)), null));
    }

    private Content activity(Req r) {
        Content c = m.content(r.getInt("id", -1));
        return c != null && c.activity ? c : null;
    }

    private JsonObject activityDetail(User me, Req r) {
        Content c = activity(r);
        if (c == null) return failed("活动不存在");
        return withResult(contentJson(me, c));
    }

    private JsonObject activityImages(Req r) {
        Content c = activity(r);
        if (c == null) return failed("活动不存在");
        List<String> urls = new ArrayList<>();
        for (Photo p : m.photos) if (p.activityId == c.id) urls.add(p.url);
        return ok("activitiesImages", urls);
    }

    private JsonObject joinList(Req r) {
        Content c = activity(r);
        if (c == null) return failed("活动不存在");
        JsonArray a = new JsonArray();
        for (Join j : page(m.joinsOf(c.id), r.getInt("page", 0))) {
            User u = m.userById(j.userId);
            String avatar = m.avatar(u);
            a.add(o("name", u.nickname, "nickname", u.nickname, "avatar", avatar, "avatarURL", avatar, "gender", u.gender,
                    "age", age(u), "hasBeenAllowedJoin", yn(j.allowed)));
        }
        return ok("joinArray", a);
    }

    private JsonObject joinActivity(User me, Req r) {
        Content c = activity(r);
        if (c == null) return failed("活动不存在");
        if (finished(c)) return failed("活动已结束");
        if (m.join(c.id, me.id) != null) return failed("你已经参加了该活动");
        if (c.joinCountMax > 0 && m.joinsOf(c.id).size() >= c.joinCountMax) return failed("活动人数已满");
        long now = System.currentTimeMillis();
        m.addJoin(c.id, me.id, now);
        m.addEvent(me.id, "joinActivityType", c.id, 0, true, now);
        if (c.authorId != me.id) m.notify(c.authorId, me.id, c.activityType, "报名参加了你的活动「" + c.title + "」", c, now);
        return ok("hasJoinCount", m.joinsOf(c.id).size(), "IhasJoinOr", "YES");
    }

    private JsonObject agreeJoin(User me, Req r) {
        User u = m.userByNickname(r.get("otherNickname"));
        if (u == null) return failed("用户不存在");
        int n = 0;
        long now = System.currentTimeMillis();
        for (Join j : m.joins) {
            Content c = m.content(j.activityId);
            if (j.userId == u.id && !j.allowed && c != null && c.authorId == me.id) {
                j.allowed = true;
                n++;
                m.notify(u.id, me.id, c.activityType, "同意了你参加活动「" + c.title + "」", c, now);
            }
        }
        return n == 0 ? failed("没有待同意的报名") : ok();
    }

    private JsonObject postActivityImage(User me, Req r) {
        Content c = activity(r);
        if (c == null) return failed("活动不存在");
        if (c.authorId != me.id && m.join(c.id, me.id) == null) return failed("参加活动后才能上传照片");
        Upload f = r.files.get("image");
        if (f == null || f.data.length == 0) return failed("请选择图片");
        return withResult(photoJson(m.addPhoto(me.id, c.id, m.storeFile(f.data, f.fileName))));
    }

    // ---------------------------------------------------------------- 5.7 friends, feed, messages

    private JsonObject addFriend(User me, Req r) {
        User u = m.userByNickname(r.get("otherNickname"));
        if (u == null) return failed("用户不存在");
        if (u.id == me.id) return failed("不能添加自己为好友");
        if (m.areFriends(me.id, u.id)) return failed("你们已经是好友了");
        if (m.pendingRequest(me.id, u.id) != null) return failed("已经发送过好友请求，请等待对方通过");
        FriendRequest fr = new FriendRequest();
        fr.fromId = me.id;
        fr.toId = u.id;
        fr.createdAt = System.currentTimeMillis();
        m.friendRequests.add(fr);
        return ok();
    }

    private JsonObject addFriendsList(User me, Req r) {
        List<FriendRequest> list = newestFirst(Model.filter(m.friendRequests, x -> x.toId == me.id && x.status.equals("pending")), x -> x.createdAt);
        JsonArray a = new JsonArray();
        for (FriendRequest fr : page(list, r.getInt("page", 0))) {
            User u = m.userById(fr.fromId);
            a.add(o("nickname", u.nickname, "nickName", u.nickname, "avatar", m.avatar(u), "time", time(fr.createdAt),
                    "content", "请求添加你为好友", "type", "好友"));
        }
        return ok("messagesArray", a);
    }

    private JsonObject dealAddFriend(User me, Req r) {
        User u = m.userByNickname(r.get("otherNickname"));
        if (u == null) return failed("用户不存在");
        FriendRequest fr = m.pendingRequest(u.id, me.id);
        if (fr == null) return failed("好友请求不存在");
        if (!r.get("status").equals("通过")) {
            fr.status = "refused";
            return ok();
        }
        fr.status = "accepted";
        FriendRequest back = m.pendingRequest(me.id, u.id);
        if (back != null) back.status = "accepted";
        if (!m.areFriends(me.id, u.id)) m.friendships.add(new int[]{u.id, me.id});
        m.notify(u.id, me.id, "好友", "你们已互为好友", null, System.currentTimeMillis());
        return ok();
    }

    private JsonObject friendsList(User me) {
        JsonArray contacts = new JsonArray();
        for (User u : m.users) {
            if (!m.areFriends(me.id, u.id)) continue;
            String avatar = m.avatar(u);
            contacts.add(o("name", u.nickname, "nickname", u.nickname, "avatar", avatar, "avatarURL", avatar,
                    "gendar", u.gender, "gender", u.gender, "age", age(u), "place", u.place, "cardsArray", u.cards));
        }
        JsonArray groups = new JsonArray();
        groups.add(o("contentArray", contacts));
        return ok("friedsArray", groups);
    }

    /** A feed row: the topic/activity with the event's kind, actor and time laid over it. */
    private JsonObject feedRow(User me, FeedEvent e) {
        Content c = m.content(e.contentId);
        JsonObject j = contentJson(me, c);
        User actor = m.userById(e.userId);
        put(j, "contentType", e.kind);
        put(j, "nickName", actor.nickname);
        put(j, "nickname", actor.nickname);
        if (e.kind.equals("joinActivityType")) {
            put(j, "systemTitle", "参加了活动「" + c.title + "」");
            put(j, "createTime", time(e.createdAt));
        } else if (e.kind.startsWith("review")) {
            Review rv = Model.first(m.reviews, x -> x.id == e.reviewId);
            put(j, "systemTitle", e.kind.equals("reviewTopicType") ? "评论了话题" : "评论了活动「" + c.title + "」");
            put(j, "time", time(e.createdAt));
            put(j, "createTime", time(e.createdAt));
            put(j, "content", rv == null ? "" : rv.content);
        }
        return j;
    }

    private JsonArray feedRows(User me, List<FeedEvent> events, int page) {
        JsonArray a = new JsonArray();
        for (FeedEvent e : page(newestFirst(events, x -> x.createdAt), page)) a.add(feedRow(me, e));
        return a;
    }

    private JsonObject friendsCircle(User me, Req r) {
        List<FeedEvent> events = Model.filter(m.feed, e -> e.circle && m.content(e.contentId) != null
                && (e.userId == me.id || m.areFriends(me.id, e.userId)));
        return ok("listArray", feedRows(me, events, r.getInt("page", 0)));
    }

    private JsonObject dynamics(User me, Req r, boolean publish) {
        User u = r.get("nickname").isEmpty() ? me : m.userByNickname(r.get("nickname"));
        if (u == null) return failed("用户不存在");
        String cardName = r.get("cardName");
        List<FeedEvent> events = Model.filter(m.feed, e -> {
            Content c = m.content(e.contentId);
            return e.userId == u.id && c != null && inCard(c, cardName) && (publish ? e.kind.startsWith("creat") : e.kind.startsWith("review"));
        });
        return ok("items", feedRows(me, events, r.getInt("page", 0)));
    }

    private JsonObject notificationList(User me, Req r) {
        List<Notification> list = newestFirst(Model.filter(m.notifications, n -> n.toId == me.id), n -> n.createdAt);
        JsonArray a = new JsonArray();
        for (Notification n : page(list, r.getInt("page", 0))) {
            n.read = true;
            User from = m.userById(n.fromId);
            a.add(o("nickname", from.nickname, "nickName", from.nickname, "avatar", m.avatar(from), "time", time(n.createdAt),
                    "content", n.content, "type", n.type, "coverImage", n.coverImage, "imageURL", n.coverImage,
                    "contentID", n.contentId == 0 ? "" : String.valueOf(n.contentId), "cardName", n.cardName));
        }
        return ok("messagesArray", a);
    }

    private JsonObject praiseMessages(User me, Req r) {
        List<Praise> list = newestFirst(Model.filter(m.praises, p -> {
            Content c = m.content(p.contentId);
            return c != null && c.authorId == me.id && p.userId != me.id;
        }), p -> p.createdAt);
        JsonArray a = new JsonArray();
        for (Praise p : page(list, r.getInt("page", 0))) {
            User u = m.userById(p.userId);
            Content c = m.content(p.contentId);
            boolean known = m.areFriends(me.id, u.id) || m.pendingRequest(me.id, u.id) != null || m.pendingRequest(u.id, me.id) != null;
            a.add(o("nickname", u.nickname, "nickName", u.nickname, "avatar", m.avatar(u), "time", time(p.createdAt),
                    "content", "觉得你的" + (c.activity ? "活动" : "话题") + "「" + c.title + "」很有趣", "type", c.activity ? "活动" : "话题",
                    "imageURL", c.image, "coverImage", c.image, "contentID", String.valueOf(c.id), "cardName", c.cardName,
                    "hasBeingAdd", yn(known)));
        }
        return ok("messagesArray", a);
    }

    // ---------------------------------------------------------------- 5.8 chat

    /** The client rebuilds forwarded contents from Map.toString(), so these characters may not occur in values. */
    private static String mapSafe(String s) {
        return s.replace(",", "，").replace("=", "＝").replace("{", "｛").replace("}", "｝");
    }

    private JsonObject sendChat(User me, Req r) {
        User u = m.userByNickname(r.get("otherNickname"));
        if (u == null) return failed("用户不存在");
        if (u.id == me.id) return failed("不能给自己发消息");
        ChatMessage msg = new ChatMessage();
        msg.contentType = r.get("contentType");
        switch (msg.contentType) {
            case "ContentTypeText":
                msg.text = r.p.getOrDefault("contents", "");
                if (msg.text.trim().isEmpty()) return failed("消息不能为空");
                break;
            case "ContentTypeImage":
                Upload f = r.files.get("image");
                if (f == null || f.data.length == 0) return failed("请选择图片");
                msg.text = m.storeFile(f.data, f.fileName);
                break;
            case "ContentTypeZhuanfa":
                if (m.content(r.getInt("contentID", -1)) == null) return failed("内容不存在或已删除");
                msg.forward = new LinkedHashMap<>();
                for (String k : new String[]{"title", "contentImage", "contentText", "contentID", "type", "currentCardName"})
                    msg.forward.put(k, mapSafe(r.get(k)));
                break;
            default:
                return failed("未知的消息类型");
        }
        msg.id = m.newId();
        msg.fromId = me.id;
        msg.toId = u.id;
        msg.createdAt = System.currentTimeMillis();
        m.chats.add(msg);
        return ok("sendTime", time(msg.createdAt));
    }

    private JsonObject chatList(User me, Req r) {
        User u = m.userByNickname(r.get("otherNickname"));
        if (u == null) return failed("用户不存在");
        List<ChatMessage> list = newestFirst(Model.filter(m.chats, x -> (x.fromId == me.id && x.toId == u.id)
                || (x.fromId == u.id && x.toId == me.id)), x -> x.createdAt);
        JsonArray a = new JsonArray();
        for (ChatMessage msg : page(list, r.getInt("page", 0))) {
            if (msg.toId == me.id) msg.read = true;
            JsonObject contents = null;
            if (msg.forward != null) {
                contents = new JsonObject();
                for (Map.Entry<String, String> e : msg.forward.entrySet()) contents.addProperty(e.getKey(), e.getValue());
            }
            a.add(o("contents", contents != null ? contents : msg.text, "contentType", msg.contentType,
                    "fromSelf", yn(msg.fromId == me.id), "sendTime", time(msg.createdAt)));
        }
        return ok("otherAvatar", m.avatar(u), "chatListArray", a);
    }

    private JsonObject conversations(User me, Req r) {
        Map<Integer, ChatMessage> latest = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new LinkedHashMap<>();
        int totalUnread = 0;
        for (ChatMessage msg : m.chats) {
            if (msg.fromId != me.id && msg.toId != me.id) continue;
            int other = msg.fromId == me.id ? msg.toId : msg.fromId;
            ChatMessage l = latest.get(other);
            if (l == null || msg.createdAt >= l.createdAt) latest.put(other, msg);
            if (msg.toId == me.id && !msg.read) {
                unread.merge(other, 1, Integer::sum);
                totalUnread++;
            }
        }
        List<ChatMessage> rows = newestFirst(new ArrayList<>(latest.values()), x -> x.createdAt);
        JsonArray a = new JsonArray();
        for (ChatMessage msg : page(rows, r.getInt("page", 0))) {
            User u = m.userById(msg.fromId == me.id ? msg.toId : msg.fromId);
            String text = msg.contentType.equals("ContentTypeImage") ? "[图片]"
                    : msg.forward != null ? "[转发] " + msg.forward.get("title") : msg.text;
            a.add(o("nickname", u.nickname, "nickName", u.nickname, "avatar", m.avatar(u), "latestChat", text,
                    "time", time(msg.createdAt), "messageCount", String.valueOf(unread.getOrDefault(u.id, 0))));
        }
        int requests = Model.filter(m.friendRequests, x -> x.toId == me.id && x.status.equals("pending")).size();
        int notes = Model.filter(m.notifications, n -> n.toId == me.id && !n.read).size();
        return ok("chatArray", a, "messageCount", String.valueOf(totalUnread), "addFriendCount", String.valueOf(requests),
                "notificationCount", String.valueOf(notes));
    }
}
