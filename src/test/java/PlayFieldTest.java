/*
 * Tests the play field: the day map's solid edges, and the crashes on the ground and the sky. play
 * starts a normal game from empty stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class PlayFieldTest {

	static Game play() throws Exception {
		Game game = Game.toMenu();
		game.startNormal();
		return game;
	}

	@Test
	public void theMapHoldsSolidEdgesAndAFreeMiddle() throws Exception {
		Game game = play();
		Object map = game.get("dayMap");
		Method tileAt = map.getClass().getMethod("tileAt", new Class[] { int.class, int.class, int.class });
		// row takes 0 and then 19. On layer 0, columns 0 and 14 are solid (1) and column 7 is
		// free.
		for (int row = 0; row < 20; row += 19) {
			assertEquals(1, tileAt.invoke(map, new Object[] { 0, row, 0 }));
			assertEquals(1, tileAt.invoke(map, new Object[] { 0, row, 14 }));
			assertEquals(0, tileAt.invoke(map, new Object[] { 0, row, 7 }));
		}
	}

	// Waits for the crash; returns where the bird was last seen flying.
	static int flightEnd(Game game) throws Exception {
		int seen = game.getInt("birdX");
		// Reads birdX before checking dead on each poll, so the value kept is from the last frame
		// still in flight. Polls about 3000 times at 2 ms.
		for (int i = 0; i < 3000 && !game.is("dead"); i++) {
			seen = game.getInt("birdX");
			Thread.sleep(2);
		}
		assertTrue(game.is("dead"));
		return seen;
	}

	@Test
	public void aBirdLeftToFallCrashesOnTheGroundAndOneHeldUpOnTheSky() throws Exception {
		Game game = play();
		while (game.is("countdownActive") || game.is("showIntro")) {
			Thread.sleep(10);
		}
		// Left to fall, the bird ends at 43 or lower. After the revive it is invincible, and the
		// empty opened vector shows that no connection was opened for the revive.
		assertTrue(flightEnd(game) <= 43);
		game.waitFor(73);
		game.go(Game.F1, 0);
		assertTrue(!game.is("dead") && game.is("invincible"));
		assertEquals(0, ((java.util.Vector) game.staticField("pribenex.Connector", "opened")).size());
		game.keyDown(Game.FIRE);
		// Holding fire, the bird ends at 165 or higher instead.
		assertTrue(flightEnd(game) >= 165);
		game.keyUp(Game.FIRE);
	}
}
