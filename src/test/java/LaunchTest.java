/*
 * Follows a first start with no stores: screen 2 with a 0xfafafa background, the second logo once
 * logoTick reaches 30, then screen 41. FIRE leads to the music question on screen 10, and F1 turns
 * music on. Screens 1 and 7 follow, with the title and menu drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {

	@Test
	public void logosPromptsAndMusicQuestionLeadToTheMainMenu() throws Exception {
		Game.clearStores();
		Game game = Game.start();
		assertEquals(2, game.screen());
		Thread.sleep(200);
		assertEquals(0xfafafa, game.pixel(120, 160));
		for (int i = 0; i < 100 && game.getInt("logoTick") < 30; i++) {
			Thread.sleep(30);
		}
		assertTrue(game.shows("logo2", 120, 160));
		game.waitFor(41);
		game.go(Game.FIRE, 10);
		assertTrue(game.shows("is_music", 120, 160));
		game.press(Game.F1);
		assertEquals(Boolean.TRUE, game.get("musicPlaying"));
		game.waitFor(1);
		game.waitFor(7);
		assertTrue(game.shows("title", 120, 20));
		assertTrue(game.shows("menuStart", 20, 160));
	}
}
