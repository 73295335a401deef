package cool.taomu.software.fig.configure.entity;

import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * The mqtt section of the configuration: where the broker listens and the clients connect.
 */
@Accessors(AccessorType.PUBLIC_GETTER)
public class MqttEntity {
	private String ip;
	private Integer port;
	private String username;
	private String password;

	@Pure
	public String getIp() {
		return this.ip;
	}

	@Pure
	public Integer getPort() {
		return this.port;
	}

	@Pure
	public String getUsername() {
		return this.username;
	}

	@Pure
	public String getPassword() {
		return this.password;
	}
}
