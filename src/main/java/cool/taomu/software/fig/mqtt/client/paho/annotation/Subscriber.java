package cool.taomu.software.fig.mqtt.client.paho.annotation;

import io.netty.handler.codec.mqtt.MqttQoS;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a MqttClient class that receives the messages of a topic.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

	String topic();

	MqttQoS qos() default MqttQoS.AT_LEAST_ONCE;

	/**
	 * "uuid" gives a random client id.
	 */
	String clientId() default "uuid";
}
