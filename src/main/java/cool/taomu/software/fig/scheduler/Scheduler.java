/*
 * Dispatches published messages to annotated subscribers on a background loop started through
 * CommonUtils.exec when the class loads. The queue and the subscriber list are static, so every
 * Scheduler instance feeds and reads the same ones.
 */
package cool.taomu.software.fig.scheduler;

import cool.taomu.software.fig.mqtt.utils.CommonUtils;
import cool.taomu.software.fig.scheduler.annotation.Subscriber;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler {

    private final static Logger LOG = LoggerFactory.getLogger(Scheduler.class);

    private final static LinkedBlockingQueue<SenderEntity> QUEUE = new LinkedBlockingQueue<>();

    /**
     * Copied on write, so register can be called from any thread, even while the loop iterates.
     */
    private final static List<ISubscriber> SUBSCRIBERS = new CopyOnWriteArrayList<>();

    static {
	CommonUtils.exec(new Runnable() {

	    @Override
	    public void run() {
		while (true) {
		    try {
			// Blocks until publish supplies an entry, and entries are handled in FIFO order.
			SenderEntity se = QUEUE.take();
			synchronized (se) {
			    for (ISubscriber sub : SUBSCRIBERS) {
				Subscriber annotation = sub.getClass().getAnnotation(Subscriber.class);
				// A subscriber class without the annotation, with a different topic, or facing an
				// entry whose topic is null receives nothing.
				if (annotation != null && annotation.value().equals(se.getTopic())) {
				    // Catching per subscriber keeps one failing handler from skipping the rest or
				    // ending the loop.
				    try {
					sub.message(se.getMessage());
				    } catch (RuntimeException e) {
					LOG.error("订阅者处理消息失败：" + se.getTopic(), e);
				    }
				}
			    }
			}
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
	    }
	});
    }

    public void register(ISubscriber sub) {
	SUBSCRIBERS.add(sub);
    }

    public void publish(SenderEntity message) {
	// The queue's capacity is Integer.MAX_VALUE, so offer returns at once rather than blocking.
	QUEUE.offer(message);
    }

}
