/*
 * Holds the payload array as given, without copying it, and returns null until one is set.
 * MessageImpl keeps the address.
 */
package pribenex;

import javax.wireless.messaging.BinaryMessage;

/**
 * A binary message of the simulated SMS connection.
 */
public class BinaryMessageImpl extends MessageImpl implements BinaryMessage {
	private byte[] data;

	public BinaryMessageImpl(String type, String address) {
		super(address);
	}

	public byte[] getPayloadData() {
		return data;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}
}
