/*
 * Tests the challenge mode through the Game driver. With no records, choosing it on the mode
 * screen shows a message and the screen stays. With a one-byte game_tiaoZhan record of 1, the mode
 * opens. A timed flight is then paused by hiding the canvas, and the finished time and the entered
 * letters end up in the jilua save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ChallengeTest {

	@Test
	public void lockedUntilTheNormalModeIsDone() throws Exception {
		Game game = Game.toMenu();
		game.choose(0);
		game.waitFor(30);
		game.press(Game.RIGHT);
		game.press(Game.F1);
		Thread.sleep(100);
		// The message shows for a moment, and the screen is still 30, the one choose(0) led to.
		assertTrue(game.shows("xj", 120, 160));
		Thread.sleep(1200);
		assertEquals(30, game.screen());
	}

	@Test
	public void aTimedFlightPausedWhenHiddenThenATopTimeTakesLettersIntoTheBestTimes() throws Exception {
		// This is the record LevelTest reads back as 1 after the fourth level's goal opens the
		// challenge.
		Game game = Game.toMenuWith(new String[] { "game_tiaoZhan" }, new byte[][] { { 1 } });
		game.choose(0);
		game.waitFor(30);
		game.press(Game.RIGHT);
		game.go(Game.F1, 50);
		assertTrue(game.shows("tzm", 120, 160));
		game.go(Game.F1, 0);
		assertEquals(8, ((Object[]) game.get("obstacleImages")).length);
		while (!game.is("timerRunning")) {
			Thread.sleep(5);
		}
		long start = System.currentTimeMillis();
		// Showing another displayable hides the canvas, which leads to screen 40. A second passes
		// before the canvas is shown again.
		MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("call"));
		game.waitFor(40);
		Thread.sleep(1000);
		MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent((javax.microedition.lcdui.Displayable) game.canvas);
		Thread.sleep(200);
		assertTrue(game.shows("zt", 120, 160));
		game.go(Game.F2, 0);
		game.crash();
		long flight = System.currentTimeMillis() - start;
		game.go(Game.F2, 23);
		game.press(Game.LEFT);
		game.press(Game.DOWN);
		game.press(Game.LEFT);
		game.press(Game.LEFT);
		game.go(Game.F1, 0);
		DataInputStream save = new DataInputStream(new ByteArrayInputStream(Game.readStore("jilua")));
		save.readBoolean();
		long best = save.readLong();
		// best is the first long after the boolean. Being more than a second under the measured
		// flight shows that the hidden second was not timed.
		assertTrue(best > 0 && best < flight - 1000);
		// Skipping the other four longs leaves the first three ints, which the LEFT, DOWN, LEFT,
		// LEFT presses on screen 23 are expected to have set to 1, 2, 0.
		save.skip(4 * 8);
		assertEquals(1, save.readInt());
		assertEquals(2, save.readInt());
		assertEquals(0, save.readInt());
		game.go(Game.F2, 7);
		game.choose(6);
		game.waitFor(23);
		assertTrue(game.shows("top", 220, 160));
		game.go(Game.F2, 7);
	}
}
