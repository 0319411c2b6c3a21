// Stand-in for the app's backend (the real server can't be had): its state, in memory; uploads in a temp folder.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    static final Random RANDOM = new Random();

    static final class User {
        long uid;
        String phone, pwd, name = "", sex = "0", sign = "", job = "", school = "", ori = "", sm = "", spacebg = "", chatToken;
        LocalDate birthday;
        LocalDateTime regtime = LocalDateTime.now();
        final LinkedHashSet<Long> friends = new LinkedHashSet<>(), likes = new LinkedHashSet<>();
    }

    static final class Post {
        long aid, uid;
        String city, place, detail, postPlace;
        double placeLat, placeLng, postLat, postLng;
        LocalDate begin, end;
        LocalDateTime time = LocalDateTime.now();
        int views;
        final List<Picture> photos = new ArrayList<>();
    }

    static final class Picture {
        long mid, uid;
        String ori, sm;
        boolean attached;
    }

    static final class Comment {
        long id, aid, uid, cid, toUid, recipient;
        String content;
        LocalDateTime time = LocalDateTime.now();
        boolean read;
    }

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, User> byPhone = new HashMap<>();
    static final Map<String, Long> tokens = new HashMap<>();
    /** phone -> {code, issue millis} */
    static final Map<String, String[]> codes = new HashMap<>();
    static final Map<Long, Post> posts = new LinkedHashMap<>();
    static final Map<Long, Picture> pictures = new HashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    /** report id -> {aid, content} */
    static final Map<Long, String[]> reports = new HashMap<>();
    static long lastUid = 10000, lastAid, lastMid, lastCommentId, lastReport;

    static Path dir;
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    private static int files;

    static User userOf(String token) {
        Long uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    static String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.uid);
        return t;
    }

    static Post post(long aid) {
        Post p = posts.get(aid);
        if (p == null) throw new Req.Fail(-1, "帖子不存在或已删除");
        return p;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    static String age(User u) {
        return u.birthday == null ? "-" : "" + Period.between(u.birthday, LocalDate.now()).getYears();
    }

    static Map<String, Object> userJson(User u, boolean withPhone) {
        Map<String, Object> m = Json.obj("uid", "" + u.uid, "name", u.name, "sex", u.sex, "sign", u.sign,
                "birthday", u.birthday == null ? "0000-00-00" : DAY.format(u.birthday), "job", u.job, "school", u.school,
                "avatar", u.ori, "spacebg", u.spacebg, "regtime", TIME.format(u.regtime),
                "avatar_path", u.ori, "avatar_path_sm", u.sm, "age", age(u));
        if (withPhone) m.put("phone", u.phone);
        return m;
    }

    /** A post as every post list reads it; has_like for the viewer (null = guest). */
    static Map<String, Object> postJson(Post p, User viewer) {
        User a = users.get(p.uid);
        List<Object> photos = new ArrayList<>();
        for (Picture pic : p.photos) photos.add(Json.obj("ori", pic.ori, "sm", pic.sm));
        long replys = comments.stream().filter(c -> c.aid == p.aid).count();
        // Post objects need a real date: an unset birthday gives the register day. The age is "-" then, as in user objects.
        LocalDate birthday = a.birthday == null ? a.regtime.toLocalDate() : a.birthday;
        return Json.obj("uid", "" + a.uid, "aid", "" + p.aid, "birthday", DAY.format(birthday),
                "age", age(a), "name", a.name, "sex", a.sex,
                "detail", p.detail, "avatar_ori", a.ori, "avatar_sm", a.sm, "place", p.place,
                "place_lat", "" + p.placeLat, "place_lng", "" + p.placeLng,
                "begin_date", MONTH_DAY.format(p.begin), "end_date", MONTH_DAY.format(p.end), "city", p.city,
                "views", "" + p.views, "replys", "" + replys,
                "has_like", viewer != null && viewer.likes.contains(p.aid) ? "1" : "0",
                "post_place", p.postPlace, "post_lng", "" + p.postLng, "post_lat", "" + p.postLat,
                "post_time", TIME.format(p.time), "photos", photos);
    }

    /** Saves an upload and a thumbnail under new names; answers {ori URL, sm URL}. */
    static String[] save(byte[] data, String base) throws Exception {
        String name = RUN + "-" + (++files);
        Files.write(dir.resolve(name + ".jpg"), data);
        byte[] thumb = data;
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img != null) {
            double f = Math.min(1, 240.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
            BufferedImage sm = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = sm.createGraphics();
            g.drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(sm, "jpg", out);
            thumb = out.toByteArray();
        }
        Files.write(dir.resolve(name + "_sm.jpg"), thumb);
        return new String[]{base + "files/" + name + ".jpg", base + "files/" + name + "_sm.jpg"};
    }

    /** GET files/<name>: an uploaded image. */
    static void serveFile(Req r) throws Exception {
        String name = r.path.substring("files/".length());
        Path f = dir.resolve(name);
        if (!name.matches("[\\w.-]+") || !Files.isRegularFile(f)) r.send(404, "text/plain", "not found".getBytes());
        else r.send(200, "image/jpeg", Files.readAllBytes(f));
    }
}
