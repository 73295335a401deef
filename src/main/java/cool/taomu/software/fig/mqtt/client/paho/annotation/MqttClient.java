package cool.taomu.software.fig.mqtt.client.paho.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose Subscriber methods become MQTT subscriptions.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MqttClient {

	/**
	 * Connection timeout in seconds.
	 */
	int timeout() default 30;

	/**
	 * Keep-alive interval in seconds.
	 */
	int keepAlive() default 60;

	boolean cleanSession() default true;
}
