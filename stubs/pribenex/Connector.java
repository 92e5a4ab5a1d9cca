package pribenex;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Stand-in for the carrier's SMS billing, which can't be had. It answers unpaid: open()
 * refuses, so no purchase goes through. Only a test's own call to setPaid(true) makes it
 * hand out a MessageConnectionImpl, the simulated send. The numbers opened are kept in opened.
 */
public class Connector {

	private static boolean paid = false;
	public static Vector opened = new Vector();

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static Connection open(String address) throws IOException {
		opened.addElement(address);
		if (!paid) {
			throw new IOException("unpaid");
		}
		return new MessageConnectionImpl("text");
	}
}
