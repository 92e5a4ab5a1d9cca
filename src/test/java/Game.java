/*
 * Boots the game in headless MicroEmulator with a 240×320 screen and file record stores, then
 * drives it from tests. Keys go in through the display access. State comes out by reflection on
 * the canvas's private fields, because the canvas class comes from the MIDlet class loader and
 * test code can't name it. The start helpers build on each other: clearStores empties the stores,
 * start boots the game, restart goes through the opening screens to the main menu (screen 7), and
 * toMenuWith writes stores between a first start and the restart. Every wait polls with a timeout
 * and fails with an AssertionError.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game started in headless MicroEmulator, as the start command starts it (its own
 * MIDlet class loader, record stores on disk), driven by key codes the canvas gets.
 */
public class Game {
	/**
	 * These are raw key codes passed straight to the canvas: negative values for the soft keys,
	 * fire and the arrows.
	 */
	static final int F1 = -6, F2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * Held as Object because its class belongs to the game's class loader.
	 */
	final Object canvas;

	private Game(Object canvas) {
		this.canvas = canvas;
	}

	/** Removes the record stores that earlier starts left. */
	static void clearStores() {
		// File record stores live under this directory, so deleting it starts the next run with no
		// saves.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because a directory must be empty before File.delete removes
		// it.
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Starts the game; a game started before is stopped first. */
	static Game start() throws Exception {
		// The previous start's game loop is found by BirdGameCanvas.run on its stack and stopped,
		// so two loops never drive the shared display.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().equals("BirdGameCanvas") && element.getMethodName().equals("run")) {
					thread.stop();
				}
			}
		}
		// The game reads its app properties, such as BillingType, from game.jad. The 240×320 size
		// matches the pixel positions the tests read.
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "file", "--propertiesjad", "game.jad", "cMIDlet" });
		// Polls 200 times at 50 ms, about ten seconds. The class is compared by name because the
		// test's own BirdGameCanvas would be a different class.
		for (int i = 0; i < 200; i++) {
			DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
			if (access != null && access.getCurrent() != null && access.getCurrent().getClass().getName().equals("BirdGameCanvas")) {
				return new Game(access.getCurrent());
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the game did not start");
	}

	/** Starts the game with no record stores and goes to the main menu. */
	static Game toMenu() throws Exception {
		clearStores();
		return restart();
	}

	/** Starts the game and goes from the logos through the prompts to the main menu. */
	static Game restart() throws Exception {
		Game game = start();
		game.waitFor(41);
		game.go(FIRE, 10);
		game.go(F2, 7);
		return game;
	}

	/** Starts the game with these record stores written first, and goes to the main menu. */
	static Game toMenuWith(String[] names, byte[][] data) throws Exception {
		clearStores();
		// The stores are written between two starts: restart boots the game again, so the new game
		// reads them on its way to the menu.
		start();
		for (int i = 0; i < names.length; i++) {
			writeStore(names[i], data[i]);
		}
		return restart();
	}

	/** The game's save (record store jilua): normal mode open or not, the level. */
	static byte[] save(boolean standardUnlocked, int level) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream output = new java.io.DataOutputStream(bytes);
		output.writeBoolean(standardUnlocked);
		// Writes zeros for five longs and fifteen ints, 100 bytes, so the record is 105 bytes with
		// the level in the last four, low byte last.
		output.write(new byte[5 * 8 + 15 * 4]);
		output.writeInt(level);
		return bytes.toByteArray();
	}

	static byte[] number(int value) {
		// Same big-endian order as DataOutputStream.writeInt: 500 gives 0, 0, 1, -12.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** Moves the main menu's cursor to the entry and chooses it. */
	void choose(int entry) throws Exception {
		// Moves one entry at a time, reading menuCursor again after each press.
		while (getInt("menuCursor") != entry) {
			press(getInt("menuCursor") < entry ? DOWN : UP);
		}
		press(F1);
	}

	/** Chooses the main menu's start, the normal mode and its title, and waits for play. */
	void startNormal() throws Exception {
		choose(0);
		waitFor(30);
		go(F1, 50);
		go(F1, 0);
	}

	boolean is(String name) throws Exception {
		// The field must be boolean; Field.get boxes it as a Boolean.
		return ((Boolean) get(name)).booleanValue();
	}

	/** Waits until the bird has crashed and the revive offer shows. */
	void crash() throws Exception {
		waitFor(73);
	}

	void keyDown(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	void keyUp(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	/** A key held for a few frames, as a player presses it. */
	void press(int code) throws InterruptedException {
		keyDown(code);
		Thread.sleep(150);
		keyUp(code);
		Thread.sleep(100);
	}

	/** Presses the key and waits for the screen it leads to. */
	void go(int code, int screen) throws Exception {
		press(code);
		waitFor(screen);
	}

	int screen() throws Exception {
		return getInt("screen");
	}

	void waitFor(int screen) throws Exception {
		// Up to 400 polls of 25 ms, about ten seconds. The error names the screen actually
		// reached. The extra 100 ms passes before the caller goes on.
		for (int i = 0; i < 400 && screen() != screen; i++) {
			Thread.sleep(25);
		}
		if (screen() != screen) {
			throw new AssertionError("expected screen " + screen + " but was " + screen());
		}
		Thread.sleep(100);
	}

	Object get(String name) throws Exception {
		// getDeclaredField finds only fields declared on the canvas class itself, private ones
		// included.
		Field field = canvas.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	void setInt(String name, int value) throws Exception {
		Field field = canvas.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(canvas, value);
	}

	int getInt(String name) throws Exception {
		// Number covers byte, short, int and long fields alike.
		return ((Number) get(name)).intValue();
	}

	/** Calls a static method of a class as the game loaded it (the stand-ins). */
	Object call(String className, String method, Class type, Object argument) throws Exception {
		// The class is loaded through the canvas's class loader, so the call reaches the statics
		// the running game uses and not a second copy of the class. A primitive parameter type
		// such as boolean.class takes a boxed argument.
		Method m = canvas.getClass().getClassLoader().loadClass(className).getMethod(method, type == null ? new Class[0] : new Class[] { type });
		return m.invoke(null, type == null ? new Object[0] : new Object[] { argument });
	}

	Object staticField(String className, String name) throws Exception {
		// getField finds public fields only.
		return canvas.getClass().getClassLoader().loadClass(className).getField(name).get(null);
	}

	/** The colour on the screen at x, y (RGB). */
	int pixel(int x, int y) {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
		// Reads the emulator's display image directly and masks off alpha, so the value compares
		// with colour.
		return image.getRGB(x, y) & 0xffffff;
	}

	/** The flat colour of a placeholder picture. */
	static int colour(String png) throws Exception {
		// Reads the top-left pixel, so a match anywhere the picture is drawn needs the picture to
		// be one colour throughout.
		return ImageIO.read(new File("src/main/resources/" + png + ".png")).getRGB(0, 0) & 0xffffff;
	}

	/**
	 * Whether the picture shows at x, y within two seconds. The game paints straight into the
	 * screen, so a read may fall inside a frame; it reads often to catch a finished one.
	 */
	boolean shows(String png, int x, int y) throws Exception {
		int colour = colour(png);
		// 1000 polls of at least 2 ms each.
		for (int i = 0; i < 1000; i++) {
			if (pixel(x, y) == colour) {
				return true;
			}
			Thread.sleep(2);
		}
		return false;
	}

	static void writeStore(String name, byte[] data) throws Exception {
		// Adds record 1 to a new store or replaces it, the same one-record layout PurchaseItem
		// writes.
		RecordStore store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	static byte[] readStore(String name) throws Exception {
		// Throws if the store does not exist, because create is false.
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	/** The i-th value of an int array field. */
	int at(String name, int i) throws Exception {
		return ((int[]) get(name))[i];
	}

	/**
	 * Plays as a player would, holding fire to climb and letting go to fall, until the field
	 * holds the value, the bird crashes, the level is clear, the screen changes or the time runs
	 * out. It keeps clear of the clouds and flies to stray birds; with intoCloud it flies into
	 * the next cloud.
	 */
	void flyUntil(String field, int value, long millis, boolean intoCloud) throws Exception {
		int[] spans = (int[]) get("obstacleHeights");
		int[] depths = (int[]) get("obstacleWidths");
		int[] insets = (int[]) get("obstacleInset");
		boolean holding = false;
		long end = System.currentTimeMillis() + millis;
		// Screen 0 is play; leaving it ends the loop along with the other stops.
		while (System.currentTimeMillis() < end && screen() == 0 && !is("dead") && !is("levelClear") && getInt(field) != value) {
			// No input is sent during the countdown or the intro.
			if (is("countdownActive") || is("showIntro")) {
				Thread.sleep(5);
				continue;
			}
			int bird = getInt("birdX");
			int next = -1;
			for (int i = 0; i < 2; i++) {
				int type = at("obstacleType", i);
				// The next obstacle is the nearer of the two whose far edge, X plus width minus
				// inset, is still past 76.
				if (at("obstacleX", i) + depths[type] - insets[type] > 76 && (next == -1 || at("obstacleX", i) < at("obstacleX", next))) {
					next = i;
				}
			}
			int type = at("obstacleType", next);
			int left = at("obstacleY", next);
			int right = left + spans[type];
			int target;
			int strayBirdX = getInt("strayBirdX");
			int strayBirdY = getInt("strayBirdY");
			if (intoCloud) {
				// Aims 13 under the middle of the cloud's span.
				target = (left + right) / 2 - 13;
			} else if (is("strayBirdVisible") && strayBirdY > 70 && strayBirdY < 400 && strayBirdY < at("obstacleX", next)) {
				target = strayBirdX - 10;
			} else {
				int below = left - 21 - 44;
				int above = 166 - (right - 6);
				// Takes the lower gap when the bird is already under it and the gap is at least 25
				// wide, or when the lower gap is wider and the bird isn't already above an upper
				// gap of 25 or more. Example: left 100, right 140 gives below 35 and above 32; a
				// bird at 60 takes the lower gap, target (44 + 79) / 2 = 61.
				if (bird <= left - 21 && below >= 25 || below > above && !(bird >= right - 6 && above >= 25)) {
					target = (44 + left - 21) / 2;
				} else {
					target = (right - 6 + 166) / 2;
				}
			}
			// Fire is held while the bird is below target − 6 and released at or above it. The key
			// changes only when that line is crossed, so no repeated events are sent. With target
			// 61, the bird climbs until 55 and then falls.
			if (bird < target - 6 && !holding) {
				keyDown(FIRE);
				holding = true;
			} else if (bird >= target - 6 && holding) {
				keyUp(FIRE);
				holding = false;
			}
			Thread.sleep(5);
		}
		// Releases fire so the key isn't left down for whatever the test does next.
		if (holding) {
			keyUp(FIRE);
		}
	}
}
