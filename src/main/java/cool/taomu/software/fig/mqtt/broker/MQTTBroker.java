/*
 * Starts an embedded Moquette broker from the mqtt section of the configuration, in memory only,
 * accepting anonymous clients and zero-length client ids, with telemetry off. The configuration is
 * read on the calling thread, so an unreadable file fails start itself. A failure to bind happens
 * inside the pooled task and surfaces through the returned Future.
 */
package cool.taomu.software.fig.mqtt.broker;

import cool.taomu.software.fig.configure.ConfigureManage;
import cool.taomu.software.fig.configure.entity.MqttEntity;
import cool.taomu.software.fig.mqtt.utils.CommonUtils;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.Future;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT服务端，由Moquette提供
 *
 */
public class MQTTBroker {

	private static final Logger LOG = LoggerFactory.getLogger(MQTTBroker.class);

	/**
	 * Starts the broker on the configured ip and port; the Future is done once it listens. Its
	 * network threads keep it running.
	 */
	public static Future<?> start() {
		MqttEntity mqtt = ConfigureManage.loadConfig().getMqtt();
		Properties properties = new Properties();
		// Properties rejects null values, so a configuration without ip throws
		// NullPointerException here, before any thread starts.
		properties.setProperty(BrokerConstants.HOST_PROPERTY_NAME, mqtt.getIp());
		properties.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(mqtt.getPort()));
		properties.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
		properties.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		properties.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
		properties.setProperty(BrokerConstants.ALLOW_ZERO_BYTE_CLIENT_ID_PROPERTY_NAME, "true");
		return CommonUtils.exec(() -> {
			try {
				new Server().startServer(new MemoryConfig(properties));
				LOG.info("MQTT服务已启动：{}:{}", mqtt.getIp(), mqtt.getPort());
			} catch (IOException e) {
				throw Exceptions.sneakyThrow(e);
			}
		});
	}
}
