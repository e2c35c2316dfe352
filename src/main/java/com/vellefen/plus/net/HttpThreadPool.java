/*
 * Shared executor for network tasks, created once when the class loads and reached through
 * getInstance or the public instance field.
 */
package com.vellefen.plus.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求线程池
 *
 */
public class HttpThreadPool {

	final static int CORE_POLL_SIZE = 3;
	final static int MAX_POLL_SIZE = 6;
	final static int KEEP_ALIVE_TIME = 60;
	final static int WORK_QUEUE_COUNT = 100;

	private ThreadPoolExecutor executor;
	public static HttpThreadPool instance = new HttpThreadPool();

	private HttpThreadPool() {
		initThreadPool();
	}

	public static HttpThreadPool getInstance() {
		return instance;
	}

	private void initThreadPool() {
		// Threads beyond 3 start only when the 100-slot queue is full; with 6 busy and the queue
		// full, CallerRunsPolicy runs the task on the submitting thread.
		executor = new ThreadPoolExecutor(CORE_POLL_SIZE, MAX_POLL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(WORK_QUEUE_COUNT), new ThreadPoolExecutor.CallerRunsPolicy());
	}

	public void addTask(Runnable r) {
		executor.submit(r);
	}
}
