/*
 * Checks that CreateMqttClient.create yields one subscriber for each Subscriber-annotated method
 * of a MqttClient class.
 */
package cool.taomu.software.fig.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.mqtt.client.paho.annotation.MqttClient;
import cool.taomu.software.fig.mqtt.client.paho.annotation.Subscriber;

import org.junit.jupiter.api.Test;

public class CreateMqttClientTest {

	@MqttClient
	public static class TwoTopics {
		@Subscriber(topic = "a")
		public void first(FigData<Object> data) {
		}

		@Subscriber(topic = "b")
		public void second(FigData<Object> data) {
		}

		public void none(FigData<Object> data) {
		}
	}

	@Test
	void oneSubscriberForEachSubscriberMethodOfAnMqttClientClass() {
		// TwoTopics has three public methods and two of them are annotated, so the expected size
		// is 2; none adds nothing.
		assertEquals(2, new CreateMqttClient().create(null, Object.class, TwoTopics.class).size());
	}
}
