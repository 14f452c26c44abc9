/*
 * Builds and sends requests to a remote share service. Each public method packs its arguments into
 * a parameter map, or for a few calls into the query string with a null map, and every method adds
 * the device id from MDeviceUtil under "dvid". It then passes the path, the map, the caller's obj
 * and the listener to the shared MObjectNetWorkUtil instance's submitObjectPostData. Results are
 * never returned here; they reach the caller through the OnDataLoadEndListener. Most paths (user,
 * content, msg, bill, partake, pmsg, question) serve several operations, and a "type" value picks
 * which one. Call getI first, because it is the only place mContext is set, and the device id
 * lookup needs it.
 */
package com.share.util;

import android.content.Context;

import com.util.MDeviceUtil;
import com.util.MObjectNetWorkUtil;
import com.util.MObjectNetWorkUtil.OnDataLoadEndListener;

import java.net.URLEncoder;
import java.util.HashMap;

public class NetUtil {

    /**
     * Single shared instance, created on the first getI call and reused afterwards.
     */
    private static NetUtil util;

    /**
     * Used only for the device id lookup. Each getI call replaces it, so the most recent caller's
     * application context wins.
     */
    private Context mContext;

    private NetUtil() {
    }

    /**
     * Creates the instance once. On every call it refreshes mContext, so a caller never gets back
     * an instance whose context is still unset.
     */
    public static NetUtil getI(Context c) {
        if (util == null) {
            util = new NetUtil();
        }
        // Taking the application context means the static singleton never keeps a passed-in
        // Activity alive.
        util.mContext = c.getApplicationContext();
        return util;

    }

    /*关于平台的接口*/

    //获取平台列表
    public void getType(Object obj, OnDataLoadEndListener loadEndListener) {
        // Every parameter goes in the query string and the body map is null. On this path type 1
        // lists the platforms, and addTreeace uses type 2.
        String url = "https://api.example/share/terrace?type=1&dvid=" + MDeviceUtil.getDeviceId(mContext);
        // obj is passed through untouched; nothing in this class reads it.
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, obj,
                loadEndListener);
    }

    //添加平台
    public void addTreeace(Object obj, String token, String platName, String icon, OnDataLoadEndListener loadEndListener) {
        String url = "https://api.example/share/terrace";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "2");
        // The icon argument goes under the key "url", and platName goes under "name".
        map.put("url", icon);
        map.put("name", platName);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    /*关于用户信息的接口*/
    //发送验证码
    public void send(Object obj, String phone, OnDataLoadEndListener loadEndListener) {
        // Like getType, this call carries its parameters in the query string with a null map. Type
        // 3 on the user path asks for a verification code for phone.
        String url = "https://api.example/share/user?type=3" + "&phone=" + phone + "&dvid=" + MDeviceUtil.getDeviceId(mContext);
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, obj,
                loadEndListener);
    }

    //注册
    public void reg(Object obj, String phone, String pass, String code, OnDataLoadEndListener loadEndListener) {
        // pass goes through URLEncoder.encode, so characters such as '&' or '=' in it cannot split
        // the query string. The one-argument form uses the platform default charset.
        String url = "https://api.example/share/user?type=4" + "&phone=" + phone + "&pass=" + URLEncoder.encode(pass) + "&code=" + code + "&dvid=" + MDeviceUtil.getDeviceId(mContext);
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, obj,
                loadEndListener);
    }

    //登录
    public void login(Object obj, String phone, String pass, int cid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pass", pass);
        map.put("type", "1");
        // Appending "" turns the int into its decimal text, so cid 7 is sent as "7".
        map.put("cid", cid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        // The user path selects its operation by type. In the calls here, 1 is login, 2 is token
        // login, 3 sends a code, 4 registers, 5 changes the icon, 6 changes the password, 7 resets
        // a forgotten password, 8 sends the reset code and 9 rebinds the phone.
        String url = "https://api.example/share/user";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //根据token登录
    public void loginByToken(Object obj, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("token", token);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/user";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //修改头像
    public void updateIcon(Object obj, String icon, String token, OnDataLoadEndListener loadEndListener) {
        String url = "https://api.example/share/user";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("icon", icon);
        map.put("type", "5");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //修改密码
    public void updatePass(Object obj, String newPass, String oldPass, String token, OnDataLoadEndListener loadEndListener) {
        String url = "https://api.example/share/user";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "6");
        // The new password goes under "npass" and the old one under "spass". The parameter order
        // is newPass then oldPass, so swapping the arguments at a call site sends them the wrong
        // way round.
        map.put("npass", newPass);
        map.put("spass", oldPass);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //忘记密码
    public void forgetPass(Object obj, String phone, String newPass, String code, OnDataLoadEndListener loadEndListener) {
        String url = "https://api.example/share/user";
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "7");
        map.put("pass", newPass);
        // The code sent here is the one that sendForget (type 8) asks to be delivered to phone.
        map.put("code", code);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //忘记密码的验证码
    public void sendForget(Object obj, String phone, OnDataLoadEndListener loadEndListener) {
        String url = "https://api.example/share/user?type=8" + "&phone=" + phone + "&dvid=" + MDeviceUtil.getDeviceId(mContext);
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, null, obj,
                loadEndListener);
    }

    //修改绑定的手机
    public void upateBindPhone(Object obj, String token, String bphone, OnDataLoadEndListener loadEndListener) {
        String url = "https://api.example/share/user";
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "9");
        // The new phone number goes under "bphone", alongside the token that identifies the
        // account.
        map.put("bphone", bphone);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    /*关于分享内容的接口*/
    //添加内容
    public void publish(Object obj, HashMap<String, String> param, OnDataLoadEndListener loadEndListener) {
        // This writes into the caller's own map, so the map must be non-null and mutable, or put
        // throws. A map reused across calls simply has its "dvid" overwritten. No "type" key is
        // added here, so any type must already be in param.
        param.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/content";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, param, obj, loadEndListener);
    }

    //获取内容
    public void getContent(Object obj, int id, int pnum, int page, int order, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        // On the content path, type 1 is this paged list, 5 is a single item, and
        // getContentByToken takes its type from the caller. Example: id 3, pnum 20, page 2, order
        // 0 are sent as the strings "3", "20", "2" and "0".
        map.put("id", id + "");
        map.put("type", "1");
        map.put("pnum", pnum + "");
        map.put("page", page + "");
        map.put("order", order + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/content";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //根据token获取内容
    public void getContentByToken(Object obj, String token, String type, int pnum, int page, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        // The type arrives as a string and is sent unchanged. This is the one method that does not
        // fix its own type value, since publish only forwards whatever its map already holds.
        map.put("type", type);
        map.put("token", token);
        map.put("pnum", pnum + "");
        map.put("page", page + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/content";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    /*获取搜索的结果*/
    public void search(Object obj, String roomId, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        // roomId is sent under the lowercase key "roomid". This call sends no type and no token.
        map.put("roomid", roomId);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/search";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //获取内容详情
    public void getContentById(Object obj, int scid, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        // The int scid is sent under the key "id", with type 5 on the content path.
        map.put("id", scid + "");
        map.put("type", "5");
        map.put("token", token);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/content";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //举报资源
    public void jb(Object obj, String scid, String val, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Type 1 on the jb path, with the item's scid and the text val, both strings as given.
        map.put("type", "1");
        map.put("scid", scid);
        map.put("val", val);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/jb";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    /*关于参与的接口*/
    //参与
    public void cygx(Object obj, String scid, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("scid", scid);
        // On the partake path, type 1 joins, type 3 (zzgx) cancels, and type 5 (getParTake) lists.
        map.put("type", "1");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/partake";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //取消参与
    public void zzgx(Object obj, String scid, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("scid", scid);
        map.put("type", "3");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/partake";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //获取参与的列表
    public void getParTake(Object obj, int page, int pnum, String token, OnDataLoadEndListener loadEndListener) {
        // The arguments come as page then pnum, the reverse of getContent. The keys are set by
        // name, so only the call site has to respect this order.
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "5");
        map.put("page", page + "");
        map.put("pnum", pnum + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/partake";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //删除参与的内容
    public void delPartake(Object obj, String token, int spid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "2");
        // The del path is shared with delContent. Here type 2 removes a participation by spid,
        // while delContent uses type 1 with scid.
        map.put("spid", spid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/del";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    /*关于信息的接口*/
    //获取信息
    public void getMsg(Object obj, int page, int pnum, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("page", page + "");
        // On the msg path, type 1 lists messages, 2 updates one by mid, 3 counts unread, 4 marks
        // all read, 5 clears and 6 deletes by ids.
        map.put("type", "1");
        map.put("pnum", pnum + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/msg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //根据信息更新状态
    public void upMsg(Object obj, int mid, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "2");
        // mid identifies the single message whose status this type-2 request changes.
        map.put("mid", mid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/msg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //一键已读
    public void oneKey(Object obj, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Only the token and type 4 are needed. The request covers every message of that account,
        // not one mid.
        map.put("type", "4");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/msg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //获取未读信息的数量
    public void getMsgCount(Object obj, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Type 3 returns a number, not a list, so no page or pnum is sent.
        map.put("type", "3");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/msg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //清空系统信息
    public void msgClear(Object obj, String token, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Type 5 clears all system messages for the token, while msgDel removes only those named
        // in ids.
        map.put("type", "5");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/msg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //删除系统信息
    public void msgDel(Object obj, String token, String ids, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "6");
        // ids is URL-encoded as UTF-8 before it goes into the map. If encode throws, the empty
        // catch leaves "ids" out of the map and the request is still sent.
        try {
            map.put("ids", URLEncoder.encode(ids, "UTF-8"));
        } catch (Exception e) {
        }
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/msg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    /*关于账单和金钱的接口*/
    //获取分享者的金币的历史记录
    public void getCoinHistory(Object obj, String token, int page, int pnum, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // On the bill path, type 1 is coin history, 2 spending records, 3 withdrawal history and 4
        // a withdrawal.
        map.put("type", "1");
        map.put("page", page + "");
        map.put("pnum", pnum + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/bill";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //支出记录
    public void jzjl(Object obj, String token, int page, int pnum, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Same page and pnum paging as getCoinHistory; only type 2 differs.
        map.put("type", "2");
        map.put("page", page + "");
        map.put("pnum", pnum + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/bill";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //提现的历史
    public void getTXHistory(Object obj, String token, int page, int pnum, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Same page and pnum paging as getCoinHistory; only type 3 differs.
        map.put("type", "3");
        map.put("page", page + "");
        map.put("pnum", pnum + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/bill";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //提现
    public void tx(Object obj, String token, String price, String account, String type, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "4");
        map.put("price", price);
        map.put("account", account);
        // The method's type argument goes under "txtype", because the "type" key already holds the
        // operation code 4.
        map.put("txtype", type);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/bill";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }


    /*问题和更新的接口*/
    //提交问题
    public void addQuestion(Object obj, String token, String content, String phone, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "1");
        // The question text is sent under "val" and the phone number under "account".
        map.put("val", content);
        map.put("account", phone);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/question";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //获取提交的问题
    public void getQuestions(Object obj, String token, int page, int pnum, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Type 2 on the question path lists the account's submitted questions, paged by page and
        // pnum.
        map.put("type", "2");
        map.put("page", page + "");
        map.put("pnum", pnum + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/question";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //检查版本更新
    public void update(Object obj, int vcode, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        // The int vcode is sent as its decimal text, with no token and no type.
        map.put("vcode", vcode + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/ver";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }
    /*第三方登录相关*/

    //微信登录
    public void loginByWX(Object obj, String code, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        // code is sent as given, with type 1 on the wx path. No token is sent, since this call is
        // itself a login.
        map.put("type", "1");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/wx";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //支付宝支付
    public void payByZFB(Object obj, String token, String price, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "1");
        // price is a string that is passed on unchanged, with type 1 on the zf path.
        map.put("price", price);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/zf";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }
    /*分享级联的验证码逻辑*/

    //获取验证码
    public void getLoginCode(Object obj, String token, int spid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // On the pmsg path, type 1 requests a code for spid, 2 submits one, 3 fetches the code for
        // scid, 4 sets a new password and 5 re-adds a share.
        map.put("type", "1");
        map.put("spid", spid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/pmsg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //提交验证码
    public void submitLoginCode(Object obj, String token, int scid, String code, int spid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // This call sends spid, scid and code together, so all three must refer to the same share.
        map.put("type", "2");
        map.put("spid", spid + "");
        map.put("scid", scid + "");
        map.put("code", code);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/pmsg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //拿取级联下的验证码
    public void getParTakeCode(Object obj, String token, int scid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "3");
        // Type 3 needs only scid and the token; spid is not sent.
        map.put("scid", scid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/pmsg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //修改共享密码
    public void updatePublishPass(Object obj, String token, int scid, String pass, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "4");
        map.put("scid", scid + "");
        // The new password is sent under the key "np".
        map.put("np", pass);
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/pmsg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //重新添加分享至共享
    public void resendNot(Object obj, String token, int scid, int spid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", "5");
        map.put("scid", scid + "");
        // Both ids are converted from ints to decimal text, as in submitLoginCode.
        map.put("spid", spid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/pmsg";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

    //删除内容
    public void delContent(Object obj, String token, int scid, OnDataLoadEndListener loadEndListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Type 1 on the del path deletes content by scid, while delPartake uses type 2 with spid.
        map.put("type", "1");
        map.put("scid", scid + "");
        map.put("dvid", MDeviceUtil.getDeviceId(mContext));
        String url = "https://api.example/share/del";
        MObjectNetWorkUtil.getCInstant().submitObjectPostData(url, map, obj,
                loadEndListener);
    }

}
