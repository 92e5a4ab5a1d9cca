/*
 * Tests the ranking and the score upload against sign-in. The ranking loads only after signing in
 * from it. An upload fails until main menu entry 2 has been chosen; after that, the uploaded 500
 * is the ranking's only row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommunityTest {

	@Test
	public void notSignedInTheRankingAsksToLogInAndF1SignsIn() throws Exception {
		Game game = Game.toMenu();
		game.choose(3);
		game.waitFor(87);
		assertTrue(game.is("rankLoading"));
		// Loading takes about a second; without sign-in it ends with rankLoaded still false.
		Thread.sleep(1500);
		assertFalse(game.is("rankLoading"));
		assertFalse(game.is("rankLoaded"));
		game.press(Game.F1);
		game.press(Game.RIGHT);
		Thread.sleep(1500);
		assertTrue(game.is("rankLoaded"));
		assertEquals(0, game.getInt("rankTab"));
		assertNull(((String[][]) game.get("rankTable"))[1][2]);
	}

	@Test
	public void anUploadFailsUntilSignedInThenTheScoreShowsInTheRanking() throws Exception {
		// qwe holds the score as a big-endian int, here 500, next to a level 2 save.
		Game game = Game.toMenuWith(new String[] { "jilua", "qwe" }, new byte[][] { Game.save(true, 2), Game.number(500) });
		upload(game);
		assertFalse(game.is("uploadOk"));
		game.go(Game.F2, 0);
		game.go(Game.F2, 7);
		game.choose(2);
		upload(game);
		assertTrue(game.is("uploadOk"));
		game.go(Game.F2, 0);
		game.go(Game.F2, 7);
		game.choose(3);
		game.waitFor(87);
		Thread.sleep(1500);
		String[][] table = (String[][]) game.get("rankTable");
		// Row 1 holds the score as text and the name; row 2's empty name shows that nothing else
		// was ranked.
		assertEquals("500", table[1][1]);
		assertEquals("player", table[1][2]);
		assertNull(table[2][2]);
	}

	// Continues the saved game, lets the bird crash, declines the revive and uploads.
	private static void upload(Game game) throws Exception {
		game.choose(1);
		game.waitFor(0);
		game.crash();
		game.go(Game.F2, 59);
		game.go(Game.F1, 555);
	}
}
