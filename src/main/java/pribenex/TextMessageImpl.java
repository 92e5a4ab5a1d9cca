package pribenex;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/**
 * A text message of the simulated SMS connection.
 */
public class TextMessageImpl implements TextMessage {
	private final String type;
	private String address;
	String data = "";

	public TextMessageImpl(String type, String address) {
		this.type = type;
		this.address = address;
	}

	public String getPayloadText() {
		return data;
	}

	public void setPayloadText(String data) {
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
