package cool.taomu.software.fig.entity;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * The message data that Subscriber methods receive, sent as base64 of its UTF-8 JSON.
 */
@Accessors
public class FigData<T> {
	private T data;

	@Pure
	public T getData() {
		return this.data;
	}

	public void setData(final T data) {
		this.data = data;
	}
}
