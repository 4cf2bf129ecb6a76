/*
 * Wraps five fixed daemon threads in a lazily created singleton. Extra tasks wait in the
 * executor's unbounded queue, and daemon threads do not keep the JVM from exiting.
 */
package com.yixia.videoeditor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The application's shared background thread pool. */
public class ThreadPoolWrap {
	private static ThreadPoolWrap instance;
	private final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadPoolWrap");
			t.setDaemon(true);
			return t;
		}
	});

	private ThreadPoolWrap() {
	}

	public static synchronized ThreadPoolWrap getThreadPool() {
		if (instance == null)
			instance = new ThreadPoolWrap();
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
