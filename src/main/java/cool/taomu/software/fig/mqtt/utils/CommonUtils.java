package cool.taomu.software.fig.mqtt.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The one thread pool shared by the broker, the subscribers, the handlers and the send loops.
 */
public class CommonUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static Future<?> exec(Runnable runnable) {
		return EXECUTOR.submit(runnable);
	}

	public static void shutdown() {
		EXECUTOR.shutdownNow();
	}
}
