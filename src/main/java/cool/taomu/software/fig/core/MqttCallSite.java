/*
 * Links the invokedynamic calls in generated callbacks to a thread-pool handoff, and publishes
 * whatever the handlers return. bootstrap binds every call site to clientCallSite, which wraps
 * each message in a MqttMessageProcessing task. Those tasks put outgoing SenderEntity objects on
 * the shared QUEUE. A single consumer, started when the class initializes, drains that queue.
 */
package cool.taomu.software.fig.core;

import cool.taomu.software.fig.mqtt.client.paho.MQTTSender;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;
import cool.taomu.software.fig.mqtt.utils.CommonUtils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * invokedynamic 动态调用处理类
 * 
 *
 */
public class MqttCallSite {

	final static Logger LOG = LoggerFactory.getLogger(MqttCallSite.class);
	
	/**
	 * Unbounded queue shared by all processing tasks and by the one publishing loop below.
	 */
	final static BlockingQueue<SenderEntity> QUEUE = new LinkedBlockingQueue<>();

	static {
		CommonUtils.exec(new Runnable() {
			@Override
			public void run() {
				try {
					SenderEntity entity = null;
					// take blocks until an entity arrives and never yields null, so the loop ends
					// only when the thread is interrupted. A new MQTTSender is created for each
					// entity.
					while((entity = QUEUE.take()) != null) {
						new MQTTSender().publish(entity);
					}
					LOG.info("sendMessageTakeQueue 结束了");
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LOG.error("中断错误", e);
				}
			}
		});
	}

	/**
	 * 使用线程池处理消息消费
	 * 
	 * @param clazzName CallBack 动态类
	 * @param methodName 执行的方法名
	 * @param topic MQTT主题
	 * @param message Mqtt消息体
	 */
	public static void clientCallSite(String clazzName, String methodName, String topic, MqttMessage message) {
		// Returns at once; payload decoding and the handler call happen on the submitted task.
		CommonUtils.exec(new MqttMessageProcessing(clazzName, message, topic, methodName, QUEUE));
	}
	
	/**
	 * The name and type given by the call site are not consulted. Every site is permanently bound
	 * to clientCallSite, whose signature must match the four pushed values.
	 */
	public static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
		MethodHandles.Lookup lookup = MethodHandles.lookup();
		MethodHandle target = lookup.findStatic(lookup.lookupClass(), "clientCallSite", 
				MethodType.methodType(void.class, String.class, String.class, String.class, MqttMessage.class));
		return new ConstantCallSite(target);
	}
}
