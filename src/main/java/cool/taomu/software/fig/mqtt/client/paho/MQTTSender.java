/*
 * Publishes one SenderEntity per call over a fresh paho connection to the configured broker,
 * rereading the configuration each time and discarding the connection afterwards.
 */
package cool.taomu.software.fig.mqtt.client.paho;

import cool.taomu.software.fig.configure.ConfigureManage;
import cool.taomu.software.fig.configure.entity.MqttEntity;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT发送者：把SenderEntity发布到配置的服务端
 *
 */
public class MQTTSender {

	private static final Logger LOG = LoggerFactory.getLogger(MQTTSender.class);

	/**
	 * Publishes the message, UTF-8, to the entity's topic. A failure is logged, not thrown.
	 */
	public void publish(SenderEntity entity) {
		MqttEntity mqtt = ConfigureManage.loadConfig().getMqtt();
		// A random client id keeps concurrent sends apart, since a broker ends an earlier session
		// that uses the same id; try-with-resources closes the client even when connect or publish
		// fails.
		try (MqttClient client = new MqttClient("tcp://" + mqtt.getIp() + ":" + mqtt.getPort(),
				MqttClient.generateClientId(), new MemoryPersistence())) {
			MqttConnectOptions options = new MqttConnectOptions();
			options.setUserName(mqtt.getUsername());
			// A configuration without password makes this throw NullPointerException, which the
			// catch below logs like any send failure.
			options.setPassword(mqtt.getPassword().toCharArray());
			client.connect(options);
			client.publish(entity.getTopic(), new MqttMessage(entity.getMessage().getBytes(StandardCharsets.UTF_8)));
			client.disconnect();
		} catch (Exception e) {
			LOG.error("发送失败：" + entity, e);
		}
	}
}
