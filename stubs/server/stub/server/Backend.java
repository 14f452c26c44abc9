// Stands in for the share backend's endpoints (http://api.example/share/..., https://share-api.example/share/zf) and the
// wish shop's (http://www.vowshop.example/share_vow/...): each answer is an HttpObject of the app's own beans, from State.
package stub.server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.share.bean.Bill;
import com.share.bean.Coin;
import com.share.bean.Content;
import com.share.bean.HttpObject;
import com.share.bean.Msg;
import com.share.bean.Question;
import com.share.bean.Terrace;
import com.share.bean.User;
import com.share.bean.Version;
import com.share.bean.Withdraw;
import com.shop.bean.Product;
import com.shop.bean.SVow;
import com.shop.bean.VType;

import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stub.server.State.Acct;
import stub.server.State.Cash;
import stub.server.State.Goods;
import stub.server.State.Note;
import stub.server.State.Part;
import stub.server.State.Plat;
import stub.server.State.Share;
import stub.server.State.Ver;

class Backend {
    final State st = new State();
    // the beans' public fields are the app's own bookkeeping (icon keys, paging, ticks): a server never sends them
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) {
            return f.hasModifier(Modifier.PUBLIC) && !f.getName().equals("mTerrace");
        }

        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    Backend() {
        st.shopApk = StubServer.apk("号享购", 1);
        st.seed(System.currentTimeMillis());
        publish(1, "1.0", false);
    }

    synchronized void publish(int vcode, String vname, boolean force) {
        byte[] apk = StubServer.apk("号享 " + vname, vcode);
        st.version(vcode, vname, force, apk, StubServer.md5(apk));
    }

    synchronized byte[] apk(String name) {
        if (name.equals("sshare.apk")) return st.shopApk;
        for (Ver v : st.vers) if (name.equals("share_" + v.vcode + ".apk")) return v.apk;
        return null;
    }

    synchronized String sms(String phone) {
        return st.codes.get(phone);
    }

    /** The JSON answer to a request on path with the merged form and query fields, or null for an unknown path. */
    synchronized String answer(String path, Map<String, String> p) {
        Object o = route(path, p, System.currentTimeMillis());
        return o == null ? null : gson.toJson(o);
    }

    private Object route(String path, Map<String, String> p, long t) {
        if (!path.matches("/share/(terrace|user|content|search|jb|partake|del|msg|bill|question|ver|wx|zf|pmsg)|/share_vow/(type|product|vow)")) return null;
        int type = num(p.get("type"), 0);
        Acct me = st.byToken(p.get("token"));
        boolean open = path.equals("/share/terrace") && type == 1 || path.equals("/share/user") && type != 5 && type != 6 && type != 9
                || path.equals("/share/content") && (type == 1 || type == 5) || path.equals("/share/search") || path.equals("/share/ver")
                || path.equals("/share/wx") || path.equals("/share/zf") && type != 1 || path.startsWith("/share_vow/");
        if (!open && me == null) return tip(-1, "请先登陆");
        switch (path) {
            case "/share/terrace":
                if (type == 1) return ok(st.plats.stream().filter(x -> x.approved).map(this::terrace).collect(Collectors.toList()));
                Plat np = st.plat(str(p, "name"), 5, 0, 0);
                np.url = str(p, "url");
                np.approved = false;
                return tip(1, "添加成功,等待审核");
            case "/share/user":
                return user(type, p, me, t);
            case "/share/content":
                return content(type, p, me, t);
            case "/share/search":
                return ok(page(st.shares.stream().filter(s -> !s.deleted && st.state(s, t) == 1 && s.roomid.equals(str(p, "roomid")))
                        .map(s -> content(s, t)), p));
            case "/share/jb": {
                Share s = st.share(num(p.get("scid"), 0));
                if (s == null || st.part(s, me.id) == null) return tip(0, "必须参与的人才能举报");
                st.ask(me, s.id, str(p, "val"), me.phone, null, t);
                return tip(1, "举报成功");
            }
            case "/share/partake":
                return partake(type, p, me, t);
            case "/share/del":
                if (type == 1) {
                    Share s = st.share(num(p.get("scid"), 0));
                    if (s == null || s.uid != me.id || s.deleted) return tip(0, "共享不存在");
                    if (st.state(s, t) >= 0) return tip(0, "只能删除已结束或未通过的共享");
                    s.deleted = true;
                } else {
                    Part pt = st.part(num(p.get("spid"), 0));
                    if (pt == null || pt.uid != me.id || pt.deleted) return tip(0, "参与记录不存在");
                    if (st.state(st.share(pt.scid), t) >= 0) return tip(0, "只能删除已结束的共享");
                    pt.deleted = true;
                }
                return tip(1, "删除成功");
            case "/share/msg":
                return msg(type, p, me);
            case "/share/bill":
                return bill(type, p, me, t);
            case "/share/question":
                if (type == 1) {
                    st.ask(me, 0, str(p, "val"), str(p, "account"), null, t);
                    return tip(1, "反馈成功");
                }
                return ok(page(newest(st.asks.stream().filter(q -> q.uid == me.id && q.scid == 0), q -> q.ctime)
                        .map(q -> bean(Question.class, "s_question", q.val, "s_answer", q.answer, "ctime", st.fmt(q.ctime))), p));
            case "/share/ver": {
                Ver v = Collections.max(st.vers, Comparator.comparingInt(x -> x.vcode));
                if (v.vcode <= num(p.get("vcode"), 0)) return tip(0, "已是最新版本");
                Version ver = new Version();
                ver.setId(st.vers.indexOf(v) + 1);
                ver.setS_vcode(v.vcode);
                ver.setS_vname(v.vname);
                ver.setS_info(v.info);
                ver.setS_force(v.force);
                ver.setS_durl(StubServer.HOST + "/apk/share_" + v.vcode + ".apk");
                ver.setS_md5(v.md5);
                return ok(ver);
            }
            case "/share/wx": {
                Acct a = st.bound("wx:" + str(p, "code"), "微信用户");
                return ok(account(a, st.login(a), t));
            }
            case "/share/zf":
                if (type == 1) {
                    int price = num(p.get("price"), 0);
                    if (price <= 0) return tip(0, "请输入正确的金额");
                    st.pay(me, price, false, t);
                    return tip(1, "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + t
                            + "&total_amount=" + price + "&subject=V豆充值&sign_type=RSA2&sign=stub");
                }
                if (type == 2) return tip(1, "apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                        + "&biz_type=openservice&pid=2088000000000000&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + t + "&sign=stub");
                Matcher m = Pattern.compile("auth_code=\"?([^&\"]+)").matcher(decoded(str(p, "val")));
                if (!m.find()) return tip(0, "授权失败");
                Acct a = st.bound("zfb:" + m.group(1), "支付宝用户");
                return ok(account(a, st.login(a), t));
            case "/share/pmsg":
                return pmsg(type, p, me, t);
            case "/share_vow/type":
                return ok(st.kinds.stream().map(k -> bean(VType.class, "id", k.id, "sname", k.sname)).collect(Collectors.toList()));
            case "/share_vow/product":
                return ok(page(st.goods.stream().filter(g -> g.tid == num(p.get("tid"), 0)).map(this::product), p));
            case "/share_vow/vow":
                return ok(page(st.wishes.stream().map(w -> {
                    SVow v = new SVow();
                    v.setId(w.id);
                    v.setSuname(w.suname);
                    v.setEtime(st.fmt(w.etime));
                    v.setStatu(w.statu);
                    v.setSvl_id(w.svlId);
                    v.setSprogress(w.progress);
                    v.setCommend(w.commend);
                    v.setProduct(product(w.goods));
                    return v;
                }), p));
        }
        return null;
    }

    private Object user(int type, Map<String, String> p, Acct me, long t) {
        String phone = str(p, "phone");
        Acct a = st.byPhone(phone);
        switch (type) {
            case 1: {
                if (a == null || a.pass == null || !a.pass.equals(p.get("pass"))) return tip(0, "手机号或密码错误");
                User u = account(a, st.login(a), t);
                Share s = st.share(num(p.get("cid"), -1));
                if (s != null) u.settState(viewState(s, a, t));
                return ok(u);
            }
            case 2:
                return me == null ? tip(-1, "登陆已失效,请重新登陆") : ok(account(me, p.get("token"), t));
            case 3:
            case 8:
                if (type == 3 && a != null) return tip(0, "该手机号已注册");
                if (type == 8 && a == null) return tip(0, "该手机号未注册");
                st.sms(phone);
                return tip(1, "发送成功");
            case 4:
            case 7: {
                String code = st.codes.get(phone);
                if (code == null || !code.equals(p.get("code"))) return tip(0, "验证码错误");
                if (type == 4 && a != null) return tip(0, "该手机号已注册");
                if (type == 7 && a == null) return tip(0, "该手机号未注册");
                if (a == null) a = st.acct(phone, "", null);
                a.pass = str(p, "pass");
                a.ineed = 1;
                return tip(1, type == 4 ? "注册成功" : "密码已重置");
            }
            case 5:
                me.icon = str(p, "icon");
                return tip(1, "头像已修改");
            case 6:
                if (me.ineed == 1 && !str(p, "spass").equals(me.pass)) return tip(0, "原密码错误");
                me.pass = str(p, "npass");
                me.ineed = 1;
                return tip(1, "密码已修改");
            case 9:
                me.bphone = str(p, "bphone");
                return tip(1, "绑定成功");
        }
        return tip(0, "未知请求");
    }

    private Object content(int type, Map<String, String> p, Acct me, long t) {
        switch (type) {
            case 1: {
                int id = num(p.get("id"), 0), order = num(p.get("order"), 0);
                Plat pl = st.plat(id);
                boolean all = pl != null && pl.mnum < 0;
                Comparator<Share> by = order / 2 == 1 ? Comparator.comparingInt(s -> s.coin)
                        : order / 2 == 2 ? Comparator.comparingInt(s -> st.parts(s).size()) : Comparator.comparingLong(s -> s.etime);
                by = by.thenComparingInt(s -> s.id);
                return ok(page(st.shares.stream().filter(s -> !s.deleted && s.iopen == 1 && st.state(s, t) == 1 && (all || s.stid == id))
                        .sorted(order % 2 == 1 ? by.reversed() : by).map(s -> content(s, t)), p));
            }
            case 2: {
                if (me.bphone == null || me.bphone.isEmpty()) return tip(-2, "请先绑定手机号");
                Plat pl = st.plat(num(p.get("stid"), 0));
                if (pl == null || pl.mnum < 0) return tip(0, "请选择共享平台");
                int n = num(p.get("num"), 0), price = num(p.get("price"), -1), days = num(p.get("dnum"), 0);
                if (n <= 0 || n > pl.mnum) return tip(0, pl.name + "最多" + pl.mnum + "人参与");
                if (price < 0 || days <= 0) return tip(0, "请填写正确的价格和天数");
                Share s = st.share(me, pl.id, str(p, "account"), str(p, "pass"), n, price, days, t);
                s.state = 0;
                s.iopen = "1".equals(p.get("open")) ? 1 : 2;
                st.note(me.id, "您发布的" + pl.name + "(" + s.account + ")共享已提交,正在审核中,审核结果请查看我发起的共享。", t);
                return tip(1, "共享成功,等待审核");
            }
            case 3:
            case 4:
                return ok(page(newest(st.shares.stream().filter(s -> s.uid == me.id && !s.deleted && (type == 4 || st.state(s, t) == 1)),
                        s -> s.ctime).map(s -> {
                    Content c = content(s, t);
                    c.setAccount(s.account);
                    c.setPass(s.pass);
                    c.setReason(s.reason);
                    c.setqCount(st.requests(s, 0, t));
                    c.setTcoin(st.earned(me, s.id, true));
                    c.setScoin(st.earned(me, s.id, false));
                    return c;
                }), p));
            case 5: {
                Share s = st.share(num(p.get("id"), 0));
                if (s == null || s.deleted) return tip(0, "该共享不存在");
                Content c = content(s, t);
                c.setState(viewState(s, me, t));
                c.setmUser(user(st.acct(s.uid)));
                ArrayList<User> users = new ArrayList<>();
                for (Part pt : st.parts(s)) {
                    User u = user(st.acct(pt.uid));
                    u.setCtime(st.fmt(pt.ctime));
                    u.setSelf(me != null && me.id == pt.uid);
                    users.add(u);
                }
                c.setcUsers(users);
                return ok(c);
            }
        }
        return tip(0, "未知请求");
    }

    private Object partake(int type, Map<String, String> p, Acct me, long t) {
        if (type == 5) {
            return ok(page(newest(st.parts.stream().filter(pt -> pt.uid == me.id && !pt.deleted), pt -> pt.ctime).map(pt -> {
                Share s = st.share(pt.scid);
                Content c = content(s, t);
                c.setSpid(pt.id);
                c.setAccount(s.account);
                c.setPass(s.pass);
                c.setReason(s.reason);
                c.setMstate(pt.mstate);
                c.setMcode(pt.mcode);
                c.setLtype(st.plat(s.stid).imsg == 1 ? "帐号密码+短信验证码" : "帐号密码");
                return c;
            }), p));
        }
        Share s = st.share(num(p.get("scid"), 0));
        if (s == null || s.deleted) return tip(0, "该共享不存在");
        if (type == 1) {
            String why = st.join(me, s, t);
            return why == null ? tip(1, "参与共享成功") : tip(0, why);
        }
        if (s.uid != me.id) return tip(0, "只有共享人才能终止共享");
        if (st.state(s, t) != 1) return tip(0, "该共享已结束");
        st.stop(s, t);
        return tip(1, "终止共享成功");
    }

    private Object msg(int type, Map<String, String> p, Acct me) {
        switch (type) {
            case 1:
                return ok(page(newest(st.notes.stream().filter(n -> n.uid == me.id && !n.deleted), n -> n.ctime).map(this::msg), p));
            case 3:
                return tip(1, String.valueOf(st.notes.stream().filter(n -> n.uid == me.id && !n.deleted && n.state == 0).count()));
        }
        List<String> ids = java.util.Arrays.asList(decoded(str(p, "ids")).split(","));
        for (Note n : st.notes) {
            if (n.uid != me.id) continue;
            if (type == 2 && n.id == num(p.get("mid"), 0) || type == 4) n.state = 1;
            if (type == 5 || type == 6 && ids.contains(String.valueOf(n.id))) n.deleted = true;
        }
        return tip(1, "成功");
    }

    private Object bill(int type, Map<String, String> p, Acct me, long t) {
        switch (type) {
            case 1:
                return ok(page(newest(st.recs.stream().filter(r -> r.uid == me.id), r -> r.ctime).map(r -> {
                    Coin c = new Coin();
                    c.setCoin(r.coin);
                    c.setScoin(r.balance);
                    c.setCtime(st.fmt(r.ctime));
                    c.setInfo(r.info);
                    Share s = st.share(r.scid);
                    if (s != null) c.setmContent(content(s, t));
                    c.setmMsg(msg(st.note(r.mid)));
                    return c;
                }), p));
            case 2:
                return ok(page(newest(st.pays.stream().filter(x -> x.uid == me.id), x -> x.ctime)
                        .map(x -> bean(Bill.class, "ctime", st.fmt(x.ctime), "state", x.state, "price", x.price)), p));
            case 3:
                return ok(page(newest(st.cashes.stream().filter(c -> c.uid == me.id), c -> c.ctime).map(c -> withdraw(c, null)), p));
            case 4: {
                int price = num(p.get("price"), 0);
                if (price <= 0) return tip(0, "请输入正确的V豆数量");
                if (price > me.ecoin) return tip(0, "V豆不足,可提现" + me.ecoin + "V豆");
                return ok(withdraw(st.withdraw(me, price, str(p, "account"), p.get("txtype"), t), me.ecoin));
            }
        }
        return tip(0, "未知请求");
    }

    private Object pmsg(int type, Map<String, String> p, Acct me, long t) {
        if (type == 1) {
            Part pt = st.part(num(p.get("spid"), 0));
            if (pt == null || pt.uid != me.id || pt.deleted) return tip(0, "参与记录不存在");
            Share s = st.share(pt.scid);
            if (st.state(s, t) != 1) return tip(0, "该共享已结束");
            if (me.bphone == null || me.bphone.isEmpty()) return tip(-2, "请先绑定手机号");
            pt.mstate = 0;
            pt.mtime = State.min(t);
            st.note(s.uid, "用户" + me.phone + "请求" + st.plat(s.stid).name + "(" + s.account + ")的登陆短信验证码,请到我发起的共享中回复。", t);
            return tip(1, "已通知共享人");
        }
        Share s = st.share(num(p.get("scid"), 0));
        if (s == null || s.uid != me.id || s.deleted) return tip(0, "该共享不存在");
        String name = st.plat(s.stid).name + "(" + s.account + ")";
        if (type == 3) {
            ArrayList<User> users = new ArrayList<>();
            for (Part pt : st.parts(s)) {
                if (pt.mstate == 1) continue;
                User u = user(st.acct(pt.uid));
                u.setMtime(st.fmt(pt.mtime));
                u.setMstate(pt.mstate);
                u.setMcode(pt.mcode);
                users.add(u);
            }
            return ok(users);
        }
        if (type == 4) {
            s.pass = str(p, "np");
            return tip(1, "密码已修改");
        }
        Part pt = st.part(s, num(p.get("spid"), 0));
        if (pt == null) return tip(0, "参与人不存在");
        if (type == 2) {
            pt.mstate = 2;
            pt.mcode = str(p, "code");
            st.note(pt.uid, "共享人已回复" + name + "的登陆验证码:" + pt.mcode + ",请到我参与的共享中查看。", t);
            return tip(1, "已通知请求人");
        }
        st.note(pt.uid, "共享人未收到" + name + "的登陆短信验证码,请重新发送后到我参与的共享中再次请求。", t);
        return tip(1, "已通知参与人");
    }

    private int viewState(Share s, Acct viewer, long t) {
        int k = st.state(s, t);
        if (k != 1) return k;
        if (viewer != null && viewer.id == s.uid) return 11;
        if (viewer != null && st.part(s, viewer.id) != null) return 12;
        return st.parts(s).size() >= s.num ? 10 : 1;
    }

    private User user(Acct a) {
        User u = new User();
        u.setId(a.id);
        u.setPhone(a.phone);
        u.setIcon(a.icon);
        u.setCtime(st.fmt(a.ctime));
        return u;
    }

    private User account(Acct a, String token, long t) {
        User u = user(a);
        u.setToken(token);
        u.setBphone(a.bphone);
        u.setIneed(a.ineed);
        u.setEcoin(a.ecoin);
        u.setQq(a.qq);
        u.setDurl(a.durl);
        u.setDmd5(a.dmd5);
        u.setFcount((int) st.shares.stream().filter(s -> s.uid == a.id && !s.deleted).count());
        u.setGxcount((int) st.shares.stream().filter(s -> s.uid == a.id && !s.deleted && st.state(s, t) == 1).count());
        u.setCcount((int) st.parts.stream().filter(pt -> pt.uid == a.id && !pt.deleted).count());
        u.setQcount(st.requests(null, a.id, t));
        u.setTcoin(st.earned(a, 0, true));
        u.setScoin(st.earned(a, 0, false));
        return u;
    }

    private Content content(Share s, long t) {
        Content c = new Content();
        c.setId(s.id);
        c.setStid(s.stid);
        c.setSuid(s.uid);
        c.setmTerrace(terrace(st.plat(s.stid)));
        c.setNum(s.num);
        c.setCnum(st.parts(s).size());
        c.setCoin(s.coin);
        c.setDnum(s.dnum);
        c.setIopen(s.iopen);
        c.setCtime(st.fmt(s.ctime));
        c.setEtime(st.fmt(s.etime));
        c.setStr_time(left(s.state == -2 ? 0 : s.etime - t));
        c.setRoomid(s.roomid);
        c.setState(st.state(s, t));
        return c;
    }

    private Terrace terrace(Plat p) {
        return bean(Terrace.class, "id", p.id, "name", p.name, "icon", p.url, "mnum", p.mnum, "recommend", p.recommend, "imsg", p.imsg);
    }

    private Msg msg(Note n) {
        return bean(Msg.class, "id", n.id, "val", n.val, "ctime", st.fmt(n.ctime), "state", n.state);
    }

    private Withdraw withdraw(Cash c, Integer ecoin) {
        return bean(Withdraw.class, "ctime", st.fmt(c.ctime), "state", c.state, "price", State.yuan(c.price), "vcode", c.vcode,
                "info", c.info, "ecoin", ecoin);
    }

    private Product product(Goods g) {
        return bean(Product.class, "sname", g.sname, "num", g.num, "icon", g.icon, "imgs", g.imgs);
    }

    /** A bean without setters, made the way the app makes it: Gson fills it from these name/value pairs. */
    private <T> T bean(Class<T> c, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return gson.fromJson(o, c);
    }

    private static HttpObject<Object> tip(int state, String tip) {
        HttpObject<Object> h = new HttpObject<>();
        h.setmState(state);
        h.setmTip(tip);
        return h;
    }

    private static HttpObject<Object> ok(Object obj) {
        HttpObject<Object> h = tip(1, "成功");
        h.setmObj(obj);
        return h;
    }

    private static <T> List<T> page(Stream<T> s, Map<String, String> p) {
        int pnum = num(p.get("pnum"), 10);
        return s.skip((long) num(p.get("page"), 0) * pnum).limit(pnum).collect(Collectors.toList());
    }

    /** Newest first; of two at the same minute, the one recorded later. */
    private static <T> Stream<T> newest(Stream<T> s, ToLongFunction<T> time) {
        List<T> l = s.collect(Collectors.toList());
        Collections.reverse(l);
        l.sort(Comparator.comparingLong(time).reversed());
        return l.stream();
    }

    /** Remaining time as the list rows show it, e.g. "2天3小时5分钟". */
    private static String left(long ms) {
        if (ms <= 0) return "已结束";
        long m = ms / 60000, d = m / 1440, h = m / 60 % 24;
        m %= 60;
        return d > 0 ? d + "天" + h + "小时" + m + "分钟" : h > 0 ? h + "小时" + m + "分钟" : m + "分钟";
    }

    /** A field the app URL-encoded itself (ids, val), in case it arrives still encoded. */
    private static String decoded(String v) {
        try {
            return v.contains("%") ? URLDecoder.decode(v, "UTF-8") : v;
        } catch (Exception e) {
            return v;
        }
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
