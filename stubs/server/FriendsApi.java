// Stand-in for the app's backend (the real server can't be had): friends/* (friend list, chat tokens).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class FriendsApi {

    static void serve(Req r) throws Exception {
        Store.User u = r.auth(); // every friends/* call carries the token
        switch (r.path) {
            case "friends/addfriend": {
                Store.User f = Store.users.get(r.num("fid"));
                if (f == null) throw new Req.Fail(-1, "用户不存在");
                if (f == u) throw new Req.Fail(-1, "不能添加自己为好友");
                if (!u.friends.add(f.uid)) throw new Req.Fail(-1, "已经是好友了");
                r.ok("添加好友成功", Json.obj());
                return;
            }
            case "friends/removefriend":
                if (!u.friends.remove(r.num("fid"))) throw new Req.Fail(-1, "对方不是你的好友");
                r.ok("已删除好友", Json.obj());
                return;
            case "friends/isfriend":
                r.ok(Json.obj("isFriend", u.friends.contains(r.num("uid")) ? "1" : "0"));
                return;
            case "friends/friendslist": {
                List<Object> data = new ArrayList<>();
                for (long fid : Store.page(new ArrayList<>(u.friends), r.page(), 10)) {
                    Store.User f = Store.users.get(fid);
                    data.add(Json.obj("uid", "" + f.uid, "name", f.name,
                            "birthday", f.birthday == null ? "0000-00-00" : Store.DAY.format(f.birthday),
                            "age", Store.age(f), "sex", f.sex, "avatar_sm", f.sm));
                }
                r.ok(data);
                return;
            }
            case "friends/getchattoken":
                // The chat service is outside; this is the token its stand-in accepts for this uid.
                if (u.chatToken == null) u.chatToken = u.uid + ":" + UUID.randomUUID();
                r.ok(Json.obj("chattoken", u.chatToken));
                return;
            default:
                r.notFound();
        }
    }
}
