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
		game.press(Game.F1);
		game.waitFor(3);
		assertTrue(game.shows("gameMenu0", 208, 160));
		game.press(Game.F2);
		game.waitFor(0);
		game.press(Game.F1);
		game.waitFor(3);
		game.press(Game.LEFT);
		game.press(Game.FIRE);
		assertTrue(game.shows("weikaiqi", 120, 160));
		Thread.sleep(1200);
		assertEquals(3, game.screen());
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		game.press(Game.FIRE);
		game.waitFor(22);
		assertTrue(game.shows("close", 120, 170));
		game.press(Game.F1);
		assertTrue(game.shows("open", 120, 170));
		game.press(Game.F2);
		game.waitFor(3);
		game.press(Game.LEFT);
		game.press(Game.F1);
		game.waitFor(20);
		game.press(Game.F2);
		game.waitFor(3);
		game.press(Game.LEFT);
		game.press(Game.FIRE);
		game.waitFor(98);
		game.press(Game.F2);
		game.waitFor(3);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		game.press(Game.RIGHT);
		assertEquals(0, game.getInt("menuIndex"));
		game.press(Game.FIRE);
		game.waitFor(0);
		assertFalse(game.is("dead"));
	}

	@Test
	public void theMainMenusMusicMoreGamesAndExit() throws Exception {
		final Vector messages = new Vector();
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
		game.press(Game.F2);
		game.waitFor(7);
		game.choose(4);
		Thread.sleep(300);
		assertTrue(messages.toString().indexOf("http://localhost/") != -1);
		game.choose(9);
		game.waitFor(99);
		game.press(Game.F2);
		game.waitFor(7);
		game.choose(9);
		game.waitFor(99);
		Object midlet = MIDletBridge.getCurrentMIDlet();
		game.press(Game.F1);
		Thread.sleep(300);
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
