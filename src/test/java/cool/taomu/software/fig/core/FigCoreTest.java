/*
 * Starts the broker and a Handler client once for the whole class, on a port found free just
 * before, with a temporary configuration file passed through -f. A separate paho peer then drives
 * them and listens on fig/reply. Replies land in the shared REPLIES queue, which each exchange
 * clears before publishing. The tests expect a FigData payload to reach the FigData method. Any
 * other payload is expected to fall back to the (String, MqttMessage) method of the same name. A
 * method declared only in that raw form is expected to get the decoded text even when it is JSON.
 */
package cool.taomu.software.fig.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.mqtt.client.paho.annotation.MqttClient;
import cool.taomu.software.fig.mqtt.client.paho.annotation.Subscriber;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * FigCore end to end: a broker on a free port of this machine, the Handler client, and a paho peer.
 */
public class FigCoreTest {

	static String url;
	static org.eclipse.paho.client.mqttv3.MqttClient peer;
	static final BlockingQueue<String> REPLIES = new LinkedBlockingQueue<>();

	@MqttClient
	public static class Handler {

		@Subscriber(topic = "fig/in")
		public SenderEntity answer(FigData<Object> data) {
			return reply("figdata:" + data.getData());
		}

		public SenderEntity answer(String topic, MqttMessage message) {
			return reply("raw:" + topic + ":" + new String(message.getPayload(), UTF_8));
		}

		@Subscriber(topic = "fig/raw")
		public SenderEntity onlyRaw(String topic, MqttMessage message) {
			return reply("only:" + new String(message.getPayload(), UTF_8));
		}
	}

	static SenderEntity reply(String message) {
		SenderEntity entity = new SenderEntity();
		entity.setTopic("fig/reply");
		entity.setMessage(message);
		return entity;
	}

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Port 0 makes the operating system pick a free port; the socket is closed again so the
		// broker can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File config = File.createTempFile("fig", ".json");
		config.deleteOnExit();
		Files.writeString(config.toPath(), "{\"mqtt\": {\"ip\": \"127.0.0.1\", \"port\": " + port
				+ ", \"username\": \"user\", \"password\": \"secret\"}}");
		String[] args = { "-f", config.getPath() };
		// Waits up to ten seconds for the broker to listen, so the client and the peer below
		// connect to a running server.
		FigCore.startServer(args).get(10, TimeUnit.SECONDS);
		FigCore.startClient(args, Handler.class);
		url = "tcp://127.0.0.1:" + port;
		peer = new org.eclipse.paho.client.mqttv3.MqttClient(url, "peer", new MemoryPersistence());
		peer.connect();
		// Subscribed once before any test publishes, so every test can read its replies from
		// REPLIES.
		peer.subscribe("fig/reply", (topic, message) -> REPLIES.add(new String(message.getPayload(), UTF_8)));
	}

	/**
	 * Publishes base64 of the text until a reply comes: the client's subscriptions start in the
	 * background.
	 */
	static String exchange(String topic, String text) throws Exception {
		byte[] payload = Base64.getEncoder().encode(text.getBytes(UTF_8));
		// Up to 20 attempts of one second each; a non-retained message published before the client
		// has subscribed reaches nobody, so the first sends may get no reply.
		for (int i = 0; i < 20; i++) {
			REPLIES.clear();
			peer.publish(topic, payload, 1, false);
			String reply = REPLIES.poll(1, TimeUnit.SECONDS);
			if (reply != null) {
				return reply;
			}
		}
		return null;
	}

	@Test
	void mainPrintsAnEmptyFigData() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			FigCore.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// With no arguments, FigCore.main is expected to print only an empty JSON object.
		assertEquals("{}", buffer.toString().trim());
	}

	@Test
	void brokerCarriesAMessageBetweenClients() throws Exception {
		try (org.eclipse.paho.client.mqttv3.MqttClient other = new org.eclipse.paho.client.mqttv3.MqttClient(url,
				"other", new MemoryPersistence())) {
			other.connect();
			REPLIES.clear();
			other.publish("fig/reply", "carried".getBytes(UTF_8), 1, false);
			assertEquals("carried", REPLIES.poll(10, TimeUnit.SECONDS));
			other.disconnect();
		}
	}

	@Test
	void figDataReachesTheFigDataMethodAndItsReplyIsPublished() throws Exception {
		assertEquals("figdata:x", exchange("fig/in", "{\"data\": \"x\"}"));
	}

	@Test
	void otherwiseTheStringMessageMethodGetsTheDecodedPayload() throws Exception {
		// "no figdata" is not JSON, so the raw overload of answer gets the topic and the decoded
		// text. The second call shows that JSON sent to a topic whose method takes only the raw
		// form is passed through unparsed.
		assertEquals("raw:fig/in:no figdata", exchange("fig/in", "no figdata"));
		assertEquals("only:{\"data\": \"x\"}", exchange("fig/raw", "{\"data\": \"x\"}"));
	}
}
