/*
 * Entry points that prepare the configuration and then start either the MQTT clients or the
 * broker. Both start methods register a JVM shutdown hook that runs CommonUtils.shutdown. Both
 * then read an optional -f/--file option into ConfigureManage.configPath before any subscriber is
 * built or the broker is started. main only prints an empty FigData as JSON.
 */
package cool.taomu.software.fig.core;

import com.google.gson.Gson;

import cool.taomu.software.fig.configure.ConfigureManage;
import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.mqtt.broker.MQTTBroker;
import cool.taomu.software.fig.mqtt.client.paho.MQTTSubscriber;
import cool.taomu.software.fig.mqtt.utils.CommonUtils;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动获取MQTTClient
 * 
 *
 */
@SuppressWarnings("all")
public class FigCore {

	private static final Logger LOG = LoggerFactory.getLogger(FigCore.class);

	/**
	 * 启动Client
	 * 
	 * @param args  命令行参数
	 * @param clazz 含有Subscriber注解的Class
	 */
	public static void startClient(String[] args, Class<?> clazz) {
		Runtime runtime = Runtime.getRuntime();
		// The hook lets CommonUtils.shutdown run when the JVM exits normally or on a termination
		// signal.
		runtime.addShutdownHook(new Thread(){
			@Override
			public void run() {
				CommonUtils.shutdown();
			}});
		DefaultParser parser = new DefaultParser();
		Options options = new Options();
		options.addOption("f", "file", true, "");
		try {
			// An unknown option or a missing file value raises ParseException, which is rethrown
			// unchecked so startClient declares no throws clause.
			CommandLine commandLine = parser.parse(options, args);
			if (commandLine.hasOption("f")) {
				String file = commandLine.getOptionValue("f");
				LOG.info("设置配置文件：{}", file);
				// This static, global path must be set before new CreateMqttClient() below, whose
				// initializer loads the configuration.
				ConfigureManage.configPath = file;
			}
		} catch (ParseException e1) {
			throw Exceptions.sneakyThrow(e1);
		}
		List<MQTTSubscriber> subscribers = new CreateMqttClient().create(clazz);
		// Each subscriber is handed to CommonUtils.exec in list order.
		subscribers.forEach(CommonUtils::exec);
	}

	/**
	 * 启动Server
	 * 
	 * @param args 命令行参数
	 */
	public static Future<?> startServer(String[] args) {
		Runtime runtime = Runtime.getRuntime();
		runtime.addShutdownHook(new Thread(){
			
			@Override
			public void run() {
				CommonUtils.shutdown();
			}});
		DefaultParser parser = new DefaultParser();
		Options options = new Options();
		options.addOption("f", "file", true, "");
		try {
			CommandLine commandLine = parser.parse(options, args);
			if (commandLine.hasOption("f")) {
				String file = commandLine.getOptionValue("f");
				LOG.info("设置配置文件：{}", file);
				// Set before MQTTBroker.start, mirroring startClient's ordering.
				ConfigureManage.configPath = file;
			}
		} catch (ParseException e1) {
			throw Exceptions.sneakyThrow(e1);
		}
		// The Future from MQTTBroker.start is returned to the caller unchanged.
		return MQTTBroker.start();
	}

	public static void main(String[] args) {
		
		FigData<Object> fd = new FigData<>();
		
		Gson gson = new Gson();
		
		System.out.println(gson.toJson(fd));
	}

}
