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
		for (int row = 0; row < 20; row += 19) {
			assertEquals(1, tileAt.invoke(map, new Object[] { 0, row, 0 }));
			assertEquals(1, tileAt.invoke(map, new Object[] { 0, row, 14 }));
			assertEquals(0, tileAt.invoke(map, new Object[] { 0, row, 7 }));
		}
	}

	@Test
	public void aBirdLeftToFallCrashesOnTheGroundAndOneHeldUpOnTheSky() throws Exception {
		Game game = play();
		while (((Boolean) game.get("countdownActive")).booleanValue() || ((Boolean) game.get("showIntro")).booleanValue()) {
			Thread.sleep(10);
		}
		for (int i = 0; i < 100 && !((Boolean) game.get("dead")).booleanValue(); i++) {
			Thread.sleep(20);
		}
		assertTrue(game.getInt("birdX") < 40);
		game.waitFor(73);
		game.press(Game.F1);
		game.waitFor(0);
		assertTrue(!game.is("dead") && game.is("invincible"));
		assertEquals(0, ((java.util.Vector) game.staticField("pribenex.Connector", "opened")).size());
		game.keyDown(Game.FIRE);
		for (int i = 0; i < 300 && !((Boolean) game.get("dead")).booleanValue(); i++) {
			Thread.sleep(20);
		}
		game.keyUp(Game.FIRE);
		assertTrue(((Boolean) game.get("dead")).booleanValue());
		assertTrue(game.getInt("birdX") >= 171);
	}
}
