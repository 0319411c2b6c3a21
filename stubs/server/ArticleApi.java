// Stand-in for the app's backend (the real server can't be had): article/* (posts, photos, likes, search, reports).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class ArticleApi {

    /** Newest first. */
    static final Comparator<Store.Post> LATEST =
            Comparator.comparing((Store.Post p) -> p.time).thenComparingLong(p -> p.aid).reversed();

    static void serve(Req r) throws Exception {
        Store.User u;
        Store.Post p;
        switch (r.path) {
            case "article/imgup": {
                u = r.auth();
                String[] urls = Store.save(r.file("file"), r.base());
                Store.Picture pic = new Store.Picture();
                pic.mid = ++Store.lastMid;
                pic.uid = u.uid;
                pic.ori = urls[0];
                pic.sm = urls[1];
                Store.pictures.put(pic.mid, pic);
                r.ok("上传成功", Json.obj("ori", pic.ori, "sm", pic.sm, "uid", "" + u.uid, "mid", "" + pic.mid));
                return;
            }
            case "article/post":
                u = r.auth();
                p = new Store.Post();
                p.aid = ++Store.lastAid;
                p.uid = u.uid;
                p.city = r.str("city");
                p.place = r.str("place");
                p.placeLng = r.dbl("place_lng");
                p.placeLat = r.dbl("place_lat");
                p.detail = r.str("detail");
                p.postPlace = r.str("post_place");
                p.postLng = r.dbl("post_lng");
                p.postLat = r.dbl("post_lat");
                // Dates the client could not format are left out: then today and a month on, as its defaults.
                p.begin = r.str("begin_date").isEmpty() ? LocalDate.now() : LocalDate.parse(r.str("begin_date"), Store.DAY);
                p.end = r.str("end_date").isEmpty() ? p.begin.plusMonths(1) : LocalDate.parse(r.str("end_date"), Store.DAY);
                for (String mid : r.str("photos").split(",")) {
                    Store.Picture pic = mid.isEmpty() ? null : Store.pictures.get(Long.parseLong(mid.trim()));
                    if (pic != null && pic.uid == u.uid && !pic.attached) {
                        pic.attached = true;
                        p.photos.add(pic);
                    }
                }
                Store.posts.put(p.aid, p);
                r.ok("发布成功", Json.obj("aid", "" + p.aid));
                return;
            case "article/del": {
                u = r.auth();
                long aid = Store.post(r.num("aid")).aid;
                if (Store.posts.get(aid).uid != u.uid) throw new Req.Fail(-1, "只能删除自己的帖子");
                Store.posts.remove(aid);
                Store.comments.removeIf(c -> c.aid == aid);
                for (Store.User other : Store.users.values()) other.likes.remove(aid);
                r.ok("删除成功", Json.obj());
                return;
            }
            case "article/list": {
                double lat = r.dbl("lat"), lng = r.dbl("lng");
                Comparator<Store.Post> order;
                switch ((int) r.num("type")) {
                    case 0: order = Comparator.comparingInt((Store.Post q) -> -q.views).thenComparing(LATEST); break;
                    case 1: order = LATEST; break;
                    default: order = Comparator.comparingDouble(q -> Store.distance(lat, lng, q.postLat, q.postLng));
                }
                List<Store.Post> all = inCity(r.str("city")).stream().sorted(order).collect(Collectors.toList());
                r.ok(json(Store.page(all, r.page(), r.size(10)), r.user()));
                return;
            }
            case "article/detail":
                p = Store.post(r.num("aid"));
                p.views++;
                r.ok(Store.postJson(p, r.user()));
                return;
            case "article/like": {
                u = r.auth();
                long aid = Store.post(r.num("aid")).aid;
                boolean enable = !u.likes.remove(aid);
                if (enable) u.likes.add(aid);
                r.ok(enable ? "收藏成功" : "已取消收藏", Json.obj("enable", enable ? "1" : "0"));
                return;
            }
            case "article/listmylike": {
                u = r.auth();
                List<Store.Post> all = new ArrayList<>();
                for (long aid : u.likes) all.add(Store.posts.get(aid));
                Collections.reverse(all); // last liked first
                postList(r, all, 10, u);
                return;
            }
            case "article/listmypost":
                u = r.auth();
                postList(r, byUser(u.uid), 10, u);
                return;
            case "article/listbyuser":
                postList(r, byUser(r.num("uid")), 10, null);
                return;
            case "article/search":
                postList(r, inCity(r.str("city")).stream().filter(q -> matches(q, r.str("search")))
                        .sorted(LATEST).collect(Collectors.toList()), r.size(10), r.user());
                return;
            case "article/placeautocomplete": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Store.Post q : inCity(r.str("city"))) {
                    if (matches(q, r.str("search"))) counts.merge(q.place, 1, Integer::sum);
                }
                List<Object> data = new ArrayList<>();
                counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10)
                        .forEach(e -> data.add(Json.obj("place", e.getKey(), "count", "" + e.getValue())));
                r.ok(data);
                return;
            }
            case "article/report": {
                p = Store.post(r.num("aid"));
                String content = r.str("content").trim();
                if (content.isEmpty()) throw new Req.Fail(-1, "请填写举报内容");
                Store.reports.put(++Store.lastReport, new String[]{"" + p.aid, content});
                r.ok("举报成功", Json.obj("id", "" + Store.lastReport));
                return;
            }
            default:
                r.notFound();
        }
    }

    static List<Store.Post> inCity(String city) {
        return Store.posts.values().stream().filter(p -> p.city.equals(city)).collect(Collectors.toList());
    }

    private static List<Store.Post> byUser(long uid) {
        return Store.posts.values().stream().filter(p -> p.uid == uid).sorted(LATEST).collect(Collectors.toList());
    }

    static boolean matches(Store.Post p, String search) {
        return p.place.toLowerCase().contains(search.trim().toLowerCase());
    }

    static List<Object> json(List<Store.Post> posts, Store.User viewer) {
        List<Object> data = new ArrayList<>();
        for (Store.Post p : posts) data.add(Store.postJson(p, viewer));
        return data;
    }

    /** The four lists where code -1 tells the app "nothing (more)". */
    private static void postList(Req r, List<Store.Post> all, int size, Store.User viewer) throws Exception {
        List<Store.Post> page = Store.page(all, r.page(), size);
        if (page.isEmpty()) throw new Req.Fail(-1, "没有数据");
        r.ok(json(page, viewer));
    }
}
