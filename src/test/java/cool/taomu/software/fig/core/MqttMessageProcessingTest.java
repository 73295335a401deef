/*
 * Tests how MqttMessageProcessing turns handler results into queued SenderEntity values, and that
 * a FigData method which throws gets no fallback call.
 */
package cool.taomu.software.fig.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.Test;

public class MqttMessageProcessingTest {

	public static class Results {
		public SenderEntity one(FigData<Object> data) {
			return FigCoreTest.reply("a");
		}

		public SenderEntity[] array(FigData<Object> data) {
			return new SenderEntity[] { FigCoreTest.reply("b"), FigCoreTest.reply("c") };
		}

		public List<Object> list(FigData<Object> data) {
			return List.of(FigCoreTest.reply("d"), "no entity");
		}

		public String other(FigData<Object> data) {
			return "e";
		}

		public void nothing(FigData<Object> data) {
		}
	}

	public static class Failing {
		public SenderEntity fail(FigData<Object> data) {
			throw new IllegalStateException("handler failed");
		}

		public SenderEntity fail(String topic, MqttMessage message) {
			return FigCoreTest.reply("fallback");
		}
	}

	@Test
	void queuesEntitiesAloneInArraysAndInListsAndNothingElse() throws Exception {
		LinkedBlockingQueue<SenderEntity> queue = new LinkedBlockingQueue<>();
		// callClient is invoked directly below, so the class name, message, topic and method name
		// are left null.
		MqttMessageProcessing processing = new MqttMessageProcessing(null, null, null, null, queue);
		for (String name : new String[] { "one", "array", "list", "other", "nothing" }) {
			processing.callClient(Results.class.getMethod(name, FigData.class), new FigData<>(), new Results());
		}
		// Expected: a, then b and c in array order, then d from the list with its String skipped;
		// other's String and nothing's void add none.
		assertEquals(List.of("a", "b", "c", "d"), queue.stream().map(SenderEntity::getMessage).toList());
	}

	@Test
	void aFailingFigDataMethodIsNotFollowedByTheFallback() {
		LinkedBlockingQueue<SenderEntity> queue = new LinkedBlockingQueue<>();
		// The payload is base64 of valid FigData JSON, so the FigData overload of fail is chosen
		// and throws. The empty queue shows that the (String, MqttMessage) overload, which would
		// queue "fallback", was not called.
		MqttMessage message = new MqttMessage(Base64.getEncoder().encode("{\"data\": \"x\"}".getBytes(UTF_8)));
		new MqttMessageProcessing(Failing.class.getName(), message, "t", "fail", queue).run();
		assertTrue(queue.isEmpty());
	}
}
