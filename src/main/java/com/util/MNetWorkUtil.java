package com.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class MNetWorkUtil {

	private static final int TIME_OUT = 15000;

	// NetUtil.msgDel ("ids") and LoginActivity ("val") put values they have already passed through
	// URLEncoder. A value in that form (safe characters with at least one %XX escape) is written as
	// it is, so the server's single decode gives back the original; any other value is encoded here.
	private static final String ENCODED = "[\\w.*+-]*(%[0-9A-F]{2}[\\w.*+-]*)+";

	private static MNetWorkUtil netWorkUtil;

	// First called on worker threads: it locks, and neither it nor the constructor makes a Handler.
	public static synchronized MNetWorkUtil getInstant() {
		if (netWorkUtil == null) {
			netWorkUtil = new MNetWorkUtil();
		}
		return netWorkUtil;
	}

	// Blocking form POST; params may be null. Returns the UTF-8 body, or null on any failure.
	public String submitPostData(String path, HashMap<String, String> params) {
		return post(path, params, null);
	}

	/**
	 * As submitPostData, with each value encrypted by RSA/ECB/PKCS1Padding and Base64 (NO_WRAP).
	 * modulus and exponent are decimal strings (BigInteger's default radix, as
	 * RSAPublicKey.getModulus().toString() gives them).
	 */
	public String submitPostDataWithRsa(String path, HashMap<String, String> params, String modulus, String exponent) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
			return post(path, params, key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String post(String path, HashMap<String, String> params, PublicKey key) {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				Cipher cipher = null;
				if (key != null) {
					cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					cipher.init(Cipher.ENCRYPT_MODE, key);
				}
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue();
					if (cipher != null) {
						value = Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
					}
					if (!value.matches(ENCODED)) {
						value = URLEncoder.encode(value, "UTF-8");
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(entry.getKey()).append('=').append(value);
				}
			}
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = open(path);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// Blocking download to savePath, then decode; null on failure.
	public Bitmap downLoadImg(String url, String savePath, int outWidth, int outHeight) {
		if (down(url, new File(savePath), null, null) != 200) {
			return null;
		}
		return MBitmapUtil.getIntant().getBitmapFromPath(savePath, outWidth, outHeight);
	}

	/**
	 * Blocking download to savePath. Posts on handler: what 0..100 progress (when the percent
	 * changes), 200 with obj = the File, -1 not enough space, -2 transfer failed, -3 could not
	 * fetch, -4 MD5 mismatch. An empty md5 skips the check.
	 */
	public void downLoadFile(String url, Handler handler, String savePath, String md5) {
		File file = new File(savePath);
		int code = down(url, file, handler, md5);
		handler.obtainMessage(code, code == 200 ? file : null).sendToTarget();
	}

	// Writes through a temporary file beside the target, renamed only when complete, so a cut or
	// concurrent download never leaves a partial file under the target name. Returns the codes
	// of downLoadFile.
	private int down(String url, File file, Handler handler, String md5) {
		HttpURLConnection conn = null;
		File tmp = null;
		OutputStream os = null;
		try {
			InputStream is;
			int length;
			try {
				conn = open(url);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return -3;
				}
				is = conn.getInputStream();
				length = conn.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
				return -3;
			}
			if (length > file.getParentFile().getUsableSpace()) {
				return -1;
			}
			try {
				tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
				os = new FileOutputStream(tmp);
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[8192];
				long count = 0;
				int percent = -1;
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					digest.update(buffer, 0, len);
					count += len;
					if (handler != null && length > 0 && count * 100 / length != percent) {
						percent = (int) (count * 100 / length);
						handler.sendEmptyMessage(percent);
					}
				}
				os.close();
				if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())))) {
					return -4;
				}
				return tmp.renameTo(file) ? 200 : -2;
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (tmp != null) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		return conn;
	}
}
