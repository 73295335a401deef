/*
 * Exercises Scheduler, which routes each published SenderEntity to the registered ISubscriber
 * instances named by the topic in their Subscriber annotation. The tests expect a subclass with
 * its own annotation to get only its own topic. A subscriber that throws must not stop delivery,
 * and one that registers another during delivery must not stop it either. A registration made
 * through a different Scheduler instance is expected to reach the test's publications.
 */
package cool.taomu.software.fig.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cool.taomu.software.fig.scheduler.annotation.Subscriber;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class SchedulerTest {

	@Subscriber("news")
	public static class NewsReader implements ISubscriber {
		/**
		 * A blocking queue, so the tests can wait with a timeout for delivery on another thread.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();

		@Override
		public void message(String message) {
			received.add(message);
		}
	}

	@Subscriber("sport")
	public static class SportReader extends NewsReader {
	}

	@Subscriber("shared")
	public static class Broken implements ISubscriber {
		@Override
		public void message(String message) {
			throw new IllegalStateException("broken subscriber");
		}
	}

	@Subscriber("shared")
	public static class SharedReader extends NewsReader {
	}

	@Subscriber("join")
	public static class Joiner implements ISubscriber {
		final NewsReader joined = new NewsReader();

		@Override
		public void message(String message) {
			// Registers through a fresh Scheduler while a delivery is under way; the test expects
			// that registration to reach the test's own instance.
			new Scheduler().register(joined);
		}
	}

	static SenderEntity entity(String topic, String message) {
		SenderEntity entity = new SenderEntity();
		entity.setTopic(topic);
		entity.setMessage(message);
		return entity;
	}

	@Test
	void onlySubscribersOfTheTopicGetTheMessage() throws Exception {
		Scheduler scheduler = new Scheduler();
		NewsReader news = new NewsReader();
		SportReader sport = new SportReader();
		scheduler.register(news);
		scheduler.register(sport);
		scheduler.publish(entity("news", "first"));
		scheduler.publish(entity("sport", "second"));
		assertEquals("first", news.received.poll(10, TimeUnit.SECONDS));
		// Messages are dispatched in order, so "second" arriving means "first" was passed over.
		assertEquals("second", sport.received.poll(10, TimeUnit.SECONDS));
		assertTrue(news.received.isEmpty());
	}

	@Test
	void aSubscriberThatThrowsOrRegistersAnotherStopsNoDelivery() throws Exception {
		Scheduler scheduler = new Scheduler();
		SharedReader shared = new SharedReader();
		Joiner joiner = new Joiner();
		// Broken is registered before SharedReader on the same topic, so SharedReader getting
		// "kept" shows that a throwing subscriber does not block the others.
		scheduler.register(new Broken());
		scheduler.register(shared);
		scheduler.register(joiner);
		scheduler.publish(entity("shared", "kept"));
		scheduler.publish(entity("join", "register"));
		scheduler.publish(entity("news", "after"));
		assertEquals("kept", shared.received.poll(10, TimeUnit.SECONDS));
		// "after" goes to news once Joiner has run, so its arrival at Joiner's reader shows that
		// the nested registration took effect and delivery went on.
		assertEquals("after", joiner.joined.received.poll(10, TimeUnit.SECONDS));
	}
}
