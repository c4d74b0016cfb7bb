/*
 * Part of the small working replacement of the app's backend (see SisfuBackend): the state it
 * keeps in memory and the work of every endpoint. Each reply is computed from this state; the
 * reference data, prices, texts and first members come from data.json.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static backend.Json.obj;

final class Store {
    /** errorcode of a token call whose token is unknown: the app logs out (NSplashActivity). */
    static final String LOGGED_OUT = "1009001";
    private static final String GIFT_MARK = "|~`\u00a7";
    private static final long CALL_RING_MS = 60000;

    private final Map<String, Object> data;
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    /** target ("+905321234567" or "name@host") to {code, country} of a registration not yet verified */
    private final Map<String, String[]> pending = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final List<Member.Message> messages = new ArrayList<>();
    private final List<Member.Note> notes = new ArrayList<>();
    private final List<Member.Record> records = new ArrayList<>();
    private final Map<String, Member.Call> calls = new LinkedHashMap<>();
    private final Set<String> flashes = new HashSet<>();
    private final Set<String> purchases = new HashSet<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final Random random = new Random();
    private int memberSeq;
    private long seq;
    /** "http://host:port" of the request being served, to make file URLs. */
    String base = "";

    @SuppressWarnings("unchecked")
    Store(Map<String, Object> data) {
        this.data = data;
        int color = 0;
        for (Object o : list(data, "members")) {
            Map<String, Object> d = (Map<String, Object>) o;
            Member m = newMember();
            m.userName = s(d.get("user_name"));
            m.email = s(d.get("email"));
            m.phone = s(d.get("phone"));
            m.password = s(d.get("password"));
            m.gender = num(d.get("gender"), 0);
            m.genderPref = m.optGender = num(d.get("gender_pref"), 3);
            m.birthdate = s(d.get("birthdate"));
            m.country = num(d.get("country"), num(data.get("default_country"), 90));
            m.location = s(d.get("location"));
            if (d.get("latitude") != null) {
                m.lat = ((Number) d.get("latitude")).doubleValue();
                m.lon = ((Number) d.get("longitude")).doubleValue();
            }
            m.content = s(d.get("content"));
            for (Object i : (List<Object>) d.get("interests")) m.interests.add(num(i, 0));
            for (Object i : (List<Object>) d.get("relations")) m.relations.add(num(i, 0));
            for (int k = 0; k < num(d.get("photos"), 0); k++) {
                String file = "seed" + m.id + "_" + k + ".png";
                files.put(file, Png.solid(64, 64, PALETTE[color++ % PALETTE.length]));
                m.album.add(new Member.Photo(String.valueOf(++seq), file));
            }
            if (!m.album.isEmpty()) m.profile = m.album.get(0);
            m.credit = num(d.get("credit"), 0);
            m.subscription = Boolean.TRUE.equals(d.get("subscription"));
            if (d.get("status") != null) for (Map.Entry<String, Object> e : ((Map<String, Object>) d.get("status")).entrySet())
                m.status.put(e.getKey(), s(e.getValue()));
        }
        for (String kind : new String[]{"credit", "subscription"})
            for (Object o : list(map(data, "packages"), kind))
                files.put("pack_" + s(((Map<?, ?>) o).get("item_id")) + ".png", Png.solid(300, 100, PALETTE[color++ % PALETTE.length]));
    }

    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFD54F, 0xBA68C8, 0x4DB6AC, 0xFF8A65, 0x90A4AE};

    // ---------------------------------------------------------------- entry

    /** Serves one request: path without a trailing '/', the request's fields, and the raw body of an upload (else null). */
    synchronized Object handle(String path, Map<String, String> p, byte[] upload) {
        expireCalls();
        reviewPhotos();
        switch (path) {
            case "/service/variables": return variables();
            case "/service/info/terms": return obj("terms", text("terms"));
            case "/service/info/privacy": return obj("privacy", text("privacy"));
            case "/service/info/faq": return obj("faq", texts().get("faq"));
            case "/register/phone": case "/register/email": return register(path.endsWith("phone"), p);
            case "/verify/phone": case "/verify/email": return verify(path.endsWith("phone"), p);
            case "/login/phone": case "/login/email": return login(path.endsWith("phone"), p);
            case "/login/facebook": return social("facebook", p.get("accessToken"), p);
            case "/login/google": return social("google", p.get("code"), p);
            case "/login/twitter": return social("twitter", p.get("access_token"), p);
            case "/forgotpassword/phone": case "/forgotpassword/email": return forgot(path.endsWith("phone"), p);
            default:
        }
        String token = s(p.get("token"));
        Member me = tokens.containsKey(token) ? members.get(tokens.get(token)) : null;
        if (path.equals("/service/initiate") && token.isEmpty())
            return obj("country_id", langCountry(p), "counts", obj("friend", 0, "message", 0, "notification", 0));
        if (me == null || !me.active)
            return err(LOGGED_OUT, "Your session has ended. Please log in again.", "logout");
        if (upload != null) return upload(path, me, token, p, upload);
        switch (path) {
            case "/service/initiate": return with(me, token, obj("country_id", me.country, "counts", counts(me)));
            case "/logout": tokens.remove(token); return obj("result", true);
            case "/userinfo": return userInfo(me, token, p);
            case "/userlist": return userList(me, token, p, false);
            case "/userlist/question": return userList(me, token, p, true);
            case "/profile/update/info": return profileUpdate(me, token, p);
            case "/profile/update/question": me.content = s(p.get("question")).trim(); return ok(me, token);
            case "/profile/update/location": return location(me, token, p);
            case "/profile/update/photo": return photoUpdate(me, token, p);
            case "/profile/update/password": return password(me, token, p);
            case "/profile/update/cancellation": return cancel(me, p);
            case "/profile/makebigbang": return bigbang(me, token, p);
            case "/contact/send": return contact(me, token, p);
            case "/settings": return settings(me, token, p);
            case "/relation/addFriend": case "/relation/removeFriend": case "/relation/addBlock": case "/relation/removeBlock":
            case "/relation/addAvailable": case "/relation/removeAvailable": case "/relation/addLike": case "/relation/addQuestionLike":
                return relation(me, token, path.substring("/relation/".length()), p);
            case "/notification/list": return notificationList(me, token, p);
            case "/notification/update/read": return notificationRead(me, token, p);
            case "/notification/update/delete": return notificationDelete(me, token, p);
            case "/log/list": return logList(me, token, p);
            case "/log/clear": return logClear(me, token, p);
            case "/message/get/sessionlist": return sessionList(me, token, p);
            case "/message/get/messagelist": return messageList(me, p);
            case "/message/send": return sendMessage(me, token, p, null);
            case "/message/remove": return removeMessages(me, token, p);
            case "/message/makeflash": return flash(me, token, p);
            case "/message/revoke": return revoke(me, p);
            case "/gift/send": return gift(me, token, p);
            case "/call/initiate/video": return callInitiate(me, token, p, "video");
            case "/call/initiate/voice": return callInitiate(me, token, p, "voice");
            case "/call/poke": return poke(me, token);
            case "/call/accept": return accept(me, p);
            case "/call/update": return callUpdate(me, p);
            case "/payment/list/credit": return paymentList(me, token, true);
            case "/payment/list/subscription": return paymentList(me, token, false);
            case "/payment/info/subscription":
                return with(me, token, obj("subscription", me.subscription, "subsInfo", obj("footer", s(map(data, "packages").get("subscription_footer")))));
            case "/payment/purchase": return purchase(me, token, p);
            case "/incomeInfo": return with(me, token, obj("revenue", userBlock(me, token).get("revenue")));
            case "/withdraw": return withdraw(me, token);
            case "/bonusPop/talker": return bonusPage(me);
            default: return err("404", "Unknown service " + path, "ok");
        }
    }

    synchronized String lastCode(String target) {
        if (target == null) return null;
        if (target.contains("@")) return lastCodes.get(target.trim().toLowerCase());
        String digits = target.replaceAll("\\D", "");
        if (digits.isEmpty()) return null;
        String found = null;
        for (Map.Entry<String, String> e : lastCodes.entrySet()) {
            String k = e.getKey().replaceAll("\\D", "");
            if (!e.getKey().contains("@") && (k.equals(digits) || k.endsWith(digits))) found = e.getValue();
        }
        return found;
    }

    // ---------------------------------------------------------------- reference data

    /** /service/variables: the layout is written at the top of SisfuBackend. */
    private Map<String, Object> variables() {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"countries", "interests", "gifts", "cancellation_reasons", "questions", "zodiacs", "relations"})
            r.put(k, data.get(k));
        return r;
    }

    // ---------------------------------------------------------------- accounts

    /** "+<dial code><number>" for a phone, the lower-case address for an e-mail; null when the input is not valid. */
    private String target(boolean phone, Map<String, String> p) {
        if (phone) {
            String code = s(p.get("country_id")).replaceAll("\\D", "");
            String number = s(p.get("msisdn")).replaceAll("\\D", "").replaceFirst("^0+", "");
            return code.isEmpty() || number.length() < 6 ? null : "+" + code + number;
        }
        String mail = s(p.get("email")).trim().toLowerCase();
        return mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? mail : null;
    }

    private Member find(String target) {
        for (Member m : members.values())
            if (target.equals(m.phone) || target.equalsIgnoreCase(m.email) || target.equals(m.social)) return m;
        return null;
    }

    private Map<String, Object> badTarget(boolean phone) {
        return err("1001004", phone ? "Please enter a valid phone number." : "Please enter a valid e-mail address.", "ok");
    }

    private Object register(boolean phone, Map<String, String> p) {
        String target = target(phone, p);
        if (target == null) return badTarget(phone);
        if (find(target) != null)
            return err("1001003", (phone ? "This phone number" : "This e-mail address") + " is already registered. Please log in.", "ok");
        String code = code();
        pending.put(target, new String[]{code, phone ? s(p.get("country_id")).replaceAll("\\D", "") : String.valueOf(langCountry(p))});
        lastCodes.put(target, code);
        System.out.println("[sisfu backend] verification code for " + target + ": " + code + " (also the first password)");
        return obj("result", true);
    }

    private Object verify(boolean phone, Map<String, String> p) {
        String target = target(phone, p);
        if (target == null) return badTarget(phone);
        String[] wait = pending.get(target);
        if (wait == null || !wait[0].equals(s(p.get("code")).trim())) return err("1002001", "The verification code is wrong.", "ok");
        pending.remove(target);
        Member m = find(target);
        if (m == null) {
            m = newMember();
            if (phone) m.phone = target;
            else m.email = target;
            m.country = Integer.parseInt(wait[1]);
            m.password = wait[0];
        }
        return with(m, newToken(m), obj("result", true));
    }

    private Object login(boolean phone, Map<String, String> p) {
        String target = target(phone, p);
        if (target == null) return badTarget(phone);
        Member m = find(target);
        if (m == null || m.password.isEmpty() || !m.password.equals(s(p.get("password"))))
            return err("1001001", "The " + (phone ? "phone number" : "e-mail address") + " or the password is wrong.", "ok");
        if (!m.active) {
            if (!"activate".equals(p.get("login_mode")))
                return err("300302", "This membership was ended. Do you want to activate it again?", "activate");
            m.active = true;
        }
        return with(m, newToken(m), obj("result", true));
    }

    private Object social(String kind, String key, Map<String, String> p) {
        if (s(key).isEmpty() || "null".equals(key)) return err("1001004", "The " + kind + " sign-in was not completed.", "ok");
        String social = kind + ":" + key;
        Member m = find(social);
        if (m == null) {
            m = newMember();
            m.social = social;
            m.country = langCountry(p);
        }
        m.active = true;
        return with(m, newToken(m), obj("result", true));
    }

    private Object forgot(boolean phone, Map<String, String> p) {
        String target = target(phone, p);
        if (target == null) return badTarget(phone);
        Member m = find(target);
        if (m == null) return err("1005001", "No member has " + (phone ? "this phone number." : "this e-mail address."), "ok");
        m.password = code();
        lastCodes.put(target, m.password);
        System.out.println("[sisfu backend] new password for " + target + ": " + m.password);
        return obj("result", true);
    }

    private Object password(Member me, String token, Map<String, String> p) {
        if (!me.password.equals(s(p.get("old")))) return err("1003001", "Your current password is wrong.", "ok");
        String pw = s(p.get("new"));
        if (pw.length() < 4) return err("1003003", "The new password must have at least 4 characters.", "ok");
        if (!pw.equals(p.get("new2"))) return err("1003002", "The new passwords do not match.", "ok");
        me.password = pw;
        return ok(me, token);
    }

    private Object cancel(Member me, Map<String, String> p) {
        String reason = s(p.get("reason_id"));
        if (name("cancellation_reasons", reason).isEmpty()) return err("1001004", "Please choose a reason.", "ok");
        if (reason.equals("99") && s(p.get("reason")).trim().isEmpty()) return err("1001004", "Please write your reason.", "ok");
        me.active = false;
        tokens.values().removeIf(id -> id == me.id);
        System.out.println("[sisfu backend] member " + me.id + " left: " + name("cancellation_reasons", reason) + " " + s(p.get("reason")));
        return obj("result", true);
    }

    private Object contact(Member me, String token, Map<String, String> p) {
        String comment = s(p.get("comment")).trim();
        if (comment.isEmpty()) return with(me, token, obj("result", false));
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : new String[]{"title", "email", "phone", "comment"}) c.put(k, s(p.get(k)));
        contacts.add(c);
        System.out.println("[sisfu backend] contact from member " + me.id + ": " + c);
        return ok(me, token);
    }

    private Object withdraw(Member me, String token) {
        if (me.revenueVideo + me.revenueVoice + me.revenueGift == 0) return err("1006003", "There is no revenue to withdraw.", "ok");
        me.revenueVideo = me.revenueVoice = me.revenueGift = 0;
        return ok(me, token);
    }

    // ---------------------------------------------------------------- own profile

    private Object profileUpdate(Member me, String token, Map<String, String> p) {
        if (p.containsKey("email")) {
            String mail = s(p.get("email")).trim().toLowerCase();
            Member other = mail.isEmpty() ? null : find(mail);
            if (!mail.isEmpty() && target(false, p) == null) return badTarget(false);
            if (other != null && other != me) return err("1001003", "This e-mail address is already registered.", "ok");
            me.email = mail;
        }
        if (!s(p.get("user_name")).trim().isEmpty()) me.userName = p.get("user_name").trim();
        int g = num(p.get("gender"), 0);
        if (g == 1 || g == 2) me.gender = g;
        int pref = num(p.get("interest_gender"), 0);
        if (pref >= 1 && pref <= 3) me.genderPref = me.optGender = pref;
        String[] b = s(p.get("birthdate")).split("-");
        if (b.length == 3) {
            try {
                me.birthdate = LocalDate.of(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2])).toString();
            } catch (Exception e) {
                // "null-null-null" before a full date is typed: kept as it was
            }
        }
        if (p.containsKey("content")) me.content = s(p.get("content")).trim();
        if (p.containsKey("interests")) me.interests = ids(p.get("interests"), 1, 8);
        if (p.containsKey("relation_type")) me.relations = ids(p.get("relation_type"), 2, 5);
        if (p.containsKey("location")) me.location = s(p.get("location"));
        setPlace(me, p);
        return ok(me, token);
    }

    private Object location(Member me, String token, Map<String, String> p) {
        if (!s(p.get("name")).isEmpty()) me.location = p.get("name");
        setPlace(me, p);
        return ok(me, token);
    }

    private void setPlace(Member me, Map<String, String> p) {
        try {
            double lat = Double.parseDouble(s(p.get("latitude")));
            double lon = Double.parseDouble(s(p.get("longitude")));
            me.lat = lat;
            me.lon = lon;
        } catch (NumberFormatException e) {
            // no place sent
        }
    }

    private Object settings(Member me, String token, Map<String, String> p) {
        String type = s(p.get("type"));
        String value = "1".equals(p.get("action")) ? "1" : "0";
        if (type.startsWith("mobile_") && value.equals("1") && !value.equals(me.status.get(type))) announce(me);
        if (me.status.containsKey(type)) me.status.put(type, value);
        else if (me.notify.containsKey(type)) me.notify.put(type, value);
        else return err("1001004", "Unknown setting " + type, "ok");
        return ok(me, token);
    }

    /** The review: album uploads are published once they have waited photo_review_seconds; the first becomes the profile photo. */
    private void reviewPhotos() {
        long due = System.currentTimeMillis() - 1000L * num(map(data, "prices").get("photo_review_seconds"), 5);
        for (Member m : members.values()) {
            while (!m.pending.isEmpty() && m.pending.get(0).uploaded <= due) {
                Member.Photo photo = m.pending.remove(0);
                m.album.add(photo);
                if (m.profile == null) m.profile = photo;
            }
        }
    }

    private Object photoUpdate(Member me, String token, Map<String, String> p) {
        Member.Photo photo = null;
        for (Member.Photo ph : me.album) if (ph.id.equals(p.get("id"))) photo = ph;
        for (Member.Photo ph : me.pending) if (ph.id.equals(p.get("id")) && "remove".equals(p.get("action"))) photo = ph;
        if (photo == null) return err("1005002", "The photo was not found.", "ok");
        if (me.pending.remove(photo)) {
            return ok(me, token);
        } else if ("setprofile".equals(p.get("action"))) {
            me.profile = photo;
        } else if ("remove".equals(p.get("action"))) {
            me.album.remove(photo);
            if (me.profile == photo) me.profile = me.album.isEmpty() ? null : me.album.get(0);
        } else {
            return err("1001004", "Unknown photo action.", "ok");
        }
        return ok(me, token);
    }

    private Object upload(String path, Member me, String token, Map<String, String> p, byte[] bytes) {
        boolean message = path.equals("/message/send");
        if (!message && !path.equals("/profile/upload/album") && !path.equals("/profile/upload/photo"))
            return err("404", "No upload at " + path, "ok");
        if (bytes.length == 0) return err("1008001", "The file is empty.", "ok");
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String file = "u" + me.id + "_" + (++seq) + (png ? ".png" : ".jpg");
        if (message) {
            Member other = member(p.get("id"));
            if (other != null && !canAttach(me, other))
                return err("1006002", "You can send photos to a member who has written to you.", "ok");
            Map<String, Object> r = sendMessage(me, token, p, file);
            if (s(r.get("errormsg")).isEmpty()) files.put(file, bytes);
            else r.put("errorcode", "1006001");
            return r;
        }
        files.put(file, bytes);
        Member.Photo photo = new Member.Photo(String.valueOf(++seq), file);
        // A profile photo is published at once; every album photo waits for review.
        if (path.endsWith("/album")) {
            me.pending.add(photo);
        } else {
            me.album.add(photo);
            me.profile = photo;
        }
        return with(me, token, obj("result", true, "photo", obj("id", photo.id, "url", url(file))));
    }

    private Object bigbang(Member me, String token, Map<String, String> p) {
        Map<String, Object> prices = map(data, "prices");
        int price = num(prices.get("bigbang"), 0);
        int seconds = num(prices.get("bigbang_seconds"), 600);
        long now = System.currentTimeMillis();
        String msg = "";
        String action = "";
        if (me.bigbang(now)) {
            msg = "Your big bang is still running.";
            action = "ok";
        } else if (!"1".equals(p.get("repost"))) {
            msg = "A big bang costs " + price + " coins and puts you first in every list for " + seconds / 60 + " minutes. Start it?";
            action = "repost";
        } else if (me.credit < price) {
            msg = "You do not have enough coins for a big bang.";
            action = "purchase";
        } else {
            me.credit -= price;
            me.bigbangUntil = now + seconds * 1000L;
            record(me, me, "bigbang", "", "");
        }
        return with(me, token, obj("errormsg", msg, "erroraction", action));
    }

    // ---------------------------------------------------------------- members as others see them

    private Object userInfo(Member me, String token, Map<String, String> p) {
        String id = s(p.get("id"));
        Member m = id.isEmpty() || id.equals(String.valueOf(me.id)) ? me : member(id);
        Object info;
        if (m == null || !m.active || m.blocks.contains(me.id)) {
            info = obj("id", null);
        } else {
            if (m != me) note(m, me, "visitor", "", text("notification", "visitor"), true);
            info = view(m, me);
        }
        return with(me, token, obj("userInfo", info));
    }

    private Object userList(Member me, String token, Map<String, String> p, boolean question) {
        String name = s(p.get("user_name")).trim().toLowerCase();
        if (p.containsKey("minage")) {
            me.optMinAge = num(p.get("minage"), 18);
            me.optMaxAge = num(p.get("maxage"), 55);
            me.optGender = num(p.get("gender"), 3);
            me.optPhoto = num(p.get("photo"), 3);
            me.optDistance = num(p.get("maxdistance"), 5000);
            me.optRelations = ids(p.get("relation_type"), 2, 5);
            if (p.containsKey("sorter")) me.optSorter = s(p.get("sorter"));
        }
        boolean friends = "friends".equals(p.get("sub"));
        List<Member> found = new ArrayList<>();
        for (Member m : members.values()) {
            if (m == me || !m.active || m.userName.isEmpty() || !"1".equals(m.status.get("is_listed")) || m.blocks.contains(me.id)) continue;
            if (friends && !me.friends.contains(m.id)) continue;
            if (question && m.content.isEmpty()) continue;
            if (!name.isEmpty()) {
                if (m.userName.toLowerCase().contains(name)) found.add(m);
                continue;
            }
            if ((me.optGender == 1 || me.optGender == 2) && m.gender != me.optGender) continue;
            int age = m.age();
            if (age >= 0 && (age < me.optMinAge || (me.optMaxAge < 55 && age > me.optMaxAge))) continue;
            if (me.optPhoto == 1 && m.profile == null) continue;
            double d = distance(me, m);
            if (me.optDistance < 5000 && d >= 0 && d > me.optDistance) continue;
            if (!me.optRelations.isEmpty() && Collections.disjoint(me.optRelations, m.relations)) continue;
            found.add(m);
        }
        if (me.optSorter.equals("sortNew")) found.sort((a, b) -> b.id - a.id);
        else if (me.optSorter.equals("sortDistance")) found.sort(Comparator.comparingDouble(m -> {
            double d = distance(me, m);
            return d < 0 ? Double.MAX_VALUE : d;
        }));
        else Collections.shuffle(found, new Random(me.id * 7919L + LocalDate.now().toEpochDay()));
        long now = System.currentTimeMillis();
        found.sort((a, b) -> Boolean.compare(b.bigbang(now), a.bigbang(now)));
        int page = Math.max(1, num(p.get("page"), 1));
        int limit = Math.max(1, num(p.get("limit"), 40));
        List<Object> rows = new ArrayList<>();
        if (question && page == 1) rows.add(view(me, me));
        for (int k = (page - 1) * limit; k < Math.min(found.size(), page * limit); k++) rows.add(view(found.get(k), me));
        return with(me, token, obj("pageCount", (found.size() + limit - 1) / limit, "usersList", rows));
    }

    /** Kilometres between the two members, -1 when one has no place. */
    private static double distance(Member a, Member b) {
        if (a.lat == null || b.lat == null) return -1;
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /** Member m as viewer sees it: a usersList row and the /userinfo userInfo object. */
    private Map<String, Object> view(Member m, Member viewer) {
        List<Object> album = new ArrayList<>();
        if (m.profile != null) album.add(url(m.profile.file));
        for (Member.Photo ph : m.album) if (ph != m.profile) album.add(url(ph.file));
        List<Object> interests = new ArrayList<>();
        for (int i : m.interests) interests.add(obj("id", String.valueOf(i), "name", name("interests", String.valueOf(i))));
        List<Object> relations = new ArrayList<>();
        for (int i : m.relations) relations.add(obj("id", String.valueOf(i), "name", name("relations", String.valueOf(i))));
        int age = m.age();
        String zodiac = String.valueOf(m.zodiac());
        boolean chat = "1".equals(m.status.get("message")) && !m.blocks.contains(viewer.id) && !viewer.blocks.contains(m.id);
        return obj("id", String.valueOf(m.id), "user_name", m.userName, "location", m.location, "photo", photo(m),
                "gender", String.valueOf(m.gender), "age", age < 0 ? "" : String.valueOf(age), "content", m.content,
                "content_header", m.content.isEmpty() ? "" : text("question_header"), "question", m.content,
                "video_status", live(m, "mobile_video"), "voice_status", live(m, "mobile_voice"), "chat_status", flag(chat),
                "is_friend", flag(viewer.friends.contains(m.id)), "is_liked", flag(viewer.likes.contains(m.id)),
                "is_question_liked", flag(viewer.questionLikes.contains(m.id)), "question_status", flag(!m.content.isEmpty()),
                "is_blocked", flag(viewer.blocks.contains(m.id)), "is_available_notification", flag(viewer.available.contains(m.id)),
                "is_bigbang", flag(m.bigbang(System.currentTimeMillis())),
                "zodiac", obj("id", zodiac, "name", name("zodiacs", zodiac)), "album", album.isEmpty() ? null : album,
                "interests", interests, "relation_types", relations,
                "pendingTypes", m == viewer && !m.pending.isEmpty() ? Collections.singletonList("album") : new ArrayList<>());
    }

    /** 0 offline (switch off), 1 online, 2 busy (in a call). */
    private int live(Member m, String key) {
        for (Member.Call c : calls.values())
            if ((c.caller == m.id || c.callee == m.id) && (c.state.equals("ringing") || c.state.equals("accepted") || c.state.equals("running")))
                return 2;
        return "1".equals(m.status.get(key)) ? 1 : 0;
    }

    // ---------------------------------------------------------------- relations

    private Object relation(Member me, String token, String what, Map<String, String> p) {
        Member other = member(p.get("id"));
        if (other == null || other == me) return err("1005001", "The member was not found.", "ok");
        Integer id = other.id;
        switch (what) {
            case "addFriend": me.friends.add(id); break;
            case "removeFriend": me.friends.remove(id); break;
            case "addBlock": me.blocks.add(id); break;
            case "removeBlock": me.blocks.remove(id); break;
            case "addAvailable": me.available.add(id); break;
            case "removeAvailable": me.available.remove(id); break;
            case "addLike":
                if (me.likes.add(id)) note(other, me, "like", "", text("notification", "like"), false);
                break;
            default:
                if (me.questionLikes.add(id)) note(other, me, "qlike", "", text("notification", "qlike"), false);
        }
        return ok(me, token);
    }

    // ---------------------------------------------------------------- notifications and records

    private void note(Member owner, Member from, String type, String giftId, String text, boolean merge) {
        long now = System.currentTimeMillis();
        if (merge) for (Member.Note n : notes)
            if (n.owner == owner.id && n.from == from.id && n.type.equals(type) && n.isNew) {
                n.time = now;
                notes.remove(n);
                notes.add(n);
                return;
            }
        Member.Note n = new Member.Note();
        n.id = ++seq;
        n.owner = owner.id;
        n.from = from.id;
        n.type = type;
        n.giftId = giftId;
        n.text = text;
        n.time = now;
        notes.add(n);
    }

    private Object notificationList(Member me, String token, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (int k = notes.size() - 1; k >= 0; k--) {
            Member.Note n = notes.get(k);
            if (n.owner != me.id) continue;
            Member from = members.get(n.from);
            rows.add(obj("user_id", String.valueOf(n.from), "user_name", from.userName, "record_id", String.valueOf(n.id),
                    "photo", photo(from), "timelabel", timeLabel(n.time), "gift_id", n.giftId, "text", n.text,
                    "new", flag(n.isNew), "unlocked", flag(me.subscription || !n.type.equals("visitor")), "type", n.type));
        }
        Map<String, Object> r = page(rows, p, 20, "notificationList");
        r.put("subscriptionMessage", text("subscription_message"));
        return with(me, token, r);
    }

    private Object notificationRead(Member me, String token, Map<String, String> p) {
        for (Member.Note n : notes)
            if (n.owner == me.id && ("all".equals(p.get("id")) || String.valueOf(n.id).equals(p.get("id")))) n.isNew = false;
        return ok(me, token);
    }

    private Object notificationDelete(Member me, String token, Map<String, String> p) {
        notes.removeIf(n -> n.owner == me.id && ("all".equals(p.get("id")) || String.valueOf(n.id).equals(p.get("id"))));
        return ok(me, token);
    }

    private void record(Member owner, Member other, String type, String giftId, String duration) {
        Member.Record r = new Member.Record();
        r.id = ++seq;
        r.owner = owner.id;
        r.other = other.id;
        r.type = type;
        r.giftId = giftId;
        r.duration = duration;
        r.time = System.currentTimeMillis();
        records.add(r);
    }

    private Object logList(Member me, String token, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (int k = records.size() - 1; k >= 0; k--) {
            Member.Record r = records.get(k);
            if (r.owner != me.id) continue;
            Member other = members.get(r.other);
            rows.add(obj("id", String.valueOf(r.id), "user_id", String.valueOf(r.other), "log_line_1", other.userName,
                    "log_line_2", text("record", r.type), "log_line_3", timeLabel(r.time), "photo", photo(other),
                    "gift_id", r.giftId, "duration", r.duration, "type", r.type));
        }
        Map<String, Object> r = page(rows, p, 40, "logList");
        r.put("noDataMessage", text("no_data_message"));
        return with(me, token, r);
    }

    private Object logClear(Member me, String token, Map<String, String> p) {
        String id = s(p.get("id"));
        records.removeIf(r -> r.owner == me.id && (id.isEmpty() || id.equals("all") || id.equals(String.valueOf(r.id))));
        return ok(me, token);
    }

    // ---------------------------------------------------------------- messages

    private boolean visible(Member.Message m, Member me, Member other) {
        return (m.from == me.id && m.to == other.id && !m.hiddenFrom) || (m.from == other.id && m.to == me.id && !m.hiddenTo);
    }

    /** Photos may go to a member who has written to me, or to anyone when I subscribe. */
    private boolean canAttach(Member me, Member other) {
        if (me.subscription) return true;
        for (Member.Message m : messages) if (m.from == other.id && m.to == me.id) return true;
        return false;
    }

    private static String pair(Member a, Member b) {
        return Math.min(a.id, b.id) + "-" + Math.max(a.id, b.id);
    }

    private Object sessionList(Member me, String token, Map<String, String> p) {
        Map<Integer, Member.Message> last = new LinkedHashMap<>();
        Set<Integer> unread = new HashSet<>();
        for (Member.Message m : messages) {
            int other = m.from == me.id ? m.to : m.from;
            if ((m.from != me.id && m.to != me.id) || !visible(m, me, members.get(other))) continue;
            last.put(other, m);
            if (m.to == me.id && !m.read) unread.add(other);
        }
        List<Member.Message> order = new ArrayList<>(last.values());
        order.sort((a, b) -> Long.compare(b.id, a.id));
        List<Object> rows = new ArrayList<>();
        for (Member.Message m : order) {
            Member other = members.get(m.from == me.id ? m.to : m.from);
            if (!other.active) continue;
            rows.add(obj("id", m.id, "user_id", String.valueOf(other.id), "user_name", other.userName, "photo", photo(other),
                    "timelabel", timeLabel(m.time), "content", m.file.isEmpty() ? m.text : text("photo_message"),
                    "new", flag(unread.contains(other.id)), "type", m.to == me.id ? "in" : "out",
                    "is_flash", flag(flashes.contains(pair(me, other))), "can_attach", canAttach(me, other)));
        }
        return with(me, token, page(rows, p, 20, "sessionList"));
    }

    private Object messageList(Member me, Map<String, String> p) {
        Member other = member(p.get("id"));
        if (other == null || !other.active)
            return obj("otherUser", obj("video_status", null, "voice_status", null), "lastMessageId", null,
                    "lastReadMessageId", 0, "canAttachStatus", false, "messageList", new ArrayList<>());
        long first = num(p.get("first_message_id"), 0);
        long after = num(p.get("last_message_id"), 0);
        List<Member.Message> all = new ArrayList<>();
        long lastId = 0;
        long lastRead = 0;
        for (Member.Message m : messages) {
            if (!visible(m, me, other)) continue;
            lastId = m.id;
            if (m.from == me.id && m.read) lastRead = m.id;
            if (first > 0 ? m.id < first : m.id > after) all.add(m);
        }
        if (after == 0 && all.size() > 40) all = all.subList(all.size() - 40, all.size());
        boolean attach = canAttach(me, other);
        List<Object> rows = new ArrayList<>();
        for (Member.Message m : all) {
            LocalDateTime t = time(m.time);
            String clock = t.format(DateTimeFormatter.ofPattern("HH:mm"));
            rows.add(obj("id", m.id, "user_id", String.valueOf(m.from), "type", m.from == me.id ? "out" : "in",
                    "content", m.text, "is_file", !m.file.isEmpty(), "file_source", m.file.isEmpty() ? "" : url(m.file),
                    "datelabel", t.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), "date", t.toLocalDate().toString(),
                    "timelabel", clock, "timestamp", t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        }
        if ("1".equals(p.get("focus")))
            for (Member.Message m : messages) if (m.from == other.id && m.to == me.id) m.read = true;
        return obj("otherUser", obj("id", String.valueOf(other.id), "video_status", live(other, "mobile_video"), "voice_status", live(other, "mobile_voice")),
                "lastMessageId", lastId, "lastReadMessageId", lastRead, "canAttachStatus", attach, "messageList", rows);
    }

    /** Text message, or a photo message when file is given; failures are told by errormsg/erroraction. */
    private Map<String, Object> sendMessage(Member me, String token, Map<String, String> p, String file) {
        Member other = member(p.get("id"));
        String text = s(p.get("content"));
        String msg = "";
        if (other == null || !other.active || other == me) msg = "The member was not found.";
        else if (other.blocks.contains(me.id) || me.blocks.contains(other.id)) msg = "You cannot write to this member.";
        else if (!"1".equals(other.status.get("message"))) msg = "This member does not take messages now.";
        else if (file == null && text.trim().isEmpty()) msg = "The message is empty.";
        if (!msg.isEmpty()) return obj("result", false, "errormsg", msg, "erroraction", "ok");
        Member.Message m = new Member.Message();
        m.id = ++seq;
        m.from = me.id;
        m.to = other.id;
        m.text = "null".equals(text) ? "" : text;
        m.file = file == null ? "" : file;
        m.time = System.currentTimeMillis();
        messages.add(m);
        note(other, me, "message", "", text("notification", "message"), true);
        return with(me, token, obj("result", true, "errormsg", "", "erroraction", "", "id", m.id));
    }

    private Object removeMessages(Member me, String token, Map<String, String> p) {
        Member other = "all".equals(p.get("id")) ? null : member(p.get("id"));
        if (other == null && !"all".equals(p.get("id"))) return err("1005001", "The member was not found.", "ok");
        for (Member.Message m : messages) {
            if (m.from == me.id && (other == null || m.to == other.id)) m.hiddenFrom = true;
            if (m.to == me.id && (other == null || m.from == other.id)) {
                m.hiddenTo = true;
                m.read = true;
            }
        }
        messages.removeIf(m -> m.hiddenFrom && m.hiddenTo);
        return ok(me, token);
    }

    private Object revoke(Member me, Map<String, String> p) {
        boolean done = messages.removeIf(m -> m.from == me.id && String.valueOf(m.id).equals(p.get("id")));
        return obj("result", done);
    }

    private Object flash(Member me, String token, Map<String, String> p) {
        Member other = member(p.get("id"));
        int price = num(map(data, "prices").get("flash"), 0);
        String msg = "";
        String action = "ok";
        if (other == null || other == me || !other.active) msg = "The member was not found.";
        else if (other.blocks.contains(me.id) || me.blocks.contains(other.id)) msg = "You cannot write to this member.";
        else if (flashes.contains(pair(me, other))) msg = "This conversation is already a flash.";
        else if (!"1".equals(p.get("repost"))) {
            msg = "A flash costs " + price + " coins and puts your conversation first. Send it?";
            action = "repost";
        } else if (me.credit < price) {
            msg = "You do not have enough coins for a flash.";
            action = "purchase";
        } else {
            me.credit -= price;
            flashes.add(pair(me, other));
            record(me, other, "flash_message", "", "");
            record(other, me, "flash_message", "", "");
            action = "";
        }
        return with(me, token, obj("errormsg", msg, "erroraction", action));
    }

    // ---------------------------------------------------------------- gifts

    private Object gift(Member me, String token, Map<String, String> p) {
        Member other = member(p.get("id"));
        String giftId = s(p.get("gift_id"));
        if (other == null || other == me || !other.active) return err("1005001", "The member was not found.", "ok");
        if (name("gifts", giftId).isEmpty()) return err("1005003", "This gift is unknown.", "ok");
        if (other.blocks.contains(me.id)) return err("1006001", "You cannot send gifts to this member.", "ok");
        int price = 0;
        for (Object g : list(data, "gifts")) if (giftId.equals(((Map<?, ?>) g).get("id"))) price = num(((Map<?, ?>) g).get("price"), 0);
        if (me.credit < price) return err("1004009", "You do not have enough coins for this gift.", "purchase");
        me.credit -= price;
        other.revenueGift += price;
        String content = s(p.get("content")).trim();
        note(other, me, "gift", giftId, content.isEmpty() ? text("notification", "gift") : content, false);
        record(me, other, "outgoing_gift", giftId, "");
        record(other, me, "incoming_gift", giftId, "");
        for (Member.Call c : calls.values())
            if (c.state.equals("running") && ((c.caller == me.id && c.callee == other.id) || (c.caller == other.id && c.callee == me.id)))
                c.chat.add(new Object[]{++seq, me.id, name("gifts", giftId) + GIFT_MARK + giftId + GIFT_MARK});
        return ok(me, token);
    }

    // ---------------------------------------------------------------- calls

    private Object callInitiate(Member me, String token, Map<String, String> p, String type) {
        Member other = member(p.get("id"));
        if (other == null || other == me || !other.active) return err("1005001", "The member was not found.", "ok");
        if (other.blocks.contains(me.id) || me.blocks.contains(other.id)) return err("1006001", "You cannot call this member.", "ok");
        int state = live(other, "mobile_" + type);
        if (state == 2) return err("1007001", "This member is in another call.", "ok");
        if (state == 0) return err("1006004", "This member does not take " + type + " calls now.", "ok");
        int price = num(map(data, "prices").get(type + "_minute"), 0);
        if (me.credit < price) return err("600101", "A " + type + " call needs at least " + price + " coins.", "purchase");
        Member.Call c = new Member.Call();
        c.key = "c" + (++seq) + hex(8);
        c.type = type;
        c.session = "session-" + c.key;
        c.callerToken = "T1-" + hex(16);
        c.calleeToken = "T2-" + hex(16);
        c.caller = me.id;
        c.callee = other.id;
        c.created = System.currentTimeMillis();
        calls.put(c.key, c);
        return with(me, token, obj("result", true, "callInfo", obj("session_id", c.session, "call_token", c.callerToken, "call_key", c.key, "call_type", type)));
    }

    private Object poke(Member me, String token) {
        Member.Call ring = null;
        for (Member.Call c : calls.values()) if (c.callee == me.id && c.state.equals("ringing")) ring = c;
        if (ring == null) return with(me, token, obj("result", false));
        Member caller = members.get(ring.caller);
        return with(me, token, obj("result", true, "callInfo", obj("call_key", ring.key, "call_type", ring.type,
                "userInfo", obj("id", String.valueOf(caller.id), "user_name", caller.userName, "photo", photo(caller)))));
    }

    private Object accept(Member me, Map<String, String> p) {
        Member.Call c = calls.get(s(p.get("call_key")));
        if (c == null || c.callee != me.id || !c.state.equals("ringing")) return obj("result", false);
        c.state = "accepted";
        return obj("result", true, "callInfo", obj("session_id", c.session, "call_token", c.calleeToken, "call_key", c.key, "call_type", c.type));
    }

    private Object callUpdate(Member me, Map<String, String> p) {
        Member.Call c = calls.get(s(p.get("call_key")));
        if (c == null || (c.caller != me.id && c.callee != me.id)) return obj("result", false, "callInfo", obj());
        String action = s(p.get("action"));
        String lid = s(p.get("lid"));
        String chat = "";
        switch (action) {
            case "waiting": break;
            case "subscribed":
                if (c.state.equals("accepted")) {
                    c.state = "running";
                    c.started = System.currentTimeMillis();
                    int price = Math.max(1, num(map(data, "prices").get(c.type + "_minute"), 1));
                    c.maxTime = members.get(c.caller).credit / price * 60;
                }
                break;
            case "ping":
                if (c.state.equals("running")) for (Object[] line : c.chat)
                    if ((Integer) line[1] != me.id && (Long) line[0] > num(lid, 0)) {
                        chat = (String) line[2];
                        lid = String.valueOf(line[0]);
                        break;
                    }
                break;
            case "sendText":
                if (c.state.equals("running") && !s(p.get("text")).isEmpty()) c.chat.add(new Object[]{++seq, me.id, p.get("text")});
                break;
            case "reject":
                if (c.callee == me.id && c.state.equals("ringing")) {
                    c.state = "declined";
                    c.endMessage = "The call was declined.";
                    callRecords(c, 0);
                }
                break;
            case "callerCancelled": case "callClosed": case "streamDestroyed": case "maxTimeout": case "noReply":
                close(c, me.id == c.caller ? "The caller ended the call." : "The other member ended the call.");
                break;
            default:
        }
        String status;
        switch (c.state) {
            case "ringing": case "accepted": status = "waiting"; break;
            case "running": status = "running"; break;
            case "declined": status = "declined"; break;
            default: status = action.equals("waiting") && c.started == 0 ? "declined" : "stopped";
        }
        return obj("result", true, "callInfo", obj("call_key", c.key, "call_status", status, "max_time", c.maxTime,
                "chat", chat, "lid", lid.isEmpty() ? "0" : lid, "message", c.endMessage));
    }

    private void close(Member.Call c, String message) {
        if (c.state.equals("stopped") || c.state.equals("declined")) return;
        boolean ran = c.state.equals("running");
        c.state = "stopped";
        c.endMessage = message;
        int seconds = ran ? (int) ((System.currentTimeMillis() - c.started) / 1000) : 0;
        if (ran) {
            Member caller = members.get(c.caller);
            Member callee = members.get(c.callee);
            int cost = Math.min(caller.credit, (seconds + 59) / 60 * num(map(data, "prices").get(c.type + "_minute"), 0));
            caller.credit -= cost;
            if (c.type.equals("video")) callee.revenueVideo += cost;
            else callee.revenueVoice += cost;
        } else {
            note(members.get(c.callee), members.get(c.caller), "missedcall", "", text("notification", "missedcall"), false);
        }
        callRecords(c, seconds);
    }

    private void callRecords(Member.Call c, int seconds) {
        String duration = String.format("%02d:%02d", seconds / 60, seconds % 60);
        record(members.get(c.caller), members.get(c.callee), "outgoing_" + c.type, "", duration);
        record(members.get(c.callee), members.get(c.caller), "incoming_" + c.type, "", duration);
    }

    /** A call nobody answers stops after a minute; a running one when its time (plus a grace minute) is over. */
    private void expireCalls() {
        long now = System.currentTimeMillis();
        for (Member.Call c : calls.values()) {
            if (c.state.equals("ringing") && now - c.created > CALL_RING_MS) close(c, "Nobody answered.");
            else if (c.state.equals("accepted") && now - c.created > 3 * CALL_RING_MS) close(c, "The call could not start.");
            else if (c.state.equals("running") && now - c.started > (c.maxTime + 60) * 1000L) close(c, "The call time is over.");
        }
    }

    // ---------------------------------------------------------------- payments

    private Object paymentList(Member me, String token, boolean credit) {
        Map<String, Object> packs = map(data, "packages");
        String kind = credit ? "credit" : "subscription";
        List<Object> items = new ArrayList<>();
        List<Object> tariff = new ArrayList<>();
        for (Object o : list(packs, kind)) {
            Map<?, ?> pack = (Map<?, ?>) o;
            items.add(obj("item_id", pack.get("item_id"), "image", url("pack_" + pack.get("item_id") + ".png"), "itemRatio", 3.0));
            tariff.add(obj("name", pack.get("name"), "value", pack.get("price") + " " + pack.get("currency")));
        }
        return with(me, token, obj(credit ? "packList" : "subsList", items, credit ? "packInfo" : "subsInfo",
                obj("footer", s(packs.get(kind + "_footer"))), "tariffList", tariff));
    }

    /**
     * Grants a pack only for purchase data that verifies by the billing stand-in's scheme (the
     * signature is the Base64 of the data's SHA-256 digest), is purchased (purchaseState 0), was
     * made by this member (developerPayload is its id), names a known pack and whose order was not
     * used before; anything else answers result false.
     */
    @SuppressWarnings("unchecked")
    private Object purchase(Member me, String token, Map<String, String> p) {
        String signedData = s(p.get("signedData"));
        String product = "";
        String order = "";
        try {
            Map<String, Object> signed = (Map<String, Object>) Json.parse(signedData);
            String digest = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8)));
            if (digest.equals(s(p.get("signature"))) && num(signed.get("purchaseState"), -1) == 0
                    && String.valueOf(me.id).equals(s(signed.get("developerPayload")))) {
                product = s(signed.get("productId"));
                order = s(signed.get("purchaseToken")) + "/" + s(signed.get("orderId"));
            }
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            // not purchase data: refused below
        }
        if (product.isEmpty() || !purchases.add(order)) return with(me, token, obj("result", false));
        for (String kind : new String[]{"credit", "subscription"})
            for (Object o : list(map(data, "packages"), kind)) {
                Map<?, ?> pack = (Map<?, ?>) o;
                if (!product.equals(pack.get("item_id"))) continue;
                me.credit += num(pack.get("credit"), 0);
                if (kind.equals("subscription")) me.subscription = true;
                return with(me, token, obj("result", true, "analytics", obj("revenue", (int) Math.round(Double.parseDouble(s(pack.get("price")))),
                        "content_type", kind, "content_id", product, "currency", pack.get("currency"))));
            }
        purchases.remove(order);
        return with(me, token, obj("result", false));
    }

    private String bonusPage(Member me) {
        StringBuilder b = new StringBuilder("<html><body><h3>").append(me.userName).append("</h3><p>Coins: ").append(me.credit).append("</p><ul>");
        for (Object o : list(map(data, "packages"), "credit"))
            b.append("<li>").append(((Map<?, ?>) o).get("name")).append(": ").append(((Map<?, ?>) o).get("price")).append(' ')
                    .append(((Map<?, ?>) o).get("currency")).append("</li>");
        return b.append("</ul></body></html>").toString();
    }

    // ---------------------------------------------------------------- the user block

    private Map<String, Object> counts(Member me) {
        int unreadMessages = 0;
        for (Member.Message m : messages) if (m.to == me.id && !m.read && !m.hiddenTo) unreadMessages++;
        int unreadNotes = 0;
        for (Member.Note n : notes) if (n.owner == me.id && n.isNew) unreadNotes++;
        return obj("friend", me.friends.size(), "message", unreadMessages, "notification", unreadNotes);
    }

    /** The "user" block NUserData.loadUserInfo reads. */
    Map<String, Object> userBlock(Member m, String token) {
        List<Object> album = new ArrayList<>();
        for (Member.Photo ph : m.album) album.add(obj("id", ph.id, "url", url(ph.file)));
        List<Object> pending = new ArrayList<>();
        for (Member.Photo ph : m.pending) pending.add(obj("id", ph.id, "url", url(ph.file)));
        long now = System.currentTimeMillis();
        int total = m.revenueVideo + m.revenueVoice + m.revenueGift;
        Map<String, Object> info = obj("id", String.valueOf(m.id), "user_name", m.userName, "photo", photo(m), "location", m.location,
                "country_id", m.country, "birthdate", m.birthdate, "gender", m.gender, "gender_pref", m.genderPref,
                "photo_count", m.album.size(), "email", m.email, "phone", m.phone, "content", m.content,
                "relation_type", new ArrayList<>(m.relations), "album", album, "album_pending", pending, "album_rejected", new ArrayList<>(),
                "listOption", obj("gender", m.optGender, "country_id", String.valueOf(m.country), "minage", m.optMinAge, "maxage", m.optMaxAge,
                        "photo", m.optPhoto, "maxdistance", m.optDistance, "sorter", m.optSorter, "relation_type", new ArrayList<>(m.optRelations)));
        return obj("auth", obj("token", token, "complete", m.complete(), "password_updateability", m.password.isEmpty() ? "0" : "1"),
                "info", info, "status", new LinkedHashMap<>(m.status),
                "finance", obj("credit", String.valueOf(m.credit), "currency", s(data.get("currency")), "subscription", m.subscription, "restore", false),
                "counts", counts(m), "notification", new LinkedHashMap<>(m.notify),
                "required", obj("user_name", m.userName.isEmpty() ? 1 : 0, "photo", m.profile == null && m.pending.isEmpty() ? 1 : 0, "gender", m.gender == 0 ? 1 : 0,
                        "location", m.lat == null ? 1 : 0),
                "revenue", obj("video", String.valueOf(m.revenueVideo), "voice", String.valueOf(m.revenueVoice), "gift", String.valueOf(m.revenueGift),
                        "total", String.valueOf(total), "showRevenue", total > 0),
                "is_bigbang", m.bigbang(now) ? 1 : 0, "bigbang_duration", m.bigbang(now) ? (int) ((m.bigbangUntil - now) / 1000) : 0, "urlx", "");
    }

    private Map<String, Object> with(Member m, String token, Map<String, Object> reply) {
        reply.put("user", userBlock(m, token));
        return reply;
    }

    private Map<String, Object> ok(Member m, String token) {
        return with(m, token, obj("result", true));
    }

    static Map<String, Object> err(String code, String msg, String action) {
        return obj("errorcode", code, "errormsg", msg, "erroraction", action);
    }

    // ---------------------------------------------------------------- small helpers

    private Member newMember() {
        Member m = new Member(++memberSeq);
        m.credit = num(data.get("start_credit"), 0);
        m.country = num(data.get("default_country"), 90);
        members.put(m.id, m);
        return m;
    }

    /** Tells the members who asked to be told (notify me) that m is available now. */
    private void announce(Member m) {
        for (Member w : members.values())
            if (w.available.contains(m.id) && w.active) note(w, m, "available", "", text("notification", "available"), true);
    }

    /** A sign-in: a new session token for m, and m counts as available. */
    private String newToken(Member m) {
        announce(m);
        String t = hex(32);
        tokens.put(t, m.id);
        return t;
    }

    private Member member(String id) {
        try {
            return members.get(Integer.parseInt(s(id).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private int langCountry(Map<String, String> p) {
        Object c = map(data, "lang_country").get(s(p.get("lang")));
        return num(c != null ? c : data.get("default_country"), 90);
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(Character.forDigit(random.nextInt(16), 16));
        return b.toString();
    }

    private String url(String file) {
        return file == null || file.isEmpty() ? "" : base + "/files/" + file;
    }

    private String photo(Member m) {
        return m.profile == null ? "" : url(m.profile.file);
    }

    private Map<String, Object> page(List<Object> rows, Map<String, String> p, int defLimit, String key) {
        int page = Math.max(1, num(p.get("page"), 1));
        int limit = Math.max(1, num(p.get("limit"), defLimit));
        int from = Math.min(rows.size(), (page - 1) * limit);
        return obj("pageCount", (rows.size() + limit - 1) / limit, key, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit))));
    }

    private static List<Integer> ids(String text, int min, int max) {
        List<Integer> r = new ArrayList<>();
        for (String part : s(text).split(",")) {
            int v = num(part.trim(), -1);
            if (v >= min && v <= max && !r.contains(v)) r.add(v);
        }
        return r;
    }

    private String name(String table, String id) {
        for (Object o : list(data, table)) if (String.valueOf(((Map<?, ?>) o).get("id")).equals(id)) return s(((Map<?, ?>) o).get("name"));
        return "";
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> texts() {
        return (Map<String, Object>) data.get("texts");
    }

    private String text(String key) {
        return s(texts().get(key));
    }

    private String text(String group, String key) {
        return s(((Map<?, ?>) texts().get(group)).get(key));
    }

    private static LocalDateTime time(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    private static String timeLabel(long ms) {
        LocalDateTime t = time(ms);
        return t.toLocalDate().equals(LocalDate.now()) ? t.format(DateTimeFormatter.ofPattern("HH:mm")) : t.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o, int def) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(s(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String key) {
        return (Map<String, Object>) m.get(key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<>() : (List<Object>) v;
    }
}
