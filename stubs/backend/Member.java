/*
 * Part of the small working replacement of the app's backend (see SisfuBackend). One member as
 * the backend keeps it in memory, with the records that belong to members: photos, messages,
 * notifications, log records and calls.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Member {
    final int id;
    String phone = "";
    String email = "";
    String password = "";
    /** "facebook:<token>", "google:<code>" or "twitter:<token>" for members made by social login. */
    String social = "";
    String userName = "";
    String birthdate = "";
    String location = "";
    String content = "";
    int gender;
    int genderPref = 3;
    int country;
    Double lat;
    Double lon;
    List<Integer> interests = new ArrayList<>();
    List<Integer> relations = new ArrayList<>();
    final List<Photo> album = new ArrayList<>();
    /** Album uploads waiting for review, oldest first. */
    final List<Photo> pending = new ArrayList<>();
    Photo profile;
    final Map<String, String> status = new LinkedHashMap<>();
    final Map<String, String> notify = new LinkedHashMap<>();
    int optGender = 3;
    int optMinAge = 18;
    int optMaxAge = 55;
    int optPhoto = 3;
    int optDistance = 5000;
    String optSorter = "sortNew";
    List<Integer> optRelations = new ArrayList<>();
    int credit;
    boolean subscription;
    int revenueVideo;
    int revenueVoice;
    int revenueGift;
    boolean active = true;
    long bigbangUntil;
    final Set<Integer> friends = new LinkedHashSet<>();
    final Set<Integer> blocks = new LinkedHashSet<>();
    final Set<Integer> available = new LinkedHashSet<>();
    final Set<Integer> likes = new LinkedHashSet<>();
    final Set<Integer> questionLikes = new LinkedHashSet<>();

    Member(int id) {
        this.id = id;
        for (String k : new String[]{"is_listed", "message", "mobile_video", "mobile_voice"}) status.put(k, "1");
        for (String k : new String[]{"notification_all", "notification_like", "notification_qlike", "notification_missedcall",
                "notification_gift", "notification_message", "notification_horoscope"}) notify.put(k, "1");
    }

    /** Age in whole years from birthdate, or -1 when it is unknown. */
    int age() {
        try {
            LocalDate b = LocalDate.parse(birthdate);
            return java.time.Period.between(b, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Zodiac sign 1 (Aries) .. 12 (Pisces) from birthdate, or 0 when it is unknown. */
    int zodiac() {
        try {
            LocalDate b = LocalDate.parse(birthdate);
            int md = b.getMonthValue() * 100 + b.getDayOfMonth();
            int[] starts = {321, 420, 521, 621, 723, 823, 923, 1023, 1122, 1222};
            if (md >= 1222 || md < 120) return 10;
            if (md < 219) return 11;
            if (md < 321) return 12;
            for (int k = starts.length - 1; k >= 0; k--) if (md >= starts[k]) return k + 1;
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    boolean complete() {
        return !userName.isEmpty() && gender != 0;
    }

    boolean bigbang(long now) {
        return bigbangUntil > now;
    }

    static final class Photo {
        final String id;
        final String file;
        final long uploaded = System.currentTimeMillis();

        Photo(String id, String file) {
            this.id = id;
            this.file = file;
        }
    }

    static final class Message {
        long id;
        int from;
        int to;
        String text = "";
        String file = "";
        long time;
        boolean read;
        boolean hiddenFrom;
        boolean hiddenTo;
    }

    static final class Note {
        long id;
        int owner;
        int from;
        String type;
        String giftId = "";
        String text;
        long time;
        boolean isNew = true;
    }

    static final class Record {
        long id;
        int owner;
        int other;
        String type;
        String giftId = "";
        String duration = "";
        long time;
    }

    static final class Call {
        String key;
        String type;
        String session;
        String callerToken;
        String calleeToken;
        int caller;
        int callee;
        /** ringing, accepted, running, declined, stopped */
        String state = "ringing";
        long created;
        long started;
        int maxTime;
        String endMessage = "";
        /** chat lines: {id, from member id, text} */
        final List<Object[]> chat = new ArrayList<>();
    }
}
