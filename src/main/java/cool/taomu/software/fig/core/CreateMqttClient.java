/*
 * Turns each @Subscriber method of the @MqttClient-annotated classes passed to create into an
 * MQTTSubscriber. For each such method it generates a uniquely named class from CallbackTemplate.
 * That class's messageArrived passes the annotated class name, the method name, the topic and the
 * message to an invokedynamic call built against MqttCallSite. The class bytes are registered with
 * a FigClassLoaderManage, and an instance of the class becomes the subscriber's callback.
 * Connection settings come from the two annotations and from the configuration loaded when the
 * object is constructed.
 */
package cool.taomu.software.fig.core;

import cool.taomu.software.fig.asm.generate.GenerateUtils;
import cool.taomu.software.fig.classloader.FigClassLoaderManage;
import cool.taomu.software.fig.configure.ConfigureManage;
import cool.taomu.software.fig.configure.entity.ConfigureEntity;
import cool.taomu.software.fig.mqtt.client.paho.CallbackTemplate;
import cool.taomu.software.fig.mqtt.client.paho.MQTTSubscriber;
import cool.taomu.software.fig.mqtt.client.paho.annotation.MqttClient;
import cool.taomu.software.fig.mqtt.client.paho.annotation.Subscriber;

import io.netty.handler.codec.mqtt.MqttQoS;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * 创建mqtt@interface客户端
 * 
 *
 */
@SuppressWarnings("all")
public class CreateMqttClient {
	
	/**
	 * Receives every generated callback class that create registers, and later supplies the
	 * instances handed to MQTTSubscriber.
	 */
	private final FigClassLoaderManage fig = new FigClassLoaderManage();
	/**
	 * Loaded in the instance initializer, so ConfigureManage.configPath must already be set when
	 * CreateMqttClient is constructed; create reads the broker address and credentials from it.
	 */
	private final ConfigureEntity config;
	{
		// 加载配置参数
		this.config = ConfigureManage.loadConfig();
	}
	
	private static final String CLASS_NAME_PREFIX = "FigCallback_";
	/**
	 * Descriptor of the invokedynamic call in each generated messageArrived: two pushed strings,
	 * then the topic and the message, returning void. It matches clientCallSite's parameters.
	 */
	private static final String DYNAMIC_CALL = "void call(java/lang/String,java/lang/String,java/lang/String,org/eclipse/paho/client/mqttv3/MqttMessage)";

	/**
	 * 通过Subscriber动态类生成
	 * 
	 * @param clazzes (MqttClient标注的Class)
	 * @return MQTTSubscriber列表
	 */
	public List<MQTTSubscriber> create(final Class<?>... clazzes) {

		List<MQTTSubscriber> subscribers = new Vector<>();

		Consumer<Class<?>> classConsumer = (clazz) -> {

			MqttClient mClient = clazz.getAnnotation(MqttClient.class);

			if (mClient != null) {

				Consumer<Method> methodConsumer = (method) -> {

					Subscriber sub = method.getAnnotation(Subscriber.class);

					if (sub != null) {

						GenerateUtils gen = new GenerateUtils();

						// Dashes are removed because they are not legal in a class name, giving
						// FigCallback_ followed by 32 hex digits. A fresh UUID per method keeps
						// generated names from colliding.
						String uuidString = UUID.randomUUID().toString().replace("-", "");

						String uuidClass = CLASS_NAME_PREFIX + uuidString;

						GenerateUtils.Asm asm = (classVisitor, superClass, methods) -> {
							// Only MqttCallback's messageArrived gets a body from this lambda;
							// every other callback method is passed over.
							Consumer<Method> messageArrivedConsumer = (m) -> {
								if (m.getName().equals("messageArrived")) {
									org.objectweb.asm.commons.Method messageArrivedMethod = org.objectweb.asm.commons.Method.getMethod(m);
									GeneratorAdapter ga = new GeneratorAdapter(Opcodes.ACC_PUBLIC, messageArrivedMethod, null,
											null, classVisitor);
									// The stack holds the @MqttClient class name and the
									// @Subscriber method name, then the topic (arg 0) and the
									// message (arg 1). The pushed name is the annotated class, not
									// the generated one.
									ga.push(clazz.getName());
									ga.push(method.getName());
									ga.loadArg(0);
									ga.loadArg(1);
									org.objectweb.asm.commons.Method destMethod = org.objectweb.asm.commons.Method.getMethod(DYNAMIC_CALL, true);
									GenerateUtils.invokeDynamic(ga, MqttCallSite.class, destMethod);
									ga.returnValue();
									ga.endMethod();
								}
							};
							((List) Conversions.doWrapArray(MqttCallback.class.getDeclaredMethods())).forEach(messageArrivedConsumer);
						};
						
						byte[] bs = gen.gen(uuidClass, CallbackTemplate.class, null, asm);
						
						fig.register(uuidClass, bs);

						// Username and password must be non-null in the configuration because both
						// are trimmed. Timeout, keep-alive and clean-session come from the class
						// annotation, so all subscribers of one class share them.
						String username = config.getMqtt().getUsername().trim();
						String password = config.getMqtt().getPassword().trim();
						int timeout = mClient.timeout();
						int keepAlive = mClient.keepAlive();
						
						String clientId = null;
						
						// The literal clientId "uuid" asks for a random id with its dashes kept,
						// so every call to create gives that subscriber a new identity. Any other
						// value is used trimmed.
						if (sub.clientId().trim().equals("uuid")) {
							clientId = UUID.randomUUID().toString();
						}else {
							clientId = sub.clientId().trim();
						}
						
						String ip = config.getMqtt().getIp();
						Integer port = config.getMqtt().getPort();
						MqttQoS qos = sub.qos();
						String topic = sub.topic();
						boolean cleanSession = mClient.cleanSession();
						

						Object bean = fig.getBean(uuidClass);

						MQTTSubscriber subscriber = new MQTTSubscriber(username, password, timeout, keepAlive, clientId,
								ip, port, qos, topic, cleanSession, (CallbackTemplate) bean);

						// One subscriber per annotated method, in getDeclaredMethods order, which
						// the JDK does not guarantee.
						subscribers.add(subscriber);
					}

				};

				((List) Conversions.doWrapArray(clazz.getDeclaredMethods())).forEach(methodConsumer);
			}
		};

		// Null entries are skipped, and classes without @MqttClient add nothing, so create returns
		// an empty list when no class qualifies.
		IterableExtensions.filterNull((Iterable) Conversions.doWrapArray(clazzes)).forEach(classConsumer);

		return subscribers;
	}
}
