/*
 * Runs one subscription as a pool task. run opens a paho client with the stored settings, installs
 * the callback, connects and subscribes to a single topic. It then returns while paho's own
 * threads go on handing messages to the callback. The client is not kept in a field, so nothing
 * here disconnects it, and a failed connect or subscribe is only logged.
 */
package cool.taomu.software.fig.mqtt.client.paho;

import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT订阅者：连接后订阅主题，消息交给callback
 *
 */
public class MQTTSubscriber implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(MQTTSubscriber.class);

	private final String username;
	private final String password;
	private final int timeout;
	private final int keepAlive;
	private final String clientId;
	private final String ip;
	private final Integer port;
	private final MqttQoS qos;
	private final String topic;
	private final boolean cleanSession;
	private final CallbackTemplate callback;

	public MQTTSubscriber(String username, String password, int timeout, int keepAlive, String clientId, String ip,
			Integer port, MqttQoS qos, String topic, boolean cleanSession, CallbackTemplate callback) {
		this.username = username;
		this.password = password;
		this.timeout = timeout;
		this.keepAlive = keepAlive;
		this.clientId = clientId;
		this.ip = ip;
		this.port = port;
		this.qos = qos;
		this.topic = topic;
		this.cleanSession = cleanSession;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			MqttClient client = new MqttClient("tcp://" + ip + ":" + port, clientId, new MemoryPersistence());
			MqttConnectOptions options = new MqttConnectOptions();
			options.setUserName(username);
			options.setPassword(password.toCharArray());
			options.setConnectionTimeout(timeout);
			options.setKeepAliveInterval(keepAlive);
			options.setCleanSession(cleanSession);
			// Installed before connect, so any message that arrives as soon as the session opens
			// already has a handler.
			client.setCallback(callback);
			client.connect(options);
			// MqttQoS.value gives the numeric level that paho expects, 0, 1 or 2; the default
			// AT_LEAST_ONCE gives 1.
			client.subscribe(topic, qos.value());
			LOG.info("订阅主题：{}", topic);
		} catch (MqttException e) {
			LOG.error("订阅失败：" + topic, e);
		}
	}
}
