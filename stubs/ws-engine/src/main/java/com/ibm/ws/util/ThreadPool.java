// Stand-in for the engine's thread pool (com.ibm.ws.util.ThreadPool).
package com.ibm.ws.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on up to max daemon threads named after the pool; idle threads end after a minute.
 */
public class ThreadPool {

	private final ThreadPoolExecutor executor;

	public ThreadPool(final String name, int min, int max) {
		executor = new ThreadPoolExecutor(max, max, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
			private int count;

			public synchronized Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name + "-" + (++count)); //$NON-NLS-1$
				thread.setDaemon(true);
				return thread;
			}
		});
		executor.allowCoreThreadTimeOut(true);
	}

	public void execute(Runnable work) {
		executor.execute(work);
	}

	public void shutdown() {
		executor.shutdown();
	}
}
