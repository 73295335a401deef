/*
 * Base for the callbacks handed to paho: connection loss is logged with its cause, delivery
 * confirmations are ignored, and messageArrived is left to subclasses.
 */
package cool.taomu.software.fig.mqtt.client.paho;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT回调模板；生成的类继承它并实现messageArrived
 *
 */
public abstract class CallbackTemplate implements MqttCallback {

	private static final Logger LOG = LoggerFactory.getLogger(CallbackTemplate.class);

	@Override
	public void connectionLost(Throwable cause) {
		LOG.error("MQTT连接断开", cause);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
