// Stand-in for the app's backend (the real server can't be had): discovery/*, news/list, index/* pages and global/* lists.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

final class DiscoveryApi {

    /** How far from the map centre posts are shown, in metres, and at most how many. */
    private static final double MAP_RADIUS = 20000;
    private static final int MAP_LIMIT = 50;

    /** city, lat, lng; 上海 at the app's default coordinates (StartupActivity). */
    private static final String[][] CORE = {
            {"北京", "39.915119", "116.403963"}, {"上海", "31.262992", "121.487899"},
            {"广州", "23.125178", "113.280637"}, {"深圳", "22.547", "114.085947"}};
    private static final String[][] IMPORTANT = {
            {"杭州", "30.274084", "120.15507"}, {"南京", "32.060255", "118.796877"},
            {"成都", "30.572269", "104.066541"}, {"武汉", "30.593099", "114.305393"}};
    private static final Map<String, Object> SCHOOLS = Json.obj(
            "北京", List.of("北京大学", "清华大学", "中国人民大学", "北京师范大学"),
            "上海", List.of("复旦大学", "上海交通大学", "同济大学", "华东师范大学"),
            "广州", List.of("中山大学", "华南理工大学", "暨南大学"),
            "深圳", List.of("深圳大学", "南方科技大学"),
            "杭州", List.of("浙江大学", "浙江工业大学"),
            "南京", List.of("南京大学", "东南大学"),
            "成都", List.of("四川大学", "电子科技大学"),
            "武汉", List.of("武汉大学", "华中科技大学"));
    private static final Map<String, Object> JOBS = Json.obj(
            "互联网", List.of("程序员", "产品经理", "设计师", "运营"),
            "金融", List.of("银行职员", "会计", "分析师"),
            "教育", List.of("教师", "培训师"),
            "学生", List.of("本科生", "研究生"),
            "其他", List.of("自由职业", "销售", "医生"));
    /** Rent strategies: id, title, description, author, posttime, body. */
    private static final String[][] NEWS = {
            {"1", "看房前要准备什么", "列好预算和通勤范围，看房少走弯路。", "合租小编", "2015-05-08 10:00:00",
                    "先定预算，再定通勤时间，最后列出必须有的条件。看房时带上卷尺和手机，拍下每个房间。"},
            {"2", "签合同时注意这些条款", "押金、维修和退租，一条都不能少。", "合租小编", "2015-05-15 10:00:00",
                    "确认房东身份和房产证，写清押金退还条件、维修责任和提前退租的约定。"},
            {"3", "和室友相处的小技巧", "约定好公共区域的规则，合租更愉快。", "合租小编", "2015-05-22 10:00:00",
                    "入住前一起约定卫生、访客和水电费分摊的方式，有问题及时沟通。"}};

    static void serve(Req r) throws Exception {
        switch (r.path) {
            case "discovery/nearby": {
                double lat = r.dbl("lat"), lng = r.dbl("lng");
                List<Store.Post> all = ArticleApi.inCity(r.str("city")).stream()
                        .sorted(Comparator.comparingDouble(p -> Store.distance(lat, lng, p.postLat, p.postLng)))
                        .collect(Collectors.toList());
                List<Object> data = new ArrayList<>();
                for (Store.Post p : Store.page(all, r.page(), 10)) {
                    Map<String, Object> m = Store.postJson(p, r.user());
                    double d = Store.distance(lat, lng, p.postLat, p.postLng);
                    m.put("distance", d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
                    data.add(m);
                }
                r.ok(data);
                return;
            }
            case "discovery/map": {
                double lat = r.dbl("lat"), lng = r.dbl("lng");
                List<Object> data = new ArrayList<>();
                ArticleApi.inCity(r.str("city")).stream()
                        .filter(p -> ArticleApi.matches(p, r.str("search")))
                        .filter(p -> Store.distance(lat, lng, p.placeLat, p.placeLng) <= MAP_RADIUS)
                        .sorted(Comparator.comparingDouble(p -> Store.distance(lat, lng, p.placeLat, p.placeLng)))
                        .limit(MAP_LIMIT)
                        .forEach(p -> data.add(Json.obj("aid", "" + p.aid, "avatar_sm", Store.users.get(p.uid).sm,
                                "place_lat", "" + p.placeLat, "place_lng", "" + p.placeLng)));
                r.ok(data);
                return;
            }
            case "news/list": {
                List<String[]> all = new ArrayList<>(List.of(NEWS));
                all.sort(Comparator.comparing((String[] n) -> n[4]).reversed());
                List<Object> data = new ArrayList<>();
                for (String[] n : Store.page(all, r.page(), r.size(5))) {
                    data.add(Json.obj("id", n[0], "title", n[1], "description", n[2], "author", n[3], "cover", "", "posttime", n[4]));
                }
                r.ok(data);
                return;
            }
            case "index/news":
                for (String[] n : NEWS) {
                    if (n[0].equals(r.str("id"))) {
                        page(r, 200, n[1], "<p>" + esc(n[3]) + " " + n[4] + "</p><p>" + esc(n[5]) + "</p>");
                        return;
                    }
                }
                page(r, 404, "没有找到", "<p>文章不存在</p>");
                return;
            case "index/article": {
                Store.Post p = Store.posts.get(r.str("aid").matches("\\d+") ? r.num("aid") : -1);
                if (p == null) {
                    page(r, 404, "没有找到", "<p>帖子不存在或已删除</p>");
                    return;
                }
                StringBuilder b = new StringBuilder("<p>" + esc(Store.users.get(p.uid).name) + " · " + esc(p.city) + " "
                        + esc(p.place) + " · " + p.begin.format(Store.MONTH_DAY) + " ~ " + p.end.format(Store.MONTH_DAY)
                        + "</p><p>" + esc(p.detail) + "</p>");
                for (Store.Picture pic : p.photos) b.append("<img src=\"").append(esc(pic.ori)).append("\" width=\"100%\">");
                page(r, 200, p.place, b.toString());
                return;
            }
            case "global/city":
                r.ok(Json.obj("core", cities(CORE), "important", cities(IMPORTANT)));
                return;
            case "global/school":
                r.ok(SCHOOLS);
                return;
            case "global/job":
                r.ok(JOBS);
                return;
            default:
                r.notFound();
        }
    }

    private static List<Object> cities(String[][] rows) {
        List<Object> list = new ArrayList<>();
        for (String[] c : rows) list.add(Json.obj("city", c[0], "lat", c[1], "lng", c[2]));
        return list;
    }

    private static void page(Req r, int status, String title, String body) throws Exception {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        r.send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
