/*
 * Runs one incoming MQTT message against a handler method and queues anything the handler returns
 * for publishing. run loads the handler class by name, borrows a pooled instance and
 * base64-decodes the payload. It first tries methodName(FigData) with the JSON-parsed data, and if
 * that cannot be done it tries methodName(String, MqttMessage). Both paths go through a callClient
 * overload that feeds SenderEntity results into the shared queue.
 */
package cool.taomu.software.fig.core;

import cool.taomu.software.fig.classloader.FigClassLoaderManage;
import cool.taomu.software.fig.crypto.Base64;
import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;
import cool.taomu.software.fig.objectpool.ObjectPool;
import cool.taomu.software.fig.objectpool.ObjectPoolFactory;
import cool.taomu.software.fig.reflect.ReflectUtils;
import cool.taomu.software.fig.utils.FigGsonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQTT消息处理(Runnable)
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MqttMessageProcessing implements Runnable{
	
	private static final Logger LOG = LoggerFactory.getLogger(MqttMessageProcessing.class);
	
	// Set once by the constructor; each instance serves a single run.
	private String clazzName;
	private MqttMessage message;
	private String topic;
	private String methodName;
	private BlockingQueue<SenderEntity> queue;
	
	public MqttMessageProcessing(String clazzName, MqttMessage message, String topic, String methodName, BlockingQueue<SenderEntity> queue) {
		this.clazzName = clazzName;
		this.message = message;
		this.topic = topic;
		this.methodName = methodName;
		this.queue = queue;
	}
	
	// Void handlers queue nothing. Otherwise a SenderEntity, each element of a SenderEntity[], or
	// the SenderEntity elements of a List are offered in order; for example, the List [a, "x", b]
	// queues a and then b. Null and any other return type are dropped, and offer's boolean result
	// is ignored.
	public void callClient(Method method, FigData<?> data, Object instance) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (method.getReturnType().equals(void.class)) {
			method.invoke(instance, data);
		}else {
			Object result = method.invoke(instance, data);
			if (result instanceof SenderEntity) {
				queue.offer((SenderEntity) result);
			}else if (result instanceof SenderEntity[]) {
				for(SenderEntity entity : (SenderEntity[])result) {
					queue.offer(entity);
				}
			}else if (result instanceof List) {
				for (Object listEntity : (List<Object>)result) {
					if (listEntity instanceof SenderEntity) queue.offer((SenderEntity)listEntity);
				}
			}
		}
	}
	
	// Same result handling as the FigData overload, but the handler receives the topic and the
	// message.
	public void callClient(Method method, String topic, MqttMessage message, Object instance) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if (method.getReturnType().equals(void.class)) {
			method.invoke(instance, topic, message);
		}else {
			Object result = method.invoke(instance, topic, message);
			if (result instanceof SenderEntity) {
				queue.offer((SenderEntity) result);
			}else if (result instanceof SenderEntity[]) {
				for(SenderEntity entity : (SenderEntity[])result) {
					queue.offer(entity);
				}
			}else if (result instanceof List) {
				for (Object listEntity : (List<Object>)result) {
					if (listEntity instanceof SenderEntity) queue.offer((SenderEntity)listEntity);
				}
			}
		}
	}
	
	@Override
	public void run() {
		try {
			// A null or empty class name ends the task with nothing invoked or queued.
			if (clazzName == null || "".equals(clazzName)) {
				return;
			}
			FigClassLoaderManage fig = new FigClassLoaderManage();
			LOG.debug("处理的callback为：{}", clazzName);
			// clazzName is the @MqttClient class name pushed by the generated callback, resolved
			// through a fresh FigClassLoaderManage.
			Class<?> clazz = fig.loadClass(clazzName);
			// The pool handle is closed when this block exits, whichever handler path ran or
			// threw.
			try (ObjectPool<Object> pool = ObjectPoolFactory.getInstance().borrowObject(clazz)) {
				byte[] payload = message.getPayload();
				// The payload is decoded before either path runs, so the base64 decode sits
				// outside the fallback's reach.
				byte[] base64Decode = new Base64(payload).decode();
				Object instance = pool.getInstance();
				try {
					String json = new String(base64Decode, "UTF-8");
					FigData<?> fdata = FigGsonUtils.toObject(json, FigData.class);
					// A JSON parse error or a missing FigData method sends control to the fallback
					// below; a null from getMethod is turned into NoSuchMethodException for that
					// purpose.
					Method method = ReflectUtils.getMethod(clazz, methodName, new Class[]{FigData.class});
					if (method == null) {
						throw new NoSuchMethodException("参数为FigData的方法没有找到");
					}
					callClient(method, fdata, instance);
				}catch (InvocationTargetException e) {
					// The FigData handler itself failed: no fallback, the outer catch logs it.
					throw e;
				}catch (Exception e) {
					// FigData参数的方法不可用时，改用(String, MqttMessage)参数的方法
					LOG.info("执行String,MqttMessage参数的方法:{}", e.getMessage());
					// The handler gets the decoded bytes, not the base64 payload.
					message.setPayload(base64Decode);
					// If this lookup also yields null, callClient throws and the outer catch logs
					// the failure.
					Method stringMethod = ReflectUtils.getMethod(clazz, methodName, new Class[]{String.class, MqttMessage.class});
					callClient(stringMethod, topic, message, instance);
				}
			}
		}catch (Exception e) {
			// Any exception reaching here sets the interrupt flag on the current pool thread
			// before being logged.
			Thread.currentThread().interrupt();
			LOG.error("Runnable中出现了错误", e);
		}
	}
}
