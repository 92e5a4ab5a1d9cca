/*
 * Checks the text screens. TextWrapper.wrap is loaded through the canvas's class loader and called
 * by reflection, so it is the class the game runs, and its effect on the game's scroll fields can
 * be read. The menu, help and about tests move through the screens by key presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextScreensTest {

	@Test
	public void wrapBreaksAtTheNewlineAndNeverPassesTheWidth() throws Exception {
		Game game = Game.start();
		Method wrap = game.canvas.getClass().getClassLoader().loadClass("TextWrapper").getMethod("wrap",
				new Class[] { String.class, int.class, Font.class, char.class });
		// In MIDP, 64, 0 and 8 are FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL. The width limit
		// is the width of "cdefgh" in this font, so the second line must hold exactly those six
		// letters.
		Font font = Font.getFont(64, 0, 8);
		// scrollOffset is set away from zero first, so the check below can show that wrap resets
		// it to 0.
		game.setInt("scrollOffset", -13);
		String[] lines = (String[]) wrap.invoke(null, new Object[] { "ab\ncdefghijklmnopqrstuvwxyz", Integer.valueOf(font.stringWidth("cdefgh")), font, Character.valueOf('\n') });
		assertEquals("ab", lines[0]);
		assertEquals("cdefgh", lines[1]);
		StringBuffer rest = new StringBuffer();
		// From the second line on, every line fits the width, and together the lines give back the
		// text after the newline with nothing lost; the newline itself is not kept.
		for (int i = 1; i < lines.length; i++) {
			assertTrue(font.stringWidth(lines[i]) <= font.stringWidth("cdefgh"));
			rest.append(lines[i]);
		}
		assertEquals("cdefghijklmnopqrstuvwxyz", rest.toString());
		assertEquals(lines.length, game.getInt("maxScrollRows"));
		assertEquals(0, game.getInt("scrollOffset"));
	}

	@Test
	public void theMainMenuHasTheGameCentresTenEntries() throws Exception {
		Game game = Game.toMenu();
		// Twelve presses down on a ten-entry menu end at index 9, so the cursor stops on the last
		// entry instead of wrapping.
		for (int i = 0; i < 12; i++) {
			game.press(Game.DOWN);
		}
		assertEquals(9, game.getInt("menuCursor"));
		assertTrue(game.shows("menuExit", 20, 160));
		game.press(Game.UP);
		assertTrue(game.shows("menuAbout", 20, 160));
	}

	@Test
	public void theHelpFitsItsWindowAndTheAboutShowsTheSettingsTextAndScrollsDownAndBack() throws Exception {
		Game game = Game.toMenu();
		// Entry 7 opens screen 20, where LEFT leaves scrollOffset at 0 because the help text fits
		// its window.
		game.choose(7);
		game.waitFor(20);
		game.press(Game.LEFT);
		assertEquals(0, game.getInt("scrollOffset"));
		game.go(Game.F2, 7);
		game.choose(8);
		game.waitFor(21);
		String[] lines = (String[]) game.get("textLines");
		assertEquals("Bird game", lines[0]);
		assertEquals("Version 1.0", lines[1]);
		// Holding LEFT for 500 ms must scroll the about text by exactly two line heights, counted
		// negative. Holding RIGHT for the same time must bring it back to 0.
		game.keyDown(Game.LEFT);
		Thread.sleep(500);
		game.keyUp(Game.LEFT);
		int height = Font.getFont(64, 0, 8).getHeight();
		assertEquals(-2 * height, game.getInt("scrollOffset"));
		game.keyDown(Game.RIGHT);
		Thread.sleep(500);
		game.keyUp(Game.RIGHT);
		assertEquals(0, game.getInt("scrollOffset"));
		game.go(Game.F2, 7);
	}
}
