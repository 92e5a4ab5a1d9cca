/*
 * Tests the main menu's new game and continue against the jilua save, and the game over after a
 * crash. savedLevel reads the level back from the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameFlowTest {

	static int savedLevel() throws Exception {
		byte[] save = Game.readStore("jilua");
		// The level is the save's last int, big-endian, so its last byte equals the level for any
		// level under 128.
		return save[save.length - 1];
	}

	@Test
	public void aNewGameOverASaveAboveLevel1AsksFirst() throws Exception {
		Game game = Game.toMenuWith(new String[] { "jilua" }, new byte[][] { Game.save(true, 3) });
		game.choose(0);
		game.waitFor(30);
		game.press(Game.F1);
		// Over a level 3 save, starting a new game asks first. F2 plays on at level 3; accepting
		// later writes level 1 to the save before play.
		assertTrue(game.is("confirmOverwrite"));
		game.go(Game.F2, 0);
		assertEquals(3, game.getInt("currentLevel"));
		game.go(Game.F1, 3);
		game.press(Game.RIGHT);
		game.go(Game.FIRE, 98);
		game.go(Game.F1, 7);
		game.choose(0);
		game.waitFor(30);
		game.press(Game.F1);
		game.go(Game.F1, 50);
		assertTrue(game.shows("ptm", 120, 160));
		assertEquals(1, savedLevel());
		game.go(Game.F1, 0);
		assertEquals(1, game.getInt("currentLevel"));
	}

	@Test
	public void continueLoadsTheSavedLevelOrSaysTheSaveIsEmpty() throws Exception {
		Game game = Game.toMenuWith(new String[0], new byte[0][]);
		game.choose(1);
		// With no save, continue sets confirmOverwrite and stays on the main menu (screen 7) until
		// F1 clears it.
		assertTrue(game.is("confirmOverwrite"));
		assertEquals(7, game.screen());
		game.press(Game.F1);
		assertFalse(game.is("confirmOverwrite"));
		game = Game.toMenuWith(new String[] { "jilua" }, new byte[][] { Game.save(true, 2) });
		game.choose(1);
		game.waitFor(0);
		assertEquals(2, game.getInt("currentLevel"));
		assertTrue(game.shows("d2", 120, 160));
	}

	@Test
	public void aCrashEndsInGameOverWhereF1PlaysAgainAndF2GoesToTheMainMenu() throws Exception {
		Game game = PlayFieldTest.play();
		game.crash();
		// F2 declines the revive offer; the game over picture then shows on the play screen, and
		// F1 restarts with a countdown.
		game.go(Game.F2, 0);
		Thread.sleep(300);
		assertTrue(game.shows("gameOver", 120, 160));
		game.press(Game.F1);
		assertFalse(game.is("dead"));
		assertTrue(game.is("countdownActive"));
		game.crash();
		game.go(Game.F2, 0);
		game.go(Game.F2, 7);
	}
}
