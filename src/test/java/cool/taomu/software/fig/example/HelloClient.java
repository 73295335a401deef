package cool.taomu.software.fig.example;

import cool.taomu.software.fig.core.FigCore;
import cool.taomu.software.fig.entity.FigData;
import cool.taomu.software.fig.mqtt.client.paho.annotation.MqttClient;
import cool.taomu.software.fig.mqtt.client.paho.annotation.Subscriber;
import cool.taomu.software.fig.scheduler.entity.SenderEntity;

/**
 * Example: answers each FigData on fig/hello with a greeting on fig/hello/reply. Run with
 * "server [-f FILE]" to start the broker, or with "[-f FILE]" to start this client.
 */
@MqttClient
public class HelloClient {

	@Subscriber(topic = "fig/hello")
	public SenderEntity hello(FigData<Object> data) {
		SenderEntity reply = new SenderEntity();
		reply.setTopic("fig/hello/reply");
		reply.setMessage("hello " + data.getData());
		return reply;
	}

	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("server")) {
			FigCore.startServer(args);
		} else {
			FigCore.startClient(args, HelloClient.class);
		}
	}
}
