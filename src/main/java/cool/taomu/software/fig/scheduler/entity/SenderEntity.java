/*
 * Mutable topic and message pair that publishers enqueue and the scheduler routes by topic.
 */
package cool.taomu.software.fig.scheduler.entity;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.ToString;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

@Accessors
@ToString
public class SenderEntity {
    /**
     * Compared with each subscriber annotation's value, and if left null the entry reaches no
     * subscriber.
     */
    private String topic;
    /**
     * Passed unchanged to every matching subscriber's message method.
     */
    private String message;

	@Pure
	public String getTopic() {
		return this.topic;
	}
	
	public void setTopic(final String topic) {
		this.topic = topic;
	}
	
	@Pure
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(final String message) {
		this.message = message;
	}
	
	@Override
	@Pure
	public String toString() {
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("topic", this.topic);
		b.add("message", this.message);
		return b.toString();
	}
}
