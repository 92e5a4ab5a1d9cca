/*
 * Plays through to a level's goal with Game.flyUntil and checks what follows: the trial's purchase
 * step, the level save and the score, and the challenge that the fourth level's goal opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class LevelTest {

	// Plays until the level's goal or the purchase text; a crash is revived as the game offers.
	static void playToGoal(Game game) throws Exception {
		while (game.screen() == 0 && !game.is("levelClear")) {
			// With −1 as the value for passedCount, flyUntil returns only on a crash, the goal, a
			// screen change or its ten-minute limit, as long as the counter never holds −1.
			game.flyUntil("passedCount", -1, 600000, false);
			if (game.is("dead")) {
				// After a crash, F1 accepts the revive offer (73). F1 also answers screen 66
				// whenever it appears, until play resumes.
				game.waitFor(73);
				game.press(Game.F1);
				while (game.screen() != 0) {
					if (game.screen() == 66) {
						game.press(Game.F1);
					}
					Thread.sleep(50);
				}
			}
		}
	}

	@Test
	public void theTrialEndsAtTheFirstGoalThenTheLevelIsSavedAndTheNextStarts() throws Exception {
		Game game = PlayFieldTest.play();
		playToGoal(game);
		game.waitFor(65);
		assertTrue(game.getInt("scoreTotal") >= 1000);
		// Set through the game's class loader, so the purchase the next F1 starts counts as paid;
		// the 1.5 s sleep gives it time to finish.
		game.call("pribenex.Connector", "setPaid", boolean.class, Boolean.TRUE);
		game.press(Game.F1);
		Thread.sleep(1500);
		game.go(Game.F1, 66);
		game.go(Game.F1, 0);
		assertTrue(game.is("levelClear"));
		Thread.sleep(200);
		assertTrue(game.shows("gx", 120, 160));
		game.go(Game.F1, 100);
		game.go(Game.F1, 101);
		assertEquals(2, GameFlowTest.savedLevel());
		// qwe holds the normal mode's score as one big-endian int, which must equal normalScore.
		int points = new DataInputStream(new ByteArrayInputStream(Game.readStore("qwe"))).readInt();
		assertEquals(game.getInt("normalScore"), points);
		assertTrue(points > 0);
		game.go(Game.F1, 1);
		game.waitFor(0);
		assertEquals(2, game.getInt("currentLevel"));
		assertTrue(game.is("showIntro"));
	}

	@Test
	public void theFourthLevelsGoalOpensTheChallengeMode() throws Exception {
		// A level 4 save with a one-byte game_start record of 2. Paid is set before continuing.
		Game game = Game.toMenuWith(new String[] { "jilua", "game_start" }, new byte[][] { Game.save(true, 4), { 2 } });
		game.call("pribenex.Connector", "setPaid", boolean.class, Boolean.TRUE);
		game.choose(1);
		game.waitFor(0);
		playToGoal(game);
		assertTrue(game.getInt("scoreTotal") >= 2500);
		Thread.sleep(200);
		assertTrue(game.shows("tg", 120, 160));
		game.go(Game.F1, 258);
		game.go(Game.F1, 7);
		// The goal wrote 1 to game_tiaoZhan, and the mode screen now leads on to 50, where
		// ChallengeTest's locked case stayed at 30.
		assertEquals(1, Game.readStore("game_tiaoZhan")[0]);
		game.choose(0);
		game.waitFor(30);
		game.press(Game.RIGHT);
		game.go(Game.F1, 50);
	}
}
