// Stands in for the share backend's and the wish shop's database: plain in-memory records, the rules that change
// them (join, stop, withdraw, messages, coin history) and the seed the stub server starts with.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class State {
    static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;

    static class Acct { int id, ecoin, ineed = 1; String phone, pass, icon, bphone, bind, qq = "800012345", durl = "", dmd5 = ""; long ctime; }
    static class Plat { int id, mnum, recommend, imsg; String name, url; boolean approved = true; }
    static class Share { int id, uid, stid, num, coin, dnum, iopen = 1, state = 1; String account, pass, roomid, reason; long ctime, etime; boolean deleted; }
    static class Part { int id, uid, scid, price, mstate = 1; String mcode; long ctime, mtime; boolean deleted; }
    static class Note { int id, uid, state; String val; long ctime; boolean deleted; }
    static class Rec { int uid, coin, balance, scid, mid; String info; long ctime; }
    static class Pay { int uid; String price, state; long ctime; }
    static class Cash { int uid, price, state; String vcode, info, account; long ctime; }
    static class Ask { int uid, scid; String val, account, answer; long ctime; }
    static class Ver { int vcode, force; String vname, info, md5; byte[] apk; }
    static class Kind { int id; String sname; }
    static class Goods { int tid, num; String sname, icon, imgs; }
    static class Wish { int id, statu, svlId; float progress; String suname, commend; long etime; Goods goods; }

    final List<Acct> accts = new ArrayList<>();
    final List<Plat> plats = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();
    final List<Part> parts = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Rec> recs = new ArrayList<>();
    final List<Pay> pays = new ArrayList<>();
    final List<Cash> cashes = new ArrayList<>();
    final List<Ask> asks = new ArrayList<>();
    final List<Ver> vers = new ArrayList<>();
    final List<Kind> kinds = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<Wish> wishes = new ArrayList<>();
    final Map<String, Acct> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Random rnd = new Random();
    byte[] shopApk;
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    String fmt(long t) { return df.format(new Date(t)); }
    static long min(long t) { return t / MIN * MIN; }

    Acct acct(int id) { for (Acct a : accts) if (a.id == id) return a; return null; }
    Acct byPhone(String phone) { for (Acct a : accts) if (a.phone.equals(phone)) return a; return null; }
    Acct byToken(String token) { return token == null ? null : tokens.get(token); }
    Plat plat(int id) { for (Plat p : plats) if (p.id == id && p.approved) return p; return null; }
    Share share(int id) { for (Share s : shares) if (s.id == id) return s; return null; }
    Part part(int id) { for (Part p : parts) if (p.id == id) return p; return null; }
    Part part(Share s, int uid) { for (Part p : parts) if (p.scid == s.id && p.uid == uid) return p; return null; }
    Note note(int id) { for (Note n : notes) if (n.id == id) return n; return null; }

    List<Part> parts(Share s) {
        List<Part> l = new ArrayList<>();
        for (Part p : parts) if (p.scid == s.id) l.add(p);
        return l;
    }

    /** The share's state at time t: a live share past its end time has ended (-1). */
    int state(Share s, long t) { return s.state == 1 && s.etime <= t ? -1 : s.state; }

    /** Open code requests (mstate 0) on the given share, or on all of uid's live shares when s is null. */
    int requests(Share s, int uid, long t) {
        int n = 0;
        for (Part p : parts) {
            Share o = share(p.scid);
            if (p.mstate == 0 && (s == null ? o.uid == uid && state(o, t) == 1 : o == s)) n++;
        }
        return n;
    }

    /** Coins uid earned from its own shares (one share when scid is not 0), only yesterday's when asked. */
    int earned(Acct a, int scid, boolean yesterday) {
        String day = fmt(System.currentTimeMillis() - DAY).substring(0, 10);
        int sum = 0;
        for (Rec r : recs) {
            Share s = share(r.scid);
            if (r.uid == a.id && s != null && s.uid == a.id && (scid == 0 || r.scid == scid)
                    && (!yesterday || fmt(r.ctime).startsWith(day))) sum += r.coin;
        }
        return sum;
    }

    Acct acct(String phone, String pass, String bphone) {
        Acct a = new Acct();
        a.id = accts.size() + 1;
        a.phone = phone;
        a.pass = pass;
        a.bphone = bphone;
        a.icon = "icon_" + (a.id % 41 + 1) + ".png";
        a.ctime = min(System.currentTimeMillis());
        accts.add(a);
        return a;
    }

    /** The account bound to a WeChat or Alipay identity, created on first use (no password yet: ineed 0). */
    Acct bound(String key, String name) {
        for (Acct a : accts) if (key.equals(a.bind)) return a;
        Acct a = acct(null, null, null);
        a.phone = name + a.id;
        a.bind = key;
        a.ineed = 0;
        return a;
    }

    String login(Acct a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    String sms(String phone) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codes.put(phone, code);
        // The code is only printed to standard output here and never sent as a text message; each
        // call makes a fresh six-digit code that replaces the phone's earlier one in codes.
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    Plat plat(String name, int mnum, int recommend, int imsg) {
        Plat p = new Plat();
        p.id = plats.size() + 1;
        p.name = name;
        p.mnum = mnum;
        p.recommend = recommend;
        p.imsg = imsg;
        plats.add(p);
        return p;
    }

    Share share(Acct owner, int stid, String account, String pass, int num, int coin, int days, long t) {
        Share s = new Share();
        s.id = shares.size() + 1;
        s.uid = owner.id;
        s.stid = stid;
        s.account = account;
        s.pass = pass;
        s.num = num;
        s.coin = coin;
        s.dnum = days;
        s.ctime = min(t);
        s.etime = s.ctime + days * DAY;
        s.roomid = String.valueOf(600000 + s.id * 137);
        shares.add(s);
        return s;
    }

    Note note(int uid, String val, long t) {
        Note n = new Note();
        n.id = notes.size() + 1;
        n.uid = uid;
        n.val = val;
        n.ctime = min(t);
        notes.add(n);
        return n;
    }

    /** Moves coin to or from a, records the balance after it and the message that tells a about it. */
    void rec(Acct a, int coin, Share s, String info, String msg, long t) {
        a.ecoin += coin;
        Rec r = new Rec();
        r.uid = a.id;
        r.coin = coin;
        r.balance = a.ecoin;
        r.scid = s == null ? -1 : s.id;
        r.info = info;
        r.mid = note(a.id, msg, t).id;
        r.ctime = min(t);
        recs.add(r);
    }

    /** The join price, as DetailActivity computes it: the day price per hour, for every started hour left. */
    static int cost(Share s, long t) {
        int hours = (int) Math.ceil((s.etime - t) / (3600 * 1000f));
        return (int) Math.ceil((s.coin / 24f) * hours);
    }

    /** a joins s at t; answers the reason when it cannot, else null. */
    String join(Acct a, Share s, long t) {
        if (state(s, t) != 1) return "该共享已结束";
        if (s.uid == a.id) return "不能参与自己的共享";
        if (part(s, a.id) != null) return "您已参与该共享";
        if (parts(s).size() >= s.num) return "参与人数已满";
        int cost = cost(s, t);
        if (a.ecoin < cost) return "您还差" + (cost - a.ecoin) + "V豆,请先充值";
        Acct owner = acct(s.uid);
        String name = plat(s.stid).name;
        Part p = new Part();
        p.id = parts.size() + 1;
        p.uid = a.id;
        p.scid = s.id;
        p.price = cost;
        p.ctime = min(t);
        parts.add(p);
        rec(a, -cost, s, "参与共享", "您已成功参与" + name + "的共享,花费" + cost + "V豆,帐号和密码请到我参与的共享中查看。", t);
        rec(owner, cost, s, "共享收益", "用户" + a.phone + "参与了您" + name + "(" + s.account + ")的共享,您获得" + cost + "V豆,详情请查看我的对帐单。", t);
        return null;
    }

    /** The owner stops s at t: each participant gets back (price / total days) x days left, today included. */
    void stop(Share s, long t) {
        Acct owner = acct(s.uid);
        String name = plat(s.stid).name;
        for (Part p : parts(s)) {
            long total = Math.max(1, (long) Math.ceil((s.etime - p.ctime) / (double) DAY));
            long left = Math.max(0, (long) Math.ceil((s.etime - t) / (double) DAY));
            int back = (int) Math.min(p.price, p.price * left / total);
            Acct a = acct(p.uid);
            rec(a, back, s, "共享终止退还", "您参与的" + name + "(" + s.account + ")共享已被共享人终止,退还您" + back + "V豆,请查看我参与的共享。", t);
            rec(owner, -back, s, "终止共享退还", "您终止了" + name + "(" + s.account + ")的共享,退还参与人" + back + "V豆。", t);
        }
        s.state = -2;
    }

    Cash withdraw(Acct a, int price, String account, String txtype, long t) {
        Cash c = new Cash();
        c.uid = a.id;
        c.price = price;
        c.account = account;
        c.vcode = "TX" + String.format("%06d", rnd.nextInt(1000000));
        c.info = "提现金额:<font color='#EC5E4A'>" + yuan(price) + "</font><br>到帐方式:" + ("2".equals(txtype) ? "支付宝" : "微信")
                + "<br>到帐帐号:" + account + "<br>请添加客服QQ:" + a.qq + ",发送您的提现码,我们会在1个工作日内处理。";
        c.ctime = min(t);
        cashes.add(c);
        rec(a, -price, null, "提现", "您申请提现" + yuan(price) + ",提现码:" + c.vcode + ",处理进度请查看提现记录。", t);
        return c;
    }

    static String yuan(int coin) { return String.format("%.2f元", coin / 100.0); }

    Pay pay(Acct a, int yuan, boolean paid, long t) {
        Pay p = new Pay();
        p.uid = a.id;
        p.price = yuan + "元";
        p.state = paid ? "支付成功" : "待支付";
        p.ctime = min(t);
        pays.add(p);
        if (paid) rec(a, yuan * 100, null, "充值", "您充值的" + yuan + "元已到帐,获得" + yuan * 100 + "V豆,可在充值记录中查看。", t);
        return p;
    }

    Ver version(int vcode, String vname, boolean force, byte[] apk, String md5) {
        Ver v = new Ver();
        v.vcode = vcode;
        v.vname = vname;
        v.force = force ? 1 : 0;
        v.info = "<b>V" + vname + "</b><br>1、优化共享列表加载速度<br>2、修复已知问题";
        v.apk = apk;
        v.md5 = md5;
        vers.add(v);
        return v;
    }

    Ask ask(Acct a, int scid, String val, String account, String answer, long t) {
        Ask q = new Ask();
        q.uid = a.id;
        q.scid = scid;
        q.val = val;
        q.account = account;
        q.answer = answer;
        q.ctime = min(t);
        asks.add(q);
        return q;
    }

    void seed(long now) {
        Acct u1 = acct("13800000001", "123456", "13800000001");
        Acct u2 = acct("13800000002", "123456", null);
        Acct u3 = acct("13800000003", "123456", "13800000003");
        u1.durl = StubServer.HOST + "/apk/sshare.apk";
        u1.dmd5 = StubServer.md5(shopApk);
        for (Acct a : accts) a.ctime = min(now - 30 * DAY);

        plat("全部", -1, 1, 0);
        plat("爱奇艺", 5, 1, 0);
        plat("腾讯视频", 4, 1, 1);
        plat("优酷", 5, 1, 0);
        plat("芒果TV", 3, 0, 0);
        plat("哔哩哔哩", 4, 0, 0);
        plat("网易云音乐", 6, 0, 0);
        plat("QQ音乐", 5, 0, 0);
        plat("百度网盘", 3, 0, 1);
        for (Plat p : plats) p.url = StubServer.HOST + "/img/terrace_" + p.id + ".png";

        // 13 open shares on 爱奇艺 (two pages of 10): some free, one full (index 1), one ending soon (index 4)
        int[] coins = {0, 5, 8, 10, 12, 0, 15, 6, 20, 9, 7, 30, 11};
        Share[] iqy = new Share[coins.length];
        for (int i = 0; i < coins.length; i++) {
            iqy[i] = share(i % 3 == 2 ? u3 : u1, 2, "1390000" + (1000 + i), "vip" + (2000 + i), i == 1 ? 2 : 2 + i % 4, coins[i], 4 + 2 * i, now - 2 * DAY - i * 3 * HOUR);
        }
        iqy[4].etime = min(now + 90 * MIN);
        Share txA = share(u1, 3, "13911112222", "qq556677", 4, 6, 15, now - 3 * DAY);
        Share txB = share(u1, 3, "13922223333", "tx998877", 3, 0, 10, now - 3 * DAY);
        share(u3, 3, "13933334444", "tx123123", 4, 12, 20, now - 2 * DAY);
        Share ykD = share(u3, 4, "youku_u3@example.com", "yk2024", 4, 8, 12, now - 3 * DAY);
        share(u1, 4, "youku_u1@example.com", "yk8080", 3, 9, 25, now - DAY).iopen = 2;
        Share mgF = share(u1, 5, "mango_u1@example.com", "mg6666", 3, 5, 30, now - 5 * DAY);
        share(u3, 5, "mango_u3@example.com", "mg1212", 3, 4, 9, now - 2 * DAY);
        share(u1, 6, "bili_u1", "bl3344", 4, 3, 7, now - DAY);
        share(u3, 7, "music_u3@example.com", "wy5656", 6, 2, 30, now - 4 * DAY);
        share(u1, 8, "qqmusic_u1", "qm7878", 5, 0, 14, now - 2 * DAY);
        share(u3, 9, "pan_u3@example.com", "pan9090", 3, 6, 10, now - DAY);
        // u1's shares in the other states
        share(u1, 2, "13955556666", "review01", 3, 7, 10, now - 5 * HOUR).state = 0;
        Share refused = share(u1, 3, "13966667777", "refuse01", 2, 5, 10, now - 4 * DAY);
        refused.state = -3;
        refused.reason = "帐号或密码无法登陆";
        Share down = share(u1, 4, "youku_down@example.com", "down01", 3, 6, 20, now - 6 * DAY);
        down.state = -4;
        down.reason = "多名参与人举报无法登陆";
        share(u1, 6, "bili_old", "old0101", 3, 4, 3, now - 10 * DAY);

        // what happened since, in time order
        note(u1.id, "欢迎使用号享,您可以在发布共享中共享您的会员帐号,也可以在首页参与别人的共享。", now - 12 * DAY);
        note(u2.id, "欢迎使用号享,参与共享前请先充值V豆,参与后帐号和密码在我参与的共享中查看。", now - 12 * DAY);
        note(u3.id, "欢迎使用号享,您可以在发布共享中共享您的会员帐号。", now - 12 * DAY);
        pay(u1, 50, true, now - 10 * DAY);
        pay(u2, 1, true, now - 10 * DAY);
        pay(u3, 20, true, now - 10 * DAY);
        join(u3, mgF, now - 4 * DAY);
        withdraw(u1, 1000, "13800000001", "2", now - 3 * DAY).state = 1;
        stop(mgF, now - 2 * DAY);
        join(u2, iqy[1], now - DAY);
        join(u3, iqy[1], now - DAY + HOUR);
        join(u3, txA, now - DAY + 2 * HOUR);
        join(u2, txB, now - DAY + 3 * HOUR);
        join(u3, txB, now - DAY + 4 * HOUR);
        join(u1, ykD, now - DAY + 5 * HOUR);
        join(u2, iqy[0], now - DAY + 6 * HOUR);
        Part replied = part(txB, u3.id);
        replied.mstate = 2;
        replied.mcode = "384756";
        replied.mtime = min(now - 20 * HOUR);
        withdraw(u1, 500, "13800000001", "2", now - 10 * HOUR);
        pay(u1, 30, false, now - 8 * HOUR);
        Part asked = part(txA, u3.id);
        asked.mstate = 0;
        asked.mtime = min(now - 2 * HOUR);
        note(u1.id, "用户" + u3.phone + "请求腾讯视频(" + txA.account + ")的登陆短信验证码,请到我发起的共享中回复。", now - 2 * HOUR);
        ask(u1, 0, "提现多久能到帐?", u1.phone, "提现申请提交后1个工作日内处理,请添加客服QQ并发送您的提现码。", now - 6 * DAY);
        ask(u1, 0, "共享被举报了会怎样?", u1.phone, null, now - 5 * HOUR);
        for (Note n : notes) if (n.ctime < now - 2 * DAY) n.state = 1;

        String[][] shop = {{"视频会员", "爱奇艺黄金会员月卡:20", "腾讯视频VIP月卡:15", "优酷会员季卡:0"},
                {"音乐会员", "网易云音乐黑胶月卡:30", "QQ音乐绿钻月卡:12"}, {"数码配件", "蓝牙耳机:5", "充电宝:8", "数据线:50"}};
        for (String[] row : shop) kind(row);
        int[] statu = {1, 1, 1, 1, 1, 1, 1, 2, 2, 3, 3, 4, 4};
        for (int i = 0; i < statu.length; i++) {
            Wish w = new Wish();
            w.id = i + 1;
            w.suname = "1380000" + String.format("%04d", 11 + i * 7);
            w.etime = min(now + (i + 1) * DAY);
            w.statu = statu[i];
            w.svlId = i == 7 ? -1 : 100 + i;
            w.progress = w.statu == 1 ? (i + 1) / 8f : 1f;
            w.commend = "许愿" + (i + 1) + "号,集满就送";
            w.goods = goods.get(i % goods.size());
            wishes.add(w);
        }
        // More than a page (10) of products, added after the wishes so that theirs stay the same.
        kind(new String[]{"游戏点卡", "点卡10元:9", "点卡20元:9", "点卡30元:9", "点卡50元:9", "点卡100元:9", "月卡:9", "季卡:9",
                "年卡:9", "礼包A:9", "礼包B:9", "礼包C:9"});
    }

    private void kind(String[] row) {
        Kind k = new Kind();
        k.id = kinds.size() + 1;
        k.sname = row[0];
        kinds.add(k);
        for (int i = 1; i < row.length; i++) {
            Goods g = new Goods();
            int n = goods.size() + 1;
            g.tid = k.id;
            g.sname = row[i].split(":")[0];
            g.num = Integer.parseInt(row[i].split(":")[1]);
            g.icon = StubServer.HOST + "/img/goods_" + n + ".png";
            g.imgs = StubServer.HOST + "/img/banner_" + n + "_1.png;" + StubServer.HOST + "/img/banner_" + n + "_2.png;"
                    + StubServer.HOST + "/img/banner_" + n + "_3.png";
            goods.add(g);
        }
    }
}
