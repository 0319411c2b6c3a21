// Stand-in for the app's backend (the real server can't be had): user/* (accounts, tokens, profile, pictures).
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

final class UserApi {

    private static final long CODE_LIFE_MS = 10 * 60 * 1000;

    static void serve(Req r) throws Exception {
        Store.User u;
        switch (r.path) {
            case "user/getauthcode": {
                String phone = r.str("phone").trim();
                if (phone.isEmpty()) throw new Req.Fail(-1, "请输入手机号");
                String code = String.format("%04d", Store.RANDOM.nextInt(10000));
                Store.codes.put(phone, new String[]{code, "" + System.currentTimeMillis()});
                System.out.println("SMS to " + phone + ": " + code); // the SMS gateway is outside
                r.ok("验证码已发送", Json.obj());
                return;
            }
            case "user/reg": {
                String phone = r.str("phone").trim();
                if (Store.byPhone.containsKey(phone)) throw new Req.Fail(-1, "该手机号已注册");
                useCode(phone, r.str("authcode"));
                u = new Store.User();
                u.uid = ++Store.lastUid;
                u.phone = phone;
                u.pwd = r.str("pwd");
                Store.users.put(u.uid, u);
                Store.byPhone.put(phone, u);
                r.ok("注册成功", Json.obj("token", Store.newToken(u), "uid", "" + u.uid));
                return;
            }
            case "user/login":
                u = Store.byPhone.get(r.str("phone").trim());
                if (u == null || !u.pwd.equals(r.str("pwd"))) throw new Req.Fail(-1, "手机号或密码错误");
                r.ok("登录成功", Json.obj("token", Store.newToken(u), "uid", "" + u.uid));
                return;
            case "user/resetpwd": {
                String phone = r.str("phone").trim();
                u = Store.byPhone.get(phone);
                if (u == null) throw new Req.Fail(-1, "该手机号未注册");
                useCode(phone, r.str("authcode"));
                u.pwd = r.str("pwd");
                r.ok("密码已重置", Json.obj());
                return;
            }
            case "user/updatetoken":
                u = r.user();
                if (u == null) throw new Req.Fail(-2, "登录已失效");
                r.ok(Json.obj("token", Store.newToken(u)));
                return;
            case "user/getinfo":
                r.ok(Store.userJson(r.auth(), true));
                return;
            case "user/getinfoother":
                u = Store.users.get(r.num("uid"));
                if (u == null) throw new Req.Fail(-1, "用户不存在");
                r.ok(Store.userJson(u, false));
                return;
            case "user/update":
                update(r.auth(), r.str("item"), r.str("value"));
                r.ok("修改成功", Json.obj());
                return;
            case "user/avatarup": {
                u = r.auth();
                String[] urls = Store.save(r.file("file"), r.base());
                u.ori = urls[0];
                u.sm = urls[1];
                r.ok("头像已更新", Json.obj("ori", u.ori, "sm", u.sm));
                return;
            }
            case "user/spacebgup":
                u = r.auth();
                u.spacebg = Store.save(r.file("file"), r.base())[0];
                r.ok("背景已更新", Json.obj("spacebg", u.spacebg));
                return;
            default:
                r.notFound();
        }
    }

    /** A code sent to the phone in the last 10 minutes and not used yet; it is used up. */
    private static void useCode(String phone, String code) {
        String[] sent = Store.codes.get(phone);
        if (sent == null || !sent[0].equals(code.trim())
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE_MS) {
            throw new Req.Fail(-1, "验证码错误或已过期");
        }
        Store.codes.remove(phone);
    }

    private static void update(Store.User u, String item, String value) {
        switch (item) {
            case "name": u.name = value; break;
            case "sign": u.sign = value; break;
            case "school": u.school = value; break;
            case "job": u.job = value; break;
            case "sex":
                if (!value.equals("0") && !value.equals("1")) throw new Req.Fail(-1, "性别错误");
                u.sex = value;
                break;
            case "birthday":
                try {
                    u.birthday = LocalDate.parse(value, Store.DAY);
                } catch (DateTimeParseException e) {
                    throw new Req.Fail(-1, "日期格式错误");
                }
                break;
            default:
                throw new Req.Fail(-1, "未知的资料项");
        }
    }
}
