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
	static final int F1 = -6, F2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	final Object canvas;

	private Game(Object canvas) {
		this.canvas = canvas;
	}

	/** Removes the record stores that earlier starts left. */
	static void clearStores() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	/** Starts the game; a game started before is stopped first. */
	static Game start() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement element : thread.getStackTrace()) {
				if (element.getClassName().equals("BirdGameCanvas") && element.getMethodName().equals("run")) {
					thread.stop();
				}
			}
		}
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "file", "--propertiesjad", "game.jad", "cMIDlet" });
		for (int i = 0; i < 200; i++) {
			DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
			if (access != null && access.getCurrent() != null && access.getCurrent().getClass().getName().equals("BirdGameCanvas")) {
				return new Game(access.getCurrent());
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the game did not start");
	}

	/** Starts the game and goes from the logos through the prompts to the main menu. */
	static Game toMenu() throws Exception {
		Game game = start();
		game.waitFor(41);
		game.press(FIRE);
		game.waitFor(10);
		game.press(F2);
		game.waitFor(7);
		return game;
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

	int screen() throws Exception {
		return getInt("nextScreen");
	}

	void waitFor(int screen) throws Exception {
		for (int i = 0; i < 400 && screen() != screen; i++) {
			Thread.sleep(25);
		}
		if (screen() != screen) {
			throw new AssertionError("expected screen " + screen + " but was " + screen());
		}
		Thread.sleep(100);
	}

	Object get(String name) throws Exception {
		Field field = canvas.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	int getInt(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	/** Calls a static method of a class as the game loaded it (the stand-ins). */
	Object call(String className, String method, Class type, Object argument) throws Exception {
		Method m = canvas.getClass().getClassLoader().loadClass(className).getMethod(method, type == null ? new Class[0] : new Class[] { type });
		return m.invoke(null, type == null ? new Object[0] : new Object[] { argument });
	}

	Object staticField(String className, String name) throws Exception {
		return canvas.getClass().getClassLoader().loadClass(className).getField(name).get(null);
	}

	/** The colour on the screen at x, y (RGB). */
	int pixel(int x, int y) {
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
		return image.getRGB(x, y) & 0xffffff;
	}

	/** The flat colour of a placeholder picture. */
	static int colour(String png) throws Exception {
		return ImageIO.read(new File("src/main/resources/" + png + ".png")).getRGB(0, 0) & 0xffffff;
	}

	boolean shows(String png, int x, int y) throws Exception {
		return pixel(x, y) == colour(png);
	}

	static void writeStore(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	static byte[] readStore(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
}
