/*
 * Sends POST requests through the inherited plain or RSA submit methods and can turn the response
 * text into an object with Gson. The synchronous methods return that object, or the raw string
 * when no usable type is given. The asynchronous overloads wrap a request in a DataRunnable run by
 * MThreadManager, which makes the request and posts a DataItem to mHandler so that the listener
 * receives the result on the Handler's thread. Async calls depend on mHandler, which createHandler
 * sets up.
 */
package com.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MObjectNetWorkUtil extends MNetWorkUtil {

	/**
	 * These codes choose the branch DataRunnable.run takes; the two STR codes skip Gson and
	 * deliver the raw response string.
	 */
	private static final int TYPE_RSA = 0;
	private static final int TYPE_NOR = 1;
	private static final int TYPE_STR_NOR = 2;
	private static final int TYPE_STR_RSA = 3;

	static MObjectNetWorkUtil cNetWorkUtil;

	/**
	 * Each call also makes sure the Handler exists; a no-argument Handler binds to the Looper of
	 * the creating thread, so the first caller's thread is where listeners run.
	 */
	public static MObjectNetWorkUtil getCInstant() {
		if (cNetWorkUtil == null) {
			cNetWorkUtil = new MObjectNetWorkUtil();
		}
		return cNetWorkUtil.createHandler();
	}

	// clazz may be a Type or a Class; otherwise the raw response string is returned
	public Object submitObjectPostData(String path,
			HashMap<String, String> params, Object clazz) {
		// If clazz is neither a Type nor a Class, for example a String, neither branch runs and
		// the raw response string is returned unchanged.
		String data = submitPostData(path, params);
		Object obj = data;
		try {
			Gson gson = new Gson();
			if (clazz instanceof Type) {
				Type clz = (Type) clazz;
				obj = gson.fromJson(data, clz);
			} else if (clazz instanceof Class<?>) {
				Class<?> clz = (Class<?>) clazz;
				obj = gson.fromJson(data, clz);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure returns null rather than the raw text.
			obj = null;
		}
		return obj;
	}

	protected Object submitObjectPostDataWithRsa(String path,
			HashMap<String, String> params, String modulus, String exponent,
			Object clazz) {
		// Same parsing rules as the plain version, but the request goes through the RSA submit
		// path.
		String data = super.submitPostDataWithRsa(path, params, modulus,
				exponent);
		Object obj = data;
		try {
			Gson gson = new Gson();
			if (clazz instanceof Type) {
				Type clz = (Type) clazz;
				obj = gson.fromJson(data, clz);
			} else if (clazz instanceof Class<?>) {
				Class<?> clz = (Class<?>) clazz;
				obj = gson.fromJson(data, clz);
			}
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	public void submitObjectPostData(String path,
			HashMap<String, String> params, Object clazz,
			OnDataLoadEndListener onDataLoadEndListener) {
		// Modulus and exponent are passed as empty strings because the TYPE_NOR branch never reads
		// them.
		MThreadManager.getInstant().run(
				new DataRunnable(path, params, "", "", clazz,
						onDataLoadEndListener, TYPE_NOR));
	}

	public void submitObjectPostDataWithRsa(String path,
			HashMap<String, String> params, String modulus, String exponent,
			Object clazz, OnDataLoadEndListener onDataLoadEndListener) {
		MThreadManager.getInstant().run(
				new DataRunnable(path, params, modulus, exponent, clazz,
						onDataLoadEndListener, TYPE_RSA));
	}

	/**
	 * No target type is given, so the listener receives the raw response string.
	 */
	public void submitObjectPostData(String path,
			HashMap<String, String> params,
			OnDataLoadEndListener onDataLoadEndListener) {
		MThreadManager.getInstant().run(
				new DataRunnable(path, params, "", "", null,
						onDataLoadEndListener, TYPE_STR_NOR));
	}

	public void submitObjectPostDataWithRsa(String path,
			HashMap<String, String> params, String modulus, String exponent,
			OnDataLoadEndListener onDataLoadEndListener) {
		MThreadManager.getInstant().run(
				new DataRunnable(path, params, modulus, exponent, null,
						onDataLoadEndListener, TYPE_STR_RSA));
	}

	/**
	 * Holds the request arguments so that the worker thread can make the call later.
	 */
	private class DataRunnable implements Runnable {
		private OnDataLoadEndListener mListener;
		private HashMap<String, String> mParams;
		private String mPath;
		private String mModulus;
		private String mExponent;
		private Object mClazz;
		private int mType;

		public DataRunnable(String path, HashMap<String, String> params,
				String modulus, String exponent, Object clazz,
				OnDataLoadEndListener listener, int type) {
			mListener = listener;
			mParams = params;
			mPath = path;
			mModulus = modulus;
			mExponent = exponent;
			mClazz = clazz;
			mType = type;
		}

		@Override
		public void run() {
			// If mType matches no known code, null is delivered to the listener.
			Object data = null;
			if (mType == TYPE_NOR) {
				data = submitObjectPostData(mPath, mParams, mClazz);
			} else if (mType == TYPE_RSA) {
				data = submitObjectPostDataWithRsa(mPath, mParams, mModulus,
						mExponent, mClazz);
			} else if (mType == TYPE_STR_NOR) {
				data = submitPostData(mPath, mParams);
			} else if (mType == TYPE_STR_RSA) {
				data = submitPostDataWithRsa(mPath, mParams, mModulus, mExponent);
			}
			// deliver the result on the handler's thread
			DataItem item = new DataItem(data, mListener);
			// The message code 0 is not checked; handleMessage treats every message's obj as a
			// DataItem.
			mHandler.obtainMessage(0, item).sendToTarget();
		}
	}

	/**
	 * Creates the Handler at most once, and returns the shared static instance rather than this.
	 */
	@SuppressLint("HandlerLeak")
	protected MObjectNetWorkUtil createHandler() {
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DataItem item = (DataItem) msg.obj;
					item.exec();
				}
			};
		}
		return cNetWorkUtil;
	}

	private Handler mHandler;

	/**
	 * Pairs a result with its listener so that one Message carries both.
	 */
	private class DataItem {
		private Object mObject;
		private OnDataLoadEndListener mListener;

		public DataItem(Object obj, OnDataLoadEndListener listener) {
			this.mObject = obj;
			this.mListener = listener;
		}

		public void exec() {
			// With a null listener, the result is dropped.
			if (mListener != null) {
				mListener.onEnd(mObject);
			}
		}
	}

	/**
	 * Depending on the overload, result is a parsed object, a raw string, or null after a parse
	 * failure.
	 */
	public interface OnDataLoadEndListener {
		void onEnd(Object result);
	}
}
