/*
 * Root of the JSON configuration; Gson fills mqtt from the object under the key "mqtt", leaving it
 * null when absent.
 */
package cool.taomu.software.fig.configure.entity;

import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * The configuration file, read with Gson.
 */
@Accessors(AccessorType.PUBLIC_GETTER)
public class ConfigureEntity {
	private MqttEntity mqtt;

	@Pure
	public MqttEntity getMqtt() {
		return this.mqtt;
	}
}
