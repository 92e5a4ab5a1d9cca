/*
 * Copies the JAD's billing values into static fields when an instance is built from the running
 * MIDlet; after that the static getters and smsCodes return them. The handset getters read system
 * properties on every call. Each value goes through property, so a missing one reads as an empty
 * string, never as null.
 */
import javax.microedition.midlet.MIDlet;

/**
 * The handset's values, from its system properties (empty where it has none), and the
 * publisher's billing settings, from the JAD: BillingType (0: the game writes each SMS
 * text itself; 1: texts and numbers come from smsCodes), ChannelCode and ServiceNumber.
 */
public class DeviceInfo {
	private static int billingType;
	private static String channelCode;
	private static String serviceNumber;

	/**
	 * Until this runs, channelCode and serviceNumber are null and billingType is 0. A BillingType
	 * that is missing, blank or not a whole number falls back to 0, because the empty string that
	 * property returns fails to parse.
	 */
	public DeviceInfo(MIDlet midlet) {
		try {
			billingType = Integer.parseInt(property(midlet.getAppProperty("BillingType")));
		} catch (NumberFormatException e) {
			billingType = 0;
		}
		channelCode = property(midlet.getAppProperty("ChannelCode"));
		serviceNumber = property(midlet.getAppProperty("ServiceNumber"));
	}

	private static String property(String value) {
		return value == null ? "" : value.trim();
	}

	public static int deviceType() {
		return billingType;
	}

	public static String[] channelInfo(int count) {
		return new String[] { channelCode, serviceNumber };
	}

	public static String deviceSerial() {
		return property(System.getProperty("com.nokia.mid.imei"));
	}

	public static String deviceLanguage() {
		return property(System.getProperty("microedition.locale"));
	}

	public static String deviceModel() {
		return property(System.getProperty("microedition.platform"));
	}

	public static String deviceVersion() {
		return property(System.getProperty("microedition.profiles"));
	}

	public static String deviceId() {
		return property(System.getProperty("com.nokia.mid.imsi"));
	}

	// The SMS text and number that buy an item of a game.
	public String[] smsCodes(int item, int gameId) {
		// With ChannelCode "AB", gameId 3 and item 2, the text is "AB 3 2", sent to ServiceNumber.
		return new String[] { channelCode + " " + gameId + " " + item, serviceNumber };
	}
}
