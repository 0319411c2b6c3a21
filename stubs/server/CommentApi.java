// Stand-in for the app's backend (the real server can't be had): comment/* and msg/* (comments, replies, comment messages).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class CommentApi {

    private static final int PAGE = 10;
    private static final Comparator<Store.Comment> LATEST =
            Comparator.comparing((Store.Comment c) -> c.time).thenComparingLong(c -> c.id).reversed();

    static void serve(Req r) throws Exception {
        Store.User u;
        switch (r.path) {
            case "comment/add": {
                u = r.auth();
                Store.Post p = Store.post(r.num("aid"));
                Store.Comment c = new Store.Comment();
                c.aid = p.aid;
                c.uid = u.uid;
                c.cid = r.num("cid");
                c.content = r.str("content").trim();
                if (c.content.isEmpty()) throw new Req.Fail(-1, "评论内容不能为空");
                if (c.cid == 0) {
                    c.recipient = p.uid;
                } else {
                    Store.Comment to = Store.comments.stream().filter(o -> o.id == c.cid && o.aid == c.aid).findFirst()
                            .orElseThrow(() -> new Req.Fail(-1, "回复的评论不存在"));
                    c.toUid = c.recipient = to.uid;
                }
                c.id = ++Store.lastCommentId;
                Store.comments.add(c);
                r.ok("评论成功", Json.obj("id", "" + c.id));
                return;
            }
            case "comment/list": {
                long aid = r.num("aid");
                List<Store.Comment> all = Store.comments.stream().filter(c -> c.aid == aid).sorted(LATEST)
                        .collect(Collectors.toList());
                List<Object> items = new ArrayList<>();
                for (Store.Comment c : Store.page(all, r.page(), PAGE)) {
                    Store.User to = Store.users.get(c.toUid);
                    items.add(Json.obj("id", "" + c.id, "uid", "" + c.uid, "name", Store.users.get(c.uid).name,
                            "avatar_sm", Store.users.get(c.uid).sm, "cid", "" + c.cid, "content", c.content,
                            "post_time", Store.TIME.format(c.time), "replay_to_uid", "" + c.toUid,
                            "replay_to_name", to == null ? "" : to.name));
                }
                r.ok(Json.obj("comments", items, "hasMore", all.size() > r.page() * PAGE ? "1" : "0"));
                return;
            }
            case "msg/commentsmsglist": {
                long me = r.auth().uid;
                List<Store.Comment> all = Store.comments.stream().filter(c -> c.recipient == me && c.uid != me)
                        .sorted(LATEST).collect(Collectors.toList());
                List<Object> items = new ArrayList<>();
                for (Store.Comment c : Store.page(all, r.page(), PAGE)) {
                    items.add(Json.obj("id", "" + c.id, "content", c.content, "name", Store.users.get(c.uid).name,
                            "aid", "" + c.aid, "cid", "" + c.cid, "send_uid", "" + c.uid));
                }
                r.ok(items);
                return;
            }
            case "msg/setread": {
                long me = r.auth().uid, id = r.num("msg_id");
                for (Store.Comment c : Store.comments) {
                    if (c.id == id && c.recipient == me) c.read = true;
                }
                r.ok(Json.obj());
                return;
            }
            default:
                r.notFound();
        }
    }
}
