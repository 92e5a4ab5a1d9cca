/*
 * The payload text starts as an empty string rather than null and is replaced by whatever
 * setPayloadText is given.
 */
package pribenex;

import javax.wireless.messaging.TextMessage;

/**
 * A text message of the simulated SMS connection.
 */
public class TextMessageImpl extends MessageImpl implements TextMessage {
	String data = "";

	public TextMessageImpl(String type, String address) {
		super(address);
	}

	public String getPayloadText() {
		return data;
	}

	public void setPayloadText(String data) {
		this.data = data;
	}
}
