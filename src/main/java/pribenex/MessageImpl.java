/*
 * Keeps the address given at construction, which setAddress may replace. getTimestamp always
 * returns null.
 */
package pribenex;

import java.util.Date;

import javax.wireless.messaging.Message;

/**
 * What the simulated SMS connection's messages share: their address.
 */
abstract class MessageImpl implements Message {
	private String address;

	MessageImpl(String address) {
		this.address = address;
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
