/*
 * Exercises the network and bitmap utilities directly, with no activity: MObjectNetWorkUtil's
 * sync, async and RSA posts, MBitmapCacheManager's loading, caching and recycling, and the message
 * codes of MNetWorkUtil.downLoadFile. Requests go to the stub server under API. The exception is
 * the RSA test, which starts its own local HttpServer that decrypts each field with the matching
 * private key and echoes the plain text back in mTip. Async answers are collected into maps or
 * arrays and waited for; codes() turns downLoadFile's handler messages into a list after idling
 * the main looper.
 */
package com.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.share.bean.HttpObject;
import com.share.bean.Terrace;
import com.share.bean.User;
import com.share.bean.Version;
import com.sun.net.httpserver.HttpServer;
import com.util.MBitmapCacheManager;
import com.util.MNetWorkUtil;
import com.util.MObjectNetWorkUtil;
import com.util.MUtil;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: MObjectNetWorkUtil posts, MBitmapCacheManager bitmaps, MNetWorkUtil.downLoadFile result codes. */
public class UtilityTest extends AppTest {
    /**
     * Base of the stub API; image URLs reuse it with share/ replaced by img/.
     */
    private static final String API = "http://api.example/share/";

    /** J41: sync posts parse into the given type or give the raw text; async ones answer on the main thread, null on failure. */
    @Test
    public void syncAndAsyncPosts() throws Exception {
        MObjectNetWorkUtil net = MObjectNetWorkUtil.getCInstant();
        String url = API + "terrace?type=1&dvid=t1";
        // Passing a Gson type token gives a parsed HttpObject; passing a null type on the next
        // line returns the raw body as a String instead.
        HttpObject<ArrayList<Terrace>> types = (HttpObject<ArrayList<Terrace>>) net.submitObjectPostData(url, null,
                new TypeToken<HttpObject<ArrayList<Terrace>>>() {}.getType());
        assertEquals("爱奇艺", types.getmObj().get(1).getName());
        assertTrue(((String) net.submitObjectPostData(url, null, (Object) null)).contains("\"爱奇艺\""));
        HashMap<String, String> p = new HashMap<>();
        p.put("type", "1");
        p.put("phone", OWNER);
        p.put("pass", PASS);
        p.put("cid", "-1");
        Map<String, Object> got = new HashMap<>();
        List<Boolean> onMain = new ArrayList<>();
        net.submitObjectPostData(API + "user", p, new TypeToken<HttpObject<User>>() {}.getType(), r -> {
            got.put("user", r);
            // Records whether the callback ran on the main looper; the later check expects exactly
            // one entry, and it must be true.
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        });
        net.submitObjectPostData(API + "ver?vcode=0", null, r -> got.put("raw", r));
        // The none endpoint fails, yet its callback still runs, with null, which is what lets got
        // reach three entries.
        net.submitObjectPostData(API + "none", p, HttpObject.class, r -> got.put("none", r));
        waitFor("answers", () -> got.size() == 3);
        assertEquals(OWNER, ((HttpObject<User>) got.get("user")).getmObj().getPhone());
        assertEquals("[true]", onMain.toString());
        assertTrue(((String) got.get("raw")).contains("share_1.apk"));
        assertNull(got.get("none"));
    }

    /** J41: RSA posts send each value encrypted with the given public key; only the private key's holder reads them. */
    @Test
    public void rsaPostsArriveEncrypted() throws Exception {
        // A fresh 1024-bit key pair; its modulus and exponent are passed to the util as decimal
        // strings.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        List<String> sent = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rsa", ex -> {
            Map<String, String> plain = new TreeMap<>();
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                // Reads the whole form body, since the \A delimiter makes next() return
                // everything. For each key=value pair it URL-decodes the value, keeps the
                // ciphertext in sent, and stores the decrypted text under its key.
                for (String kv : new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                    String v = URLDecoder.decode(kv.split("=")[1], "UTF-8");
                    sent.add(v);
                    // Decryption throws on any value not encrypted with the matching public key,
                    // and the handler rethrows that as a RuntimeException.
                    plain.put(kv.split("=")[0], new String(c.doFinal(Base64.getDecoder().decode(v)), "UTF-8"));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The TreeMap sorts keys, so the echoed text always lists pass before phone, whatever
            // order they were sent in.
            byte[] out = ("{\"mState\":1,\"mTip\":\"" + plain + "\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            HashMap<String, String> p = new HashMap<>();
            p.put("phone", OWNER);
            // The non-ASCII prefix checks that UTF-8 text survives encryption and decryption.
            p.put("pass", "密码" + PASS);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rsa";
            String mod = pub.getModulus().toString(), exp = pub.getPublicExponent().toString();
            Object[] got = new Object[2];
            MObjectNetWorkUtil net = MObjectNetWorkUtil.getCInstant();
            net.submitObjectPostDataWithRsa(url, p, mod, exp, HttpObject.class, r -> got[0] = r);
            net.submitObjectPostDataWithRsa(url, p, mod, exp, r -> got[1] = r);
            waitFor("answers", () -> got[0] != null && got[1] != null);
            assertEquals("{pass=密码123456, phone=13800000001}", ((HttpObject) got[0]).getmTip());
            assertTrue(((String) got[1]).contains("{pass=密码123456, phone=13800000001}"));
            // Two posts with two fields each give four ciphertexts.
            assertEquals(4, sent.size());
            for (String v : sent) {
                assertFalse(v.contains(PASS) || v.contains(OWNER));
                // A 1024-bit RSA block is 128 bytes, so each value arrives as exactly one
                // encrypted block.
                assertEquals(128, Base64.getDecoder().decode(v).length);
            }
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    /** J41: url bitmaps load into the cache (a failed one shows the error image; all of a queue or list asked for in a
     *  row; a name without extension), asset and local bitmaps, destroy. */
    @Test
    public void bitmapCache() throws Exception {
        MBitmapCacheManager m = MBitmapCacheManager.getIntant(app);
        ImageView iv = new ImageView(app), bad = new ImageView(app), again = new ImageView(app);
        String url = "http://api.example/img/t1_probe.png";
        // The returned cache key is the last path segment of the URL.
        assertEquals("t1_probe.png", m.setBitmapFromUrl(iv, url, R.drawable.my_icon, true));
        m.setBitmapFromUrl(bad, "http://api.example/img/none.jpg", R.drawable.my_icon, false);
        // The failing URL ends with the error drawable set instead of a bitmap.
        waitFor("bitmaps", () -> iv.getDrawable() != null && bad.getDrawable() != null);
        Bitmap b = m.getBitmap("t1_probe.png");
        assertSame(b, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertEquals(96, b.getWidth());
        assertEquals(R.drawable.my_icon, shadowOf(bad.getDrawable()).getCreatedFromResId());
        // Destroying a key recycles its bitmap and drops it from the cache, so the next request
        // for the same URL has to load it again.
        m.destoryBitmap("t1_probe.png");
        assertTrue(b.isRecycled());
        assertNull(m.getBitmap("t1_probe.png"));
        m.setBitmapFromUrl(again, url, R.drawable.my_icon, true);
        // The width is read right after the call, with no wait.
        assertEquals(96, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
        // A nanoTime prefix gives each run new image names, so none of them can already be cached
        // from an earlier run.
        String run = "t1_" + System.nanoTime() + "_", img = API.replace("share/", "img/") + run;
        ImageView[] queued = new ImageView[6];
        Map<String, Bitmap> listed = new HashMap<>();
        for (int i = 0; i < queued.length; i++) {
            queued[i] = new ImageView(app);
            m.setBitmapFromUrl(queued[i], img + "q" + i + ".png", R.drawable.my_icon, false);
            // Six view loads and six list downloads are all requested before any wait, so every
            // queued request must complete, not only the latest.
            m.downLoadImg(img + "l" + i + ".png", listed::put, false);
        }
        waitFor("queued and listed bitmaps", () -> {
            // Each queued view needs a drawable, and its bitmap must be cached under the run
            // prefix plus its file name.
            for (int i = 0; i < queued.length; i++) if (queued[i].getDrawable() == null || m.getBitmap(run + "q" + i + ".png") == null) return false;
            return listed.size() == queued.length && !listed.containsValue(null);
        });
        assertEquals(96, m.downBitmapNoThread(img + "plain", -1, -1).getWidth());
        // A URL with no extension still downloads, and it is keyed by its last path segment as it
        // stands.
        assertEquals(run + "plain", m.downBitmapNoThreadAndSave(img + "plain", -1, -1));
        assertEquals("icon_3.png", m.setBitmapFromAssets(iv, R.drawable.my_icon, "icon_3.png"));
        assertSame(m.getBitmap("icon_3.png"), ((BitmapDrawable) iv.getDrawable()).getBitmap());
        // A missing asset returns an empty key and falls back to the error drawable.
        assertEquals("", m.setBitmapFromAssets(iv, R.drawable.my_icon, "none.png"));
        assertEquals(R.drawable.my_icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
        Bitmap local = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String key = m.addLocalBitmap(local);
        // Local bitmaps get generated KEY_ keys, and two calls never share one, even for identical
        // bitmaps.
        assertTrue(key.startsWith("KEY_") && !key.equals(m.addLocalBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        assertSame(local, m.getBitmap(key));
        m.destoryBitmap(key);
        assertTrue(local.isRecycled());
        assertNull(m.getBitmap(key));
    }

    /** J41: downLoadFile posts progress then 200 with the file; a wrong MD5 gives -4 and no file; a missing one -3. */
    @Test
    public void downLoadFileResultCodes() throws Exception {
        Version ver = ((HttpObject<Version>) MObjectNetWorkUtil.getCInstant().submitObjectPostData(API + "ver?vcode=0", null,
                new TypeToken<HttpObject<Version>>() {}.getType())).getmObj();
        File file = new File(MUtil.getCacheFolder(app) + "t1.apk");
        // A good download records only full progress, 100, then 200 with the file.
        assertEquals("[100, 200]", codes(ver.getS_durl(), file, ver.getS_md5()));
        assertTrue(file.isFile());
        assertTrue(file.delete());
        // A wrong MD5 ends in -4 and leaves nothing named t1.apk or starting with it in the cache
        // folder.
        assertEquals("[100, -4]", codes(ver.getS_durl(), file, "0123456789abcdef0123456789abcdef"));
        assertEquals(0, file.getParentFile().list((dir, name) -> name.startsWith("t1.apk")).length);
        // A missing apk gives -3 and no progress at all.
        assertEquals("[-3]", codes(ver.getS_durl().replace("share_1", "share_9"), file, ""));
    }

    /** The codes downLoadFile posts: full progress and the results. */
    private static String codes(String url, File file, String md5) throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Runs on the main looper; result messages must carry the file on 200 and null on failure.
        MNetWorkUtil.getInstant().downLoadFile(url, new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what < 0 || msg.what == 200) assertEquals(msg.what == 200 ? file : null, msg.obj);
            // Progress below 100 is skipped, so the list holds only full progress and results.
            if (msg.what >= 100 || msg.what < 0) codes.add(msg.what);
            return true;
        }), file.getPath(), md5);
        // Idling delivers the messages posted so far; the list holds only those posted by the time
        // downLoadFile returns.
        shadowOf(Looper.getMainLooper()).idle();
        return codes.toString();
    }
}
