package com.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MThreadManager {

	private static MThreadManager threadManager;

	// Tasks block on the network and on the payment SDKs, so each one gets a pool thread at once.
	// The threads are daemons and never keep the process alive.
	private ExecutorService mPool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "MThreadManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static synchronized MThreadManager getInstant() {
		if (threadManager == null) {
			threadManager = new MThreadManager();
		}
		return threadManager;
	}

	public void run(Runnable runnable) {
		mPool.execute(runnable);
	}
}
