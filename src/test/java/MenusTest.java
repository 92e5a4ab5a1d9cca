/*
 * Walks the in-game menu (screen 3, opened with F1 during play) and the main menu's music,
 * more-games and exit entries, checking each by the screen reached or the picture drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenusTest {

	@Test
	public void theInGameMenusEntries() throws Exception {
		Game game = PlayFieldTest.play();
		game.go(Game.F1, 3);
		assertTrue(game.shows("gameMenu0", 208, 160));
		game.go(Game.F2, 0);
		game.go(Game.F1, 3);
		game.press(Game.LEFT);
		game.press(Game.FIRE);
		// One LEFT and FIRE shows the weikaiqi message, and the menu is still on screen 3 a moment
		// later.
		assertTrue(game.shows("weikaiqi", 120, 160));
		Thread.sleep(1200);
		assertEquals(3, game.screen());
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		game.go(Game.FIRE, 22);
		// Screen 22 shows the sound setting; F1 switches it from close to open.
		assertTrue(game.shows("close", 120, 170));
		game.press(Game.F1);
		assertTrue(game.shows("open", 120, 170));
		game.go(Game.F2, 3);
		game.press(Game.LEFT);
		game.go(Game.F1, 20);
		game.go(Game.F2, 3);
		game.press(Game.LEFT);
		game.go(Game.FIRE, 98);
		game.go(Game.F2, 3);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		// After the five RIGHT presses the cursor is on entry 0, and FIRE on it returns to play
		// without a crash.
		assertEquals(0, game.getInt("menuIndex"));
		game.go(Game.FIRE, 0);
		assertFalse(game.is("dead"));
	}

	@Test
	public void theMainMenusMusicMoreGamesAndExit() throws Exception {
		final Vector messages = new Vector();
		// Collects the texts MicroEmulator reports through its message listener, where the
		// more-games request shows up.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.addElement(text);
			}
		});
		Game game = Game.toMenu();
		game.choose(5);
		game.waitFor(22);
		assertTrue(game.shows("close", 120, 170));
		game.press(Game.F1);
		assertTrue(game.shows("open", 120, 170));
		game.go(Game.F2, 7);
		game.choose(4);
		Thread.sleep(300);
		assertTrue(messages.toString().indexOf("http://localhost/") != -1);
		game.choose(9);
		game.waitFor(99);
		game.go(Game.F2, 7);
		game.choose(9);
		game.waitFor(99);
		// F1 on screen 99 ends the MIDlet, so the emulator's current MIDlet changes.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		game.press(Game.F1);
		Thread.sleep(300);
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
