// Stand-in for the backend's data and JSON API (part of the backend stand-in, see Backend): users, albums,
// articles, comments, matches and the rest, in memory, seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in backend's data, seeded from seed.json, and its JSON endpoints. */
final class State {
    static class User {
        String id, mobile, password, salt, hash, nickName, headImgUrl = "", backgroundImgUrl = "", autograph = "",
                wxName = "", openId = "";
        int sex = 1, role = 1, virtualMoney, pushQuota = 5;
        boolean redCard;
        long vipUntil; // VIP (opened in OpenMorePushActivity) until then: more push slots
        @SerializedName("private") boolean hidden;
    }
    static class Interest { int id; String name, imgUrl; }
    static class Album {
        String id, title, desc = "", imgSrc = "", userId;
        int state = 1, interestId, rewardValue, ago;
        long createTime;
    }
    static class Article {
        String id, userId = "", subscriptionId = "", title = "", freeContent = "", payContent = "", url = "", cover = "",
                matchId = "", teamId = "";
        int type = 3, status = 1, commentsCount, favoriteCount, ago;
        boolean free = true, payBack;
        double price;
        long publishTime;
        List<String> specialIds = new ArrayList<>(), pendingSpecialIds = new ArrayList<>();
        Hot hotComment;
    }
    static class Hot { String content; int favoritedCount; Map<String, String> user; }
    static class Match { String id, name, homeTeamId, guestTeamId, at; int day, state, homeScore, guestScore; long startTime; }
    static class Team { String id, name; }
    static class Banner { String title = "", imgSrc = "", href = "", articleId = "", specialId = "", userId = ""; int type, specialGroupId; }
    static class Wechat { String id, weChatName, headImgUrl; }
    /**
     * A notification to userId, by type (the tabs of NotifyMsgActivity): 1 notice (follows, review results, comments
     * on my articles), 2 like, 3 album subscription, 4 update of a subscribed album, 5 delivery to my album to review.
     * fromId, articleId, specialId, commentId: what it shows; status: a review result (NotifyAdapter).
     */
    static class Msg { String userId, content, fromId, articleId, specialId; Integer status; int type, ago, commentId; long createTime; boolean read; }
    /** A gold-bean ledger row (JinBean: title, content, type) or an order (Trade: body, totalFee, type 2 paid in beans). */
    static class Ledger { String userId, title = "", content = "", body = "", totalFee = ""; int type, ago; long createTime; }
    static class Link { String userId, targetId; boolean push; }
    static class Back { String name, url; int type; }
    static class Group { String id, title; List<Section> sections; }
    static class Section { String name; List<String> specialIds; }
    /** A comment on articleId, or (parentId != 0) a reply in that comment's thread, to replayUserId if given. */
    static class Comment { int id, parentId, warnReason, ago; String articleId, userId, replayUserId = "", content; long createTime; }
    static class Seed {
        List<User> users; List<Interest> interests; List<Album> albums; List<Article> articles; List<Match> matches;
        List<Team> teams; List<Banner> banners; List<Wechat> wechats; List<Msg> msgs;
        List<Link> follows, subscriptions, interestFollows;
        List<Back> backgrounds; List<Group> specialGroups;
        List<Ledger> beans, trades;
        List<Comment> comments;
    }

    static final Pattern TAG = Pattern.compile("\\{\\{\\$(img|video):([^}]*)\\}\\}");
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>(), captchas = new HashMap<>();
    /** user id -> followed user id / subscribed album id -> push flag; user id -> followed interest ids. */
    final Map<String, Map<String, Boolean>> follows = new HashMap<>(), subs = new HashMap<>();
    final Map<String, Set<String>> interestFollows = new HashMap<>();
    /** user id -> followed WeChat public account id -> push flag. */
    final Map<String, Map<String, Boolean>> wechatSubs = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** The article page: comments by id; "a:"/"c:" + article/comment id -> who liked it; article id -> buyers; reports. */
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>(), buyers = new HashMap<>();
    final List<Map<String, Object>> againsts = new ArrayList<>();
    /** user id -> the day (yyyyDDD) of the last daily reward for reading (the REWARD panel). */
    final Map<String, Integer> rewarded = new HashMap<>();
    int seq = 1000;

    State(String seedFile) throws Exception {
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        long now = System.currentTimeMillis();
        for (User u : seed.users) { setPassword(u, u.password); u.password = null; users.put(u.id, u); }
        for (Album a : seed.albums) { a.createTime = now - a.ago * 60000L; albums.put(a.id, a); }
        for (Article a : seed.articles) { a.publishTime = now - a.ago * 60000L; articles.put(a.id, a); }
        for (Msg x : seed.msgs) x.createTime = now - x.ago * 60000L;
        for (Ledger x : seed.beans) x.createTime = now - x.ago * 60000L;
        for (Ledger x : seed.trades) x.createTime = now - x.ago * 60000L;
        for (Match m : seed.matches) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now); // the clock the app sees, also under Robolectric
            c.add(Calendar.DAY_OF_MONTH, m.day);
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.at.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.at.substring(3)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            m.startTime = c.getTimeInMillis();
        }
        for (Link l : seed.follows) links(follows, l.userId).put(l.targetId, l.push);
        for (Link l : seed.subscriptions) links(subs, l.userId).put(l.targetId, l.push);
        for (Link l : seed.interestFollows) interests(l.userId).add(l.targetId);
        for (Comment c : seed.comments) { c.createTime = now - c.ago * 60000L; comments.put(c.id, c); }
    }

    // ---- helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object data) { return m("code", 200, "data", data, "message", "success"); }

    static final Map<Integer, String> MESSAGES = new HashMap<>();
    static {
        String[] texts = {"1000", "未登录或登录已过期", "1002", "手机号已注册", "1003", "发送验证码失败", "1004", "验证码错误或失效",
                "1006", "用户不存在", "1007", "用户名或密码错误", "1008", "原始密码错误", "1011", "专辑不存在", "1020", "文章不存在", "1021", "评论不存在", "1023", "重复点赞",
                "1022", "文章超过20分钟后不能编辑", "1031", "推送数量已达上限", "1032", "用户名重复，请重新输入",
                "1034", "红牌限制使用", "1050", "专辑名称重复"};
        for (int i = 0; i < texts.length; i += 2) MESSAGES.put(Integer.valueOf(texts[i]), texts[i + 1]);
    }

    static Map<String, Object> err(int code) { return m("code", code, "data", null, "message", MESSAGES.get(code)); }

    static Map<String, Boolean> links(Map<String, Map<String, Boolean>> map, String userId) {
        Map<String, Boolean> l = map.get(userId);
        if (l == null) map.put(userId, l = new LinkedHashMap<>());
        return l;
    }

    static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) map.put(key, s = new LinkedHashSet<>());
        return s;
    }

    Set<String> interests(String userId) {
        Set<String> s = interestFollows.get(userId);
        if (s == null) interestFollows.put(userId, s = new HashSet<>());
        return s;
    }

    static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        for (String s : commaList.split(",")) if (s.trim().length() != 0) out.add(s.trim());
        return out;
    }

    static <T> List<T> page(List<T> list, int page, int size, boolean oneBased) {
        if (size <= 0) return list;
        int from = Math.max(0, (oneBased ? page - 1 : page) * size);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String sha256(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    void setPassword(User u, String password) throws Exception {
        u.salt = hex(16);
        u.hash = sha256(u.salt + password);
    }

    String login(User u) {
        String t = hex(16);
        tokens.put(t, u.id);
        return t;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User byNick(String nick) {
        for (User u : users.values()) if (nick.equals(u.nickName)) return u;
        return null;
    }

    /** Sends an SMS code: kept per (mobile, purpose) and in the outbox the tests read. */
    void sendSms(String purpose, String mobile) {
        String code = digits(6);
        sms.put(purpose + ":" + mobile, code);
        System.setProperty("stubserver.sms." + purpose + "." + mobile, code);
    }

    boolean smsOk(String purpose, String mobile, String code) {
        return code.length() != 0 && code.equals(sms.get(purpose + ":" + mobile));
    }

    String captcha(String time) {
        String text = captchas.get(time);
        if (text == null) captchas.put(time, text = digits(4));
        System.setProperty("stubserver.captcha", text);
        return text;
    }

    void notify(String userId, int type, String content) {
        notify(userId, type, content, null, null, null);
    }

    Msg notify(String userId, int type, String content, String fromId, String articleId, String specialId) {
        Msg msg = new Msg();
        msg.userId = userId;
        msg.type = type;
        msg.content = content;
        msg.fromId = fromId;
        msg.articleId = articleId;
        msg.specialId = specialId;
        msg.createTime = System.currentTimeMillis();
        seed.msgs.add(msg);
        return msg;
    }

    /** An order of userId, in yuan or (type 2) in gold beans. */
    void trade(String userId, String body, String totalFee, int type) {
        Ledger x = new Ledger();
        x.userId = userId;
        x.body = body;
        x.totalFee = totalFee;
        x.type = type;
        x.createTime = System.currentTimeMillis();
        seed.trades.add(x);
    }

    /** Puts article a in the albums ids: at once in self's own albums and those it is in, else for the owner's review. */
    void deliver(Article a, User self, List<String> ids) {
        List<String> had = new ArrayList<>(a.specialIds);
        a.specialIds.clear();
        for (String id : ids) {
            Album album = albums.get(id);
            if (album == null) continue;
            if (self.id.equals(album.userId) || had.contains(id)) a.specialIds.add(id);
            else if (!a.pendingSpecialIds.contains(id)) {
                a.pendingSpecialIds.add(id); // the album's owner reviews the delivery
                notify(album.userId, 5, self.nickName + " 向专辑《" + album.title + "》投递了新文章，待审核", self.id, a.id, id);
            }
        }
    }

    List<Article> approved() {
        List<Article> list = new ArrayList<>();
        for (Article a : articles.values()) if (a.status == 1) list.add(a);
        Collections.sort(list, (x, y) -> Long.compare(y.publishTime, x.publishTime));
        return list;
    }

    List<Album> albumsWhere(String userId, String interestId, String key, boolean approvedOnly) {
        List<Album> list = new ArrayList<>();
        for (Album a : albums.values()) {
            if (approvedOnly && a.state != 1) continue;
            if (userId != null && !userId.equals(a.userId)) continue;
            if (interestId != null && !interestId.equals(String.valueOf(a.interestId))) continue;
            if (key != null && !(a.title.contains(key) || a.desc.contains(key))) continue;
            list.add(a);
        }
        return list;
    }

    // ---- JSON views (field names follow the app's beans) ----

    Map<String, Object> userJson(User u, String me) {
        Map<String, Boolean> mine = links(follows, me);
        return m("id", u.id, "nickName", u.nickName, "headImgUrl", u.headImgUrl, "autograph", u.autograph, "role", u.role,
                "sex", u.sex, "attention", mine.containsKey(u.id), "push", Boolean.TRUE.equals(mine.get(u.id)));
    }

    Map<String, Object> userInfo(User u) {
        int count = 0;
        for (Article a : articles.values()) if (u.id.equals(a.userId)) count++;
        return m("id", u.id, "userName", u.mobile, "nickName", u.nickName, "headImgUrl", u.headImgUrl, "role", u.role,
                "sex", u.sex, "autograph", u.autograph, "articleNum", count, "virtualMoney", u.virtualMoney, "wxName", u.wxName);
    }

    Map<String, Object> albumJson(Album a, String me) {
        int fans = 0, count = 0;
        for (Map<String, Boolean> l : subs.values()) if (l.containsKey(a.id)) fans++;
        for (Article x : articles.values()) if (x.status == 1 && x.specialIds.contains(a.id)) count++;
        Map<String, Boolean> mine = links(subs, me);
        return m("id", a.id, "title", a.title, "desc", a.desc, "imgSrc", a.imgSrc, "userId", a.userId, "state", a.state,
                "createTime", a.createTime, "attentionNum", fans, "articleNum", count, "rewardValue", a.rewardValue,
                "attention", mine.containsKey(a.id), "push", Boolean.TRUE.equals(mine.get(a.id)));
    }

    List<Object> albumList(List<Album> list, String me) {
        List<Object> out = new ArrayList<>();
        for (Album a : list) out.add(albumJson(a, me));
        return out;
    }

    Map<String, Object> articleJson(Article a, String me) {
        List<String> pictures = new ArrayList<>();
        String video = "";
        Matcher t = TAG.matcher(a.freeContent);
        while (t.find()) {
            if (t.group(1).equals("img")) pictures.add(t.group(2));
            else if (video.length() == 0) video = t.group(2);
        }
        String digest = TAG.matcher(a.freeContent).replaceAll("").replaceAll("\\s+", " ").trim();
        if (digest.length() > 100) digest = digest.substring(0, 100);
        List<Object> special = new ArrayList<>();
        for (String id : a.specialIds) if (albums.containsKey(id)) special.add(m("id", id, "title", albums.get(id).title));
        User u = users.get(a.userId);
        Map<String, Object> out = m("id", a.id, "type", a.type, "title", a.title, "digest", digest, "free", a.free,
                "price", a.price, "payBack", a.payBack, "publishTime", a.publishTime, "pictures", pictures,
                "containPicture", !pictures.isEmpty(), "containVideo", video.length() != 0,
                "containQiNiuVideo", video.length() != 0, "singleQiNiuVideoUrl", video, "singleImageRatio", 0,
                "singleVideoRatio", 0, "special", special, "commentsCount", a.commentsCount,
                "favoriteCount", a.favoriteCount, "hotComment", a.hotComment, "url", a.url, "cover", a.cover,
                "matchId", a.matchId, "teamId", a.teamId, "firstPictureUrl", pictures.isEmpty() ? "" : pictures.get(0));
        if (u != null) {
            out.put("user", userJson(u, me));
            out.put("userNickName", u.nickName);
            out.put("userHeadImgUrl", u.headImgUrl);
        }
        for (Wechat w : seed.wechats) {
            if (w.id.equals(a.subscriptionId)) {
                out.put("subscription", m("id", w.id, "weChatName", w.weChatName, "headImgUrl", w.headImgUrl));
                out.put("user", m("id", "", "nickName", w.weChatName, "headImgUrl", w.headImgUrl, "role", null));
            }
        }
        return out;
    }

    /** The app's CommentsBean, with all its replies (ReCommentsBean) in order. */
    Map<String, Object> commentJson(Comment c, String me) {
        List<Object> replies = new ArrayList<>();
        for (Comment x : comments.values())
            if (x.parentId == c.id)
                replies.add(m("id", x.id, "content", x.content, "user", userJson(users.get(x.userId), me),
                        "replayUser", users.containsKey(x.replayUserId) ? userJson(users.get(x.replayUserId), me) : null));
        Set<String> fans = set(likes, "c:" + c.id);
        return m("id", c.id, "articleId", c.articleId, "parentCommentId", c.parentId == 0 ? "" : String.valueOf(c.parentId),
                "content", c.content, "createTime", c.createTime, "user", userJson(users.get(c.userId), me),
                "favoritedCount", fans.size(), "favorite", fans.contains(me), "childrenNum", replies.size(), "reComments", replies,
                "warnReason", c.warnReason);
    }

    /** The app's Msg: content, createTime, status, and the sender, article, album and comment it shows. */
    Map<String, Object> msgJson(Msg x, String me) {
        return m("content", x.content, "createTime", x.createTime, "status", x.status,
                "user", users.containsKey(x.fromId) ? userJson(users.get(x.fromId), me) : null,
                "article", articles.containsKey(x.articleId) ? articleJson(articles.get(x.articleId), me) : null,
                "special", albums.containsKey(x.specialId) ? albumJson(albums.get(x.specialId), me) : null,
                "comment", comments.containsKey(x.commentId) ? commentJson(comments.get(x.commentId), me) : null);
    }

    List<Object> articleList(List<Article> list, String me) {
        List<Object> out = new ArrayList<>();
        for (Article a : list) out.add(articleJson(a, me));
        return out;
    }

    Map<String, Object> matchJson(Match x) {
        int analyses = 0;
        for (Article a : articles.values()) if (a.status == 1 && a.type == 1 && x.id.equals(a.matchId)) analyses++;
        return m("id", x.id, "name", x.name, "state", x.state, "startTime", x.startTime, "homeTeamId", x.homeTeamId,
                "homeTeamName", teamName(x.homeTeamId), "homeScore", x.homeScore, "guestTeamId", x.guestTeamId,
                "guestTeamName", teamName(x.guestTeamId), "guestScore", x.guestScore, "analyseArticleNum", analyses);
    }

    /** How many users link to id in map: an album's subscribers in subs, a user's followers in follows. */
    static int fans(Map<String, Map<String, Boolean>> map, String id) {
        int n = 0;
        for (Map<String, Boolean> l : map.values()) if (l.containsKey(id)) n++;
        return n;
    }

    String teamName(String id) {
        for (Team t : seed.teams) if (t.id.equals(id)) return t.name;
        return "";
    }

    // ---- endpoints ----

    /** Answers one JSON endpoint; route is the path after the host's prefix, e.g. "user/login". Null: no such route. */
    Object api(String route, Backend.Req r) throws Exception {
        String mobile = r.p("mobile");
        User u = byMobile(mobile);
        switch (route) {
            case "captcha/verify":
                if (!r.p("code").equalsIgnoreCase(String.valueOf(captchas.get(r.p("time"))))) return err(1004);
                captchas.remove(r.p("time"));
                return ok(null);
            case "register/code":
                if (!mobile.matches("1\\d{10}")) return err(1003);
                if (u != null) return err(1002);
                sendSms("register", mobile);
                return ok(null);
            case "sms/valid":
                return smsOk("register", mobile, r.p("code")) ? ok(null) : err(1004);
            case "user/register": {
                if (!smsOk("register", mobile, r.p("code"))) return err(1004);
                if (u != null) return err(1002);
                if (byNick(r.p("nickName")) != null) return err(1032);
                u = new User();
                u.id = String.valueOf(++seq);
                u.mobile = mobile;
                u.nickName = r.p("nickName");
                u.headImgUrl = r.p("imgSrc");
                setPassword(u, r.p("password"));
                users.put(u.id, u);
                sms.remove("register:" + mobile);
                return session(u);
            }
            case "user/login":
                if (u == null) return err(1006);
                if (!sha256(u.salt + r.p("password")).equals(u.hash)) return err(1007);
                return session(u);
            case "password/code":
                if (!mobile.matches("1\\d{10}")) return err(1003);
                if (u == null) return err(1006);
                sendSms("reset", mobile);
                return ok(null);
            case "password/reset":
                if (u == null) return err(1006);
                if (!smsOk("reset", mobile, r.p("code"))) return err(1004);
                setPassword(u, r.p("password"));
                sms.remove("reset:" + mobile);
                return ok(null);
            case "phone/code":
                if (!mobile.matches("1\\d{10}")) return err(1003);
                sendSms("bind", mobile);
                return ok(m("registered", u != null));
            case "user/bindPhone": {
                if (!smsOk("bind", mobile, r.p("code"))) return err(1004);
                if (u == null) {
                    u = new User();
                    u.id = String.valueOf(++seq);
                    u.mobile = mobile;
                    u.nickName = "用户" + mobile.substring(mobile.length() - 4);
                    while (byNick(u.nickName) != null) u.nickName += random.nextInt(10);
                    setPassword(u, r.p.containsKey("password") ? r.p("password") : hex(8));
                    users.put(u.id, u);
                }
                u.openId = r.p("openId");
                sms.remove("bind:" + mobile);
                return ok(login(u));
            }
            case "user/wechatUser": { // WXEntryActivity: the WeChat sign-in, played here: an auth code names its account
                if (r.p("code").length() == 0) return err(1004);
                // No request goes to WeChat: the openid is a hash of the code. So one code always
                // gives the same account and can be sent again, while a WeChat OAuth code works
                // once and expires within minutes.
                String openId = "o" + sha256("wx:" + r.p("code")).substring(0, 27);
                return ok(m("openid", openId, "unionid", "u" + openId.substring(1), "nickname", "微信用户" + openId.substring(22),
                        "headimgurl", "http://wx.qlogo.cn/mmopen/" + openId + "/132"));
            }
        }
        String me = tokens.get(r.token);
        User self = users.get(me);
        if (self == null) return known(route) ? err(1000) : null;
        switch (route) {
            case "user/bindThird":
                boolean bind = "true".equals(r.p("bind"));
                self.openId = bind ? r.p("openid") : "";
                self.wxName = bind ? r.p("name") : "";
                return ok(null);
            case "userInfo":
                return ok(userInfo(self));
            case "user/update": {
                if (self.redCard) return err(1034);
                User other = byNick(r.p("nickName"));
                if (other != null && other != self) return err(1032);
                if (r.p("nickName").length() != 0) self.nickName = r.p("nickName");
                if (r.p("sex").length() != 0) self.sex = num(r.p("sex"));
                if (r.p.containsKey("headImgUrl")) self.headImgUrl = r.p("headImgUrl");
                if (r.p.containsKey("backgroundImgUrl")) self.backgroundImgUrl = r.p("backgroundImgUrl");
                if (r.p.containsKey("autograph")) self.autograph = r.p("autograph");
                return ok(null);
            }
            case "user/clearBadge":
                for (Msg x : seed.msgs) if (me.equals(x.userId)) x.read = true;
                return ok(null);
            case "notify/getNewMsg": {
                boolean unread = false;
                for (Msg x : seed.msgs)
                    if (me.equals(x.userId) && !x.read && (r.p("type").length() == 0 || num(r.p("type")) == x.type)) unread = true;
                return ok(unread);
            }
            case "notify/list": { // NotifyMsgActivity: params type (Msg.type), page (from 0), size; listing reads them
                List<Msg> mine = new ArrayList<>();
                for (Msg x : seed.msgs) if (me.equals(x.userId) && x.type == num(r.p("type"))) mine.add(x);
                mine.sort((x, y) -> Long.compare(y.createTime, x.createTime));
                List<Object> list = new ArrayList<>();
                for (Msg x : page(mine, num(r.p("page")), num(r.p("size")), false)) {
                    x.read = true;
                    list.add(msgJson(x, me));
                }
                return ok(m("list", list));
            }
            case "user/updatePassword": // ChangePasswordActivity: params oldPassword, password
                if (!sha256(self.salt + r.p("oldPassword")).equals(self.hash)) return err(1008);
                setPassword(self, r.p("password"));
                return ok(null);
            case "user/listVirtualMoney": // MyGoldActivity: my gold-bean ledger (JinBean), newest first; params page (from 0), size
            case "user/listTrade": { // my orders (Trade)
                boolean trade = route.equals("user/listTrade");
                List<Ledger> mine = new ArrayList<>();
                for (Ledger x : trade ? seed.trades : seed.beans) if (me.equals(x.userId)) mine.add(x);
                mine.sort((x, y) -> Long.compare(y.createTime, x.createTime));
                List<Object> list = new ArrayList<>();
                for (Ledger x : page(mine, num(r.p("page")), num(r.p("size")), false))
                    list.add(trade ? m("body", x.body, "createTime", x.createTime, "totalFee", x.totalFee, "type", x.type)
                            : m("title", x.title, "content", x.content, "createTime", x.createTime, "type", x.type));
                return ok(m("list", list));
            }
            case "user/subscribeMedia": {
                User target = users.get(r.p("mediaUserId"));
                if (target == null) return err(1006);
                if ("true".equals(r.p("subscribe"))) {
                    if (target != self && !links(follows, me).containsKey(target.id)) {
                        links(follows, me).put(target.id, false);
                        notify(target.id, 1, self.nickName + " 关注了你", me, null, null);
                    }
                } else links(follows, me).remove(target.id);
                return ok(null);
            }
            case "user/subscribeSpecial":
                subscribe(self, ids(r.p("specialId")), ids(r.p("interestId")), "true".equals(r.p("subscribe")));
                return ok(null);
            case "user/subscribeSomeSpecial": {
                JsonObject j = gson.fromJson(r.p("json"), JsonObject.class);
                subscribe(self, ids(str(j, "subscribeSpecialIds")), ids(str(j, "subscribeInterestIds")), true);
                subscribe(self, ids(str(j, "unSubscribeSpecialIds")), ids(str(j, "unSubscribeInterestIds")), false);
                return ok(null);
            }
            case "user/pushSpecial":
                return push(self, subs, r.p("specialId"), albums.containsKey(r.p("specialId")), "true".equals(r.p("push")));
            case "user/pushMedia":
                return push(self, follows, r.p("mediaUserId"), users.containsKey(r.p("mediaUserId")), "true".equals(r.p("push")));
            case "user/listSubscribeMedia": {
                List<Object> list = new ArrayList<>();
                for (String id : links(follows, me).keySet()) if (users.containsKey(id)) list.add(userJson(users.get(id), me));
                return ok(m("list", list));
            }
            case "special/listSubscribeSpecial": {
                String userId = r.p("userId").length() != 0 ? r.p("userId") : me;
                List<Album> list = new ArrayList<>();
                for (String id : links(subs, userId).keySet()) if (albums.containsKey(id)) list.add(albums.get(id));
                return ok(m("list", albumList(list, me)));
            }
            case "user/listBackground": { // ChooseBackgroundActivity: type 1 home-page backgrounds, 2 album covers
                List<Object> list = new ArrayList<>();
                for (Back b : seed.backgrounds)
                    if (r.p("type").length() == 0 || num(r.p("type")) == b.type)
                        list.add(m("name", b.name, "url", b.url, "select", b.url.equals(self.backgroundImgUrl)));
                return ok(m("list", list));
            }
            case "special/listGroupSpecial": // SpecialGroupActivity: a banner's album group, in sections
                for (Group g : seed.specialGroups) {
                    if (!g.id.equals(r.p("groupId"))) continue;
                    List<Object> sections = new ArrayList<>();
                    for (Section x : g.sections) {
                        List<Album> list = new ArrayList<>();
                        for (String id : x.specialIds) if (albums.containsKey(id) && albums.get(id).state == 1) list.add(albums.get(id));
                        sections.add(m("name", x.name, "specials", albumList(list, me)));
                    }
                    return ok(m("title", g.title, "list", sections));
                }
                return err(1011);
            case "subscription/list": { // WechatPublicActivity: the public accounts with my follow and push flags
                Map<String, Boolean> mine = links(wechatSubs, me);
                List<Object> list = new ArrayList<>();
                for (Wechat w : seed.wechats)
                    list.add(m("id", w.id, "weChatName", w.weChatName, "headImgUrl", w.headImgUrl,
                            "attention", mine.containsKey(w.id), "push", Boolean.TRUE.equals(mine.get(w.id))));
                return ok(m("list", list));
            }
            case "subscription/subscribe": // params subscriptionId, subscribe
                if (!"true".equals(r.p("subscribe"))) links(wechatSubs, me).remove(r.p("subscriptionId"));
                else if (!links(wechatSubs, me).containsKey(r.p("subscriptionId"))) links(wechatSubs, me).put(r.p("subscriptionId"), false);
                return ok(null);
            case "subscription/push": // params subscriptionId, push (turning push on follows the account)
                links(wechatSubs, me).put(r.p("subscriptionId"), "true".equals(r.p("push")));
                return ok(null);
            case "user/plusInfo": // UserPlusInfo: VIP prices in yuan, for OpenMorePushActivity
                return ok(m("monthMoney", PLUS[1], "seasonMoney", PLUS[2], "yearMoney", PLUS[3], "virtualMoney", self.virtualMoney,
                        "pushQuota", quota(self), "vipUntil", self.vipUntil));
            case "user/openPlus": { // params payType (0 WeChat Pay, 1 Alipay: unpaid; 2 gold beans, 100 = ¥1), vipType 1-3
                int plan = num(r.p("vipType")), cost = plan >= 1 && plan <= 3 ? Math.round(PLUS[plan] * 100) : 0;
                if (!"2".equals(r.p("payType")) || cost == 0) return m("code", 1040, "data", null, "message", "支付未完成");
                if (self.virtualMoney < cost) return m("code", 1041, "data", null, "message", "金豆不足");
                self.virtualMoney -= cost;
                trade(me, "开通会员", String.valueOf(cost), 2);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Math.max(self.vipUntil, System.currentTimeMillis()));
                c.add(plan == 3 ? Calendar.YEAR : Calendar.MONTH, plan == 2 ? 3 : 1);
                self.vipUntil = c.getTimeInMillis();
                return ok(m("vipUntil", self.vipUntil, "pushQuota", quota(self), "virtualMoney", self.virtualMoney));
            }
            case "interest/list": {
                List<Object> list = new ArrayList<>();
                for (Interest i : seed.interests)
                    list.add(m("id", i.id, "name", i.name, "imgUrl", i.imgUrl, "attention", interests(me).contains(String.valueOf(i.id))));
                return ok(m("list", page(list, num(r.p("page")), num(r.p("size")), true)));
            }
            case "special/listInterestSpecial":
                return ok(m("list", albumList(albumsWhere(null, r.p("interestId"), null, true), me)));
            case "special/listSelfAndAttentionSpecial": {
                List<Album> list = albumsWhere(me, null, null, true);
                for (String id : links(subs, me).keySet()) {
                    Album a = albums.get(id);
                    if (a != null && a.state == 1 && !list.contains(a)) list.add(a);
                }
                return ok(m("list", albumList(list, me)));
            }
            case "special/queryByKey": {
                List<Album> list = albumsWhere(null, null, r.p("key"), true);
                return list.isEmpty() ? err(1011) : ok(m("list", albumList(list, me)));
            }
            case "special/listUserSpecial":
                return ok(m("list", albumList(albumsWhere(r.p("userId"), null, null, true), me)));
            case "special/listCreateSpecial":
                return ok(m("list", albumList(albumsWhere(me, null, null, false), me)));
            case "special/listToExamine": { // deliveries to my albums awaiting my review (MyCreateAlbumActivity)
                List<Object> list = new ArrayList<>();
                for (Article x : articles.values())
                    for (String id : x.pendingSpecialIds)
                        if (albums.containsKey(id) && me.equals(albums.get(id).userId))
                            list.add(m("content", albums.get(id).title + " 有新投递待审核", "createTime", x.publishTime, "status", 0,
                                    "article", articleJson(x, me), "special", albumJson(albums.get(id), me)));
                return ok(m("list", list));
            }
            case "special/examine": { // approve (pass=true) or reject one delivery to my album
                Article x = articles.get(r.p("articleId"));
                Album album = albums.get(r.p("specialId"));
                if (album == null || !me.equals(album.userId)) return err(1011);
                if (x == null || !x.pendingSpecialIds.remove(album.id)) return err(1020);
                boolean pass = "true".equals(r.p("pass"));
                if (pass) x.specialIds.add(album.id);
                notify(x.userId, 1, "你投递到专辑《" + album.title + "》的文章" + (pass ? "已通过审核" : "未通过审核"), me, x.id, null).status = pass ? 1 : 2;
                for (Map.Entry<String, Map<String, Boolean>> e : subs.entrySet()) // subscribers hear of the album's new article
                    if (pass && e.getValue().containsKey(album.id)) notify(e.getKey(), 4, "你订阅的专辑《" + album.title + "》有新文章", x.userId, x.id, album.id);
                return ok(null);
            }
            case "special/add":
            case "special/update": {
                Album a = route.equals("special/add") ? new Album() : albums.get(r.p("id"));
                if (a == null || (a.userId != null && !a.userId.equals(me))) return err(1011);
                if (self.redCard) return err(1034);
                for (Album other : albums.values()) if (other != a && other.title.equals(r.p("title"))) return err(1050);
                if (a.id == null) {
                    a.id = String.valueOf(++seq);
                    a.userId = me;
                    a.createTime = System.currentTimeMillis();
                    albums.put(a.id, a);
                }
                a.title = r.p("title");
                a.desc = r.p("desc");
                if (r.p("imgSrc").length() != 0) a.imgSrc = r.p("imgSrc");
                a.state = 0; // back to review
                return ok(m("id", a.id));
            }
            case "article/listIndexData":
                return ok(feed(me, r));
            case "article/getArticle": {
                Article a = articles.get(r.p("id"));
                if (a == null) return err(1020);
                Map<String, Object> data = articleJson(a, me);
                data.put("freeContentTag", a.freeContent);
                boolean paid = me.equals(a.userId) || set(buyers, a.id).contains(me);
                data.put("payContentTag", paid ? a.payContent : "");
                data.put("paid", paid);
                data.put("favorite", set(likes, "a:" + a.id).contains(me));
                List<Object> buyUsers = new ArrayList<>();
                for (String id : set(buyers, a.id)) buyUsers.add(userJson(users.get(id), me));
                data.put("buyUsers", buyUsers);
                Calendar day = Calendar.getInstance();
                int today = day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR);
                Article hot = null;
                if (!Integer.valueOf(today).equals(rewarded.put(me, today))) { // the first article of the day: 1 gold bean
                    self.virtualMoney += 1;
                    Ledger x = new Ledger();
                    x.userId = me;
                    x.title = "签到奖励";
                    x.content = "每日阅读 金豆 +1";
                    x.type = 1;
                    x.createTime = System.currentTimeMillis();
                    seed.beans.add(x);
                    for (Article y : approved()) if (!y.id.equals(a.id) && (hot == null || y.favoriteCount > hot.favoriteCount)) hot = y;
                    data.put("rewardMoney", 1);
                }
                data.put("rewardArticle", hot == null ? null : articleJson(hot, me)); // the hottest other article, shown with it
                List<Object> matches = new ArrayList<>(), teams = new ArrayList<>();
                for (Match x : seed.matches) if (x.id.equals(a.matchId)) matches.add(matchJson(x));
                for (String id : ids(a.teamId)) teams.add(m("id", id, "name", teamName(id)));
                List<Album> specials = new ArrayList<>();
                for (String id : a.specialIds) if (albums.containsKey(id)) specials.add(albums.get(id));
                data.put("specials", albumList(specials, me)); // the ArticleDetail shape the editors and the article page read
                data.put("matches", matches);
                data.put("teams", teams);
                return ok(data);
            }
            case "article/listComment": { // the article page: the most liked (hot) and all comments, newest first, with replies
                List<Comment> top = new ArrayList<>();
                for (Comment c : comments.values()) if (c.parentId == 0 && c.articleId.equals(r.p("articleId"))) top.add(c);
                top.sort((x, y) -> Long.compare(y.createTime, x.createTime));
                List<Object> hot = new ArrayList<>(), list = new ArrayList<>();
                for (Comment c : top) list.add(commentJson(c, me));
                top.sort((x, y) -> set(likes, "c:" + y.id).size() - set(likes, "c:" + x.id).size());
                for (Comment c : top) if (hot.size() < 3 && !set(likes, "c:" + c.id).isEmpty()) hot.add(commentJson(c, me));
                return ok(m("hot", hot, "list", list));
            }
            case "article/getComment": { // CommentDetailActivity: param id, one comment with all its replies
                Comment c = comments.get(num(r.p("id")));
                return c == null ? err(1021) : ok(commentJson(c, me));
            }
            case "article/comment": { // params articleId, content; a reply also parentCommentId and replayUserId (who is answered)
                Article a = articles.get(r.p("articleId"));
                if (a == null) return err(1020);
                if (self.redCard) return err(1034);
                Comment c = new Comment();
                c.parentId = num(r.p("parentCommentId"));
                if (c.parentId != 0 && !comments.containsKey(c.parentId)) return err(1021);
                c.id = ++seq;
                c.articleId = a.id;
                c.userId = me;
                c.content = r.p("content");
                c.replayUserId = r.p("replayUserId");
                c.createTime = System.currentTimeMillis();
                comments.put(c.id, c);
                a.commentsCount++;
                if (users.containsKey(a.userId) && !me.equals(a.userId)) notify(a.userId, 1, self.nickName + " 评论了你的文章", me, null, null).commentId = c.id;
                return ok(m("id", c.id));
            }
            case "article/deleteComment": { // param commentId: my comment (with its replies) or my reply
                Comment c = comments.get(num(r.p("commentId")));
                if (c == null || !me.equals(c.userId)) return err(1021);
                int before = comments.size();
                comments.values().removeIf(x -> x == c || x.parentId == c.id);
                if (articles.containsKey(c.articleId)) articles.get(c.articleId).commentsCount -= before - comments.size();
                return ok(null);
            }
            case "article/favorite": { // param articleId; a second like of the same article or comment answers 1023
                Article a = articles.get(r.p("articleId"));
                if (a == null) return err(1020);
                if (!set(likes, "a:" + a.id).add(me)) return err(1023);
                a.favoriteCount++;
                if (users.containsKey(a.userId) && !me.equals(a.userId)) notify(a.userId, 2, self.nickName + " 赞了你的文章", me, a.id, null);
                return ok(null);
            }
            case "article/favoriteComment": { // param commentId
                Comment c = comments.get(num(r.p("commentId")));
                if (c == null) return err(1021);
                if (!set(likes, "c:" + c.id).add(me)) return err(1023);
                if (!me.equals(c.userId)) notify(c.userId, 2, self.nickName + " 赞了你的评论", me, c.articleId, null);
                return ok(null);
            }
            case "article/against": // report (Against): param articleId, or commentId
                againsts.add(m("id", String.valueOf(++seq), "userId", me, "articleId", r.p("articleId"), "commentId", r.p("commentId")));
                return ok(null);
            case "article/delete": { // param id: my article
                Article a = articles.get(r.p("id"));
                if (a == null || !me.equals(a.userId)) return err(1020);
                articles.remove(a.id);
                comments.values().removeIf(x -> x.articleId.equals(a.id));
                return ok(null);
            }
            case "article/setFree": { // param id: my paid article becomes free; its paid part joins the free one
                Article a = articles.get(r.p("id"));
                if (a == null || !me.equals(a.userId)) return err(1020);
                if (!a.free) a.freeContent = a.freeContent + "\n" + a.payContent;
                a.free = true;
                a.payContent = "";
                a.price = 0;
                return ok(null);
            }
            case "article/buy": { // params articleId, payType (0 WeChat Pay, 1 Alipay: unpaid; 2 gold beans, 100 = ¥1)
                Article a = articles.get(r.p("articleId"));
                if (a == null) return err(1020);
                if (a.free || me.equals(a.userId) || set(buyers, a.id).contains(me)) return ok(null);
                int cost = (int) Math.round(a.price * 100);
                if (!"2".equals(r.p("payType"))) return m("code", 1040, "data", null, "message", "支付未完成");
                if (self.virtualMoney < cost) return m("code", 1041, "data", null, "message", "金豆不足");
                self.virtualMoney -= cost;
                set(buyers, a.id).add(me);
                trade(me, "购买文章《" + a.title + "》", String.valueOf(cost), 2);
                return ok(null);
            }
            case "article/deliver": // ALBUM_KEY_DELIVER: params articleId, specialIds (comma list); by the author
            case "article/include": { // ALBUM_KEY_INCLUDE: params articleId, specialIds, excludeSpecialIds: in or out of my albums
                Article a = articles.get(r.p("articleId"));
                if (a == null || route.equals("article/deliver") && !me.equals(a.userId)) return err(1020);
                if (route.equals("article/deliver")) {
                    deliver(a, self, ids(r.p("specialIds")));
                    return ok(null);
                }
                for (String id : ids(r.p("specialIds")))
                    if (albums.containsKey(id) && me.equals(albums.get(id).userId) && !a.specialIds.contains(id)) a.specialIds.add(id);
                for (String id : ids(r.p("excludeSpecialIds")))
                    if (albums.containsKey(id) && me.equals(albums.get(id).userId)) a.specialIds.remove(id);
                return ok(null);
            }
            case "article/publish":
            case "article/updateApp": {
                JsonObject c = gson.fromJson(r.p("content"), JsonObject.class);
                Article a = route.equals("article/publish") ? new Article() : articles.get(str(c, "id"));
                if (a == null || (a.id != null && !me.equals(a.userId))) return err(1020);
                if (self.redCard) return err(1034);
                if (a.id != null && System.currentTimeMillis() - a.publishTime > 20 * 60000L) return err(1022);
                if (a.id == null) {
                    a.id = String.valueOf(++seq);
                    a.userId = me;
                    a.publishTime = System.currentTimeMillis();
                    articles.put(a.id, a);
                }
                a.type = c.has("type") ? c.get("type").getAsInt() : 3;
                a.title = str(c, "title");
                a.freeContent = str(c, "freeContent");
                a.payContent = str(c, "payContent");
                a.free = !c.has("free") || c.get("free").getAsBoolean();
                a.payBack = c.has("payBack") && c.get("payBack").getAsBoolean();
                a.price = c.has("price") ? c.get("price").getAsDouble() : 0;
                a.matchId = str(c, "matchId");
                a.teamId = str(c, "teamId");
                deliver(a, self, ids(str(c, "specialIds")));
                return ok(m("id", a.id, "status", a.status));
            }
            case "match/listMatch": {
                long time = r.p("time").length() != 0 ? Long.parseLong(r.p("time")) : System.currentTimeMillis();
                List<Match> day = new ArrayList<>();
                for (Match x : seed.matches) if (sameDay(x.startTime, time)) day.add(x);
                Collections.sort(day, (x, y) -> Long.compare(x.startTime, y.startTime));
                List<Object> list = new ArrayList<>();
                for (Match x : day) list.add(matchJson(x));
                return ok(list);
            }
            case "team/list":
                return ok(m("list", seed.teams));
            case "special/listHotSpecial": // discover tabs: most subscribers first
            case "special/listRecommendSpecial": // not mine; those of my interests first, then most subscribers
            case "special/listNewSpecial": { // newest first
                List<Album> list = albumsWhere(null, null, null, true);
                Comparator<Album> order = (x, y) -> fans(subs, y.id) - fans(subs, x.id);
                if (route.equals("special/listNewSpecial")) order = (x, y) -> Long.compare(y.createTime, x.createTime);
                if (route.equals("special/listRecommendSpecial")) {
                    list.removeIf(x -> me.equals(x.userId));
                    order = Comparator.comparing((Album x) -> !interests(me).contains(String.valueOf(x.interestId))).thenComparing(order);
                }
                list.sort(order);
                return ok(m("list", albumList(page(list, num(r.p("page")), num(r.p("size")), true), me)));
            }
            case "user/listRedStar": { // star authors (role 3) but me, most followers first
                List<User> stars = new ArrayList<>();
                for (User x : users.values()) if (x.role == 3 && !x.id.equals(me)) stars.add(x);
                stars.sort((x, y) -> fans(follows, y.id) - fans(follows, x.id));
                List<Object> list = new ArrayList<>();
                for (User x : page(stars, num(r.p("page")), num(r.p("size")), true)) list.add(userJson(x, me));
                return ok(m("list", list));
            }
            case "article/listMatchArticle": // match detail tabs: the analyses published on the match
            case "article/listTeamArticle": { // articles tagged with the team, and analyses of its matches
                boolean byMatch = route.equals("article/listMatchArticle");
                String id = r.p(byMatch ? "matchId" : "teamId");
                List<Article> list = new ArrayList<>();
                for (Article a : approved()) {
                    boolean hit = byMatch ? a.type == 1 && id.equals(a.matchId) : ids(a.teamId).contains(id);
                    for (Match x : seed.matches)
                        hit |= !byMatch && a.type == 1 && x.id.equals(a.matchId) && (id.equals(x.homeTeamId) || id.equals(x.guestTeamId));
                    if (hit) list.add(a);
                }
                return ok(m("list", articleList(page(list, num(r.p("page")), num(r.p("size")), true), me)));
            }
            case "search":
                return ok(search(me, r.p("key"), num(r.p("type"))));
            case "advertisement/list":
                return ok(seed.banners);
            case "qiniu/token": {
                String policy = Base64.getUrlEncoder().encodeToString(gson.toJson(m("scope", "moneyball",
                        "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(StandardCharsets.UTF_8));
                // The token keeps Qiniu's access-key:sign:policy layout. Its sign is the Base64 of
                // a plain SHA-256 hex of the policy, not Qiniu's HMAC-SHA1 keyed with the secret
                // key.
                return ok(m("token", "stubak:" + Base64.getUrlEncoder().encodeToString(sha256(policy).getBytes(StandardCharsets.UTF_8)) + ":" + policy));
            }
        }
        if (route.startsWith("user/")) return personal(route.substring(5), me, r);
        if (route.startsWith("special/")) {
            Album a = albums.get(route.substring(8));
            if (a == null) return err(1011);
            Map<String, Object> data = albumJson(a, me);
            List<Article> list = new ArrayList<>();
            for (Article x : approved()) if (x.specialIds.contains(a.id)) list.add(x);
            List<Object> fans = new ArrayList<>();
            for (Map.Entry<String, Map<String, Boolean>> e : subs.entrySet())
                if (e.getValue().containsKey(a.id) && users.containsKey(e.getKey())) fans.add(userJson(users.get(e.getKey()), me));
            data.put("user", users.containsKey(a.userId) ? userJson(users.get(a.userId), me) : m("id", "", "nickName", "", "headImgUrl", ""));
            data.put("articles", articleList(list, me));
            data.put("subscribedUser", fans);
            return ok(data);
        }
        if (route.startsWith("subscription/")) {
            String id = route.substring(13);
            for (Wechat w : seed.wechats) {
                if (!w.id.equals(id)) continue;
                List<Article> list = new ArrayList<>();
                for (Article x : approved()) if (id.equals(x.subscriptionId)) list.add(x);
                return ok(m("weChatName", w.weChatName, "headImgUrl", w.headImgUrl,
                        "articles", articleList(page(list, num(r.p("page")), num(r.p("size")), false), me)));
            }
            return ok(m("weChatName", "", "articles", new ArrayList<>()));
        }
        return null;
    }

    static boolean known(String route) {
        return route.matches("userInfo|search|(user|notify|special|interest|article|match|team|advertisement|qiniu|subscription)/.+");
    }

    static String str(JsonObject j, String key) {
        return j != null && j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTimeInMillis(a);
        y.setTimeInMillis(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    Map<String, Object> session(User u) {
        String token = login(u);
        Map<String, Object> vo = userInfo(u);
        Map<String, Object> out = ok(m("token", token, "userVo", vo));
        out.put("token", token);
        out.put("userVo", vo);
        return out;
    }

    void subscribe(User self, List<String> albumIds, List<String> interestIds, boolean on) {
        Map<String, Boolean> mine = links(subs, self.id);
        for (String id : albumIds) {
            Album a = albums.get(id);
            if (a == null || self.id.equals(a.userId)) continue;
            if (!on) mine.remove(id);
            else if (!mine.containsKey(id)) {
                mine.put(id, false);
                notify(a.userId, 3, self.nickName + " 订阅了你的专辑《" + a.title + "》", self.id, null, a.id);
            }
        }
        for (String id : interestIds) {
            if (on) interests(self.id).add(id);
            else interests(self.id).remove(id);
        }
    }

    /** VIP prices in yuan by vipType (1 month, 2 season, 3 year); a VIP has 20 more push slots. */
    static final float[] PLUS = {0, 6, 15, 50};

    static int quota(User u) { return u.pushQuota + (u.vipUntil > System.currentTimeMillis() ? 20 : 0); }

    Object push(User self, Map<String, Map<String, Boolean>> map, String id, boolean exists, boolean on) {
        if (!exists) return err(map == subs ? 1011 : 1006);
        int pushed = 0;
        for (Boolean b : links(subs, self.id).values()) if (b) pushed++;
        for (Boolean b : links(follows, self.id).values()) if (b) pushed++;
        if (on && !Boolean.TRUE.equals(links(map, self.id).get(id)) && pushed >= quota(self)) return err(1031);
        links(map, self.id).put(id, on);
        return ok(null);
    }

    Map<String, Object> feed(String me, Backend.Req r) {
        boolean more = r.p.containsKey("nextEndTime");
        long end = more ? Long.parseLong(r.p("nextEndTime")) : Long.MAX_VALUE;
        List<Article> mine = new ArrayList<>(), others = new ArrayList<>();
        for (Article a : approved()) {
            boolean inAlbum = false;
            for (String id : a.specialIds) inAlbum |= links(subs, me).containsKey(id);
            if (a.type == 0 || me.equals(a.userId) || links(follows, me).containsKey(a.userId) || inAlbum) mine.add(a);
            else others.add(a);
        }
        List<Article> statuses = new ArrayList<>();
        for (Article a : mine) if (a.publishTime < end && statuses.size() < 10) statuses.add(a);
        long next = statuses.isEmpty() ? 0 : statuses.get(statuses.size() - 1).publishTime;
        return m("nextEndTime", next, "statuses", more && statuses.isEmpty() ? null : articleList(statuses, me),
                "recommendStatuses", articleList(more ? new ArrayList<Article>() : page(others, 0, 5, false), me));
    }

    Object personal(String id, String me, Backend.Req r) {
        User u = users.get(id);
        if (u == null) return err(1006);
        List<Article> list = new ArrayList<>();
        int favs = 0;
        for (Article a : approved()) {
            if (!id.equals(a.userId)) continue;
            list.add(a);
            favs += a.favoriteCount;
        }
        Map<String, Object> data = userJson(u, me);
        data.put("backgroundImgUrl", u.backgroundImgUrl);
        data.put("private", u.hidden);
        data.put("articleFavoriteNum", favs);
        data.put("attentionUserNum", links(follows, id).size());
        data.put("attentionSpecialNum", links(subs, id).size());
        data.put("manageSpeicals", albumList(albumsWhere(id, null, null, true), me));
        data.put("totalSize", list.size());
        data.put("articles", articleList(page(list, Math.max(1, num(r.p("page"))), num(r.p("size")), true), me));
        return ok(data);
    }

    Map<String, Object> search(String me, String key, int type) {
        List<Album> specials = albumsWhere(null, null, key, true);
        List<Article> found = new ArrayList<>();
        for (Article a : approved()) if (a.title.contains(key) || TAG.matcher(a.freeContent).replaceAll("").contains(key)) found.add(a);
        List<Object> people = new ArrayList<>();
        for (User u : users.values()) if (u.nickName.contains(key)) people.add(userJson(u, me));
        int cut = type == 0 ? 3 : Integer.MAX_VALUE;
        return m("specialTotalNum", specials.size(), "articleTotalNum", found.size(), "usersTotalNum", people.size(),
                "specials", albumList(type == 0 || type == 1 ? page(specials, 0, cut, false) : new ArrayList<Album>(), me),
                "articles", articleList(type == 0 || type == 2 ? page(found, 0, cut, false) : new ArrayList<Article>(), me),
                "users", type == 0 || type == 3 ? page(people, 0, cut, false) : Arrays.asList());
    }
}
