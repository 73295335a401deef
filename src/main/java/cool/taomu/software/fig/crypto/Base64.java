/*
 * Holds bytes for standard base64 decoding; decode throws IllegalArgumentException on malformed
 * input.
 */
package cool.taomu.software.fig.crypto;

/**
 * Base64编解码
 *
 */
public class Base64 {

	private final byte[] bytes;

	public Base64(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Standard base64 decoding.
	 */
	public byte[] decode() {
		return java.util.Base64.getDecoder().decode(bytes);
	}
}
