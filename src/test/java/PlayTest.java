/*
 * Plays one run from the field that PlayFieldTest.play sets up, and checks the score, the switch
 * between day and night, and the loss of a follower in that order. Each flyUntil waits on a game
 * field, so every step starts from the state the one before it left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

	@Test
	public void cloudsPassedScoreDayAndNightGiveABonusAndAStrayBirdTakesAHit() throws Exception {
		Game game = PlayFieldTest.play();
		game.flyUntil("followerCount", 1, 20000, false);
		assertEquals(1, game.getInt("followerCount"));
		game.flyUntil("passedCount", 10, 30000, false);
		Thread.sleep(50);
		assertTrue(game.is("nightMode"));
		assertEquals(100, game.getInt("scoreTotal"));
		game.flyUntil("passedCount", 20, 30000, false);
		Thread.sleep(50);
		assertFalse(game.is("nightMode"));
		// The score goes from 100 after ten clouds to 300 after twenty, so the second ten clouds,
		// flown at night, add 200, twice what the first ten gave.
		assertEquals(300, game.getInt("scoreTotal"));
		game.flyUntil("followerCount", 0, 20000, true);
		Thread.sleep(50);
		assertEquals(0, game.getInt("followerCount"));
		assertFalse(game.is("dead"));
	}
}
