/*
 * wrap is a static line breaker that also resets the canvas's scroll state. The constructor parses
 * one settings file into a table for one model. The getters read that table and give an empty
 * string, 0 or false for any key that is absent or malformed.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks the text screens into lines, and reads the game's settings for one handset model
 * from a UTF-8 file of "model.key=value" lines.
 */
public class TextWrapper {
	private Hashtable settings = new Hashtable();

	// Breaks text at the newline character and wherever the next character would pass width.
	public static String[] wrap(String text, int width, Font font, char newline) {
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == newline) {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int charWidth = font.charWidth(c);
			// The i > start guard puts a character wider than width on a line of its own instead
			// of producing empty lines. Example: with width 10 and every character 4 wide, "abcd"
			// breaks before the third character, giving "ab" and "cd".
			if (lineWidth + charWidth > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
				lineWidth = 0;
			}
			lineWidth += charWidth;
		}
		// The remainder is always added, so empty text gives one empty line and text ending in the
		// newline character gives a trailing empty line.
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		// Every wrap sets the canvas's scroll limit to the new line count and its offset back to
		// 0.
		BirdGameCanvas.maxScrollRows = result.length;
		BirdGameCanvas.scrollOffset = 0;
		return result;
	}

	public TextWrapper(String file, String model) {
		try {
			InputStream input = getClass().getResourceAsStream(file);
			InputStreamReader reader = new InputStreamReader(input, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				// A line ends at '\n' or at the end of input. trim drops a trailing '\r' and
				// surrounding spaces, so CRLF files parse the same.
				if (c == -1 || c == '\n') {
					String text = line.toString().trim();
					int separator = text.indexOf('=');
					// For model M, the line "M.priceUnit=2" stores key priceUnit with value "2".
					// Spaces around '=' stay in the key and the value, and a later line with the
					// same key replaces the earlier one.
					if (text.startsWith(model + ".") && separator > 0) {
						String value = text.substring(separator + 1);
						// "\n" in a value stands for a line break.
						for (int escape = value.indexOf("\\n"); escape != -1; escape = value.indexOf("\\n")) {
							value = value.substring(0, escape) + '\n' + value.substring(escape + 2);
						}
						settings.put(text.substring(model.length() + 1, separator), value);
					}
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			} while (c != -1);
			reader.close();
		} catch (Exception e) {
			// Any failure, such as a missing resource, ends the read; the lines already parsed
			// stay in the table.
			e.printStackTrace();
		}
	}

	private String get(String key) {
		String value = (String) settings.get(key);
		return value == null ? "" : value;
	}

	/**
	 * An absent key reads as "", which fails to parse, so it gives 0 like any other non-numeric
	 * value.
	 */
	private int getInt(String key) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int priceTotal() {
		return getInt("priceTotal");
	}

	public int priceUnit() {
		return getInt("priceUnit");
	}

	public String helpText() {
		return get("about");
	}

	public boolean hasGameCenter() {
		// Only the exact text "true" counts; any other value, or a missing key, is false.
		return "true".equals(get("gameCenter"));
	}

	public String gameCenterUrl() {
		return get("gameCenterUrl");
	}

	public boolean isStandardMode() {
		return "true".equals(get("standardMode"));
	}

	public int gameMode() {
		return getInt("gameMode");
	}

	public boolean isChallengeUnlocked() {
		return "true".equals(get("challengeUnlocked"));
	}

	public String purchaseText(int mode) {
		return get("purchaseText" + mode);
	}
}
