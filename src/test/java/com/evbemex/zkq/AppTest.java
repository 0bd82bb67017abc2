package com.evbemex.zkq;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import com.evbemex.zkq.util.CopyOfHttpUtil;

/**
 * Shared by the job tests: the backend stand-in in-process, the app pointed at it, and a wait for
 * the DAO worker threads whose replies come back through the main looper.
 */
public abstract class AppTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		CopyOfHttpUtil.uriAPI = BackendServer.start();
	}

	/** Lets the DAO calls still on worker threads finish, so no reply reaches the next test. */
	@After
	public void drainWorkers() throws Exception {
		waitFor(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().startsWith("com.evbemex.zkq.dao.")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(30);
		}
	}
}
