package pribenex;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

/**
 * A binary message of the simulated SMS connection.
 */
public class BinaryMessageImpl implements BinaryMessage {
	private final String type;
	private String address;
	private byte[] data;

	public BinaryMessageImpl(String type, String address) {
		this.type = type;
		this.address = address;
	}

	public byte[] getPayloadData() {
		return data;
	}

	public void setPayloadData(byte[] data) {
		this.data = data;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return null;
	}
}
