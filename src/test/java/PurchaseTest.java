/*
 * Drives the purchase at the end of the trial against the Connector stub. While unpaid, open() is
 * refused and the game stays locked; after setPaid(true), two messages go out, game_start goes to
 * 1 and then to 2, and that value survives a restart. The last test checks MessageConnectionImpl
 * directly: its segment count, what it refuses, and that an interrupted send throws
 * InterruptedIOException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InterruptedIOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import pribenex.MessageConnectionImpl;

public class PurchaseTest {

	/**
	 * Opens the menu with the jilua store holding Game.save(false, 1), the state the tests below
	 * treat as a finished trial.
	 */
	static Game trialOver() throws Exception {
		return Game.toMenuWith(new String[] { "jilua" }, new byte[][] { Game.save(false, 1) });
	}

	@Test
	public void unpaidTheTrialsEndGivesTheRetryScreenAndStaysLocked() throws Exception {
		Game game = trialOver();
		game.choose(0);
		game.waitFor(65);
		assertTrue(game.shows("sms", 5, 160));
		game.go(Game.F1, 67);
		// The address is in opened even though open() threw, because Connector records it before
		// it checks paid.
		assertEquals(1, ((Vector) game.staticField("pribenex.Connector", "opened")).size());
		game.go(Game.F1, 65);
		game.go(Game.F2, 7);
		// game_start may not exist yet, and the catch allows for that; if it does exist, its first
		// byte must still be 0, the locked value.
		try {
			Game.readStore("game_start");
			assertEquals(0, Game.readStore("game_start")[0]);
		} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
		}
		game.choose(0);
		game.waitFor(65);
	}

	@Test
	public void paidTwoMessagesUnlockTheNormalModeForGood() throws Exception {
		Game game = trialOver();
		game.call("pribenex.Connector", "setPaid", boolean.class, Boolean.TRUE);
		game.choose(0);
		game.waitFor(65);
		game.press(Game.F1);
		// While the send completes, the game must stay on screen 65, with game_start at 1 after
		// the first of the two paid messages.
		Thread.sleep(1500);
		assertEquals(65, game.screen());
		assertEquals(1, Game.readStore("game_start")[0]);
		game.go(Game.F1, 66);
		Vector opened = (Vector) game.staticField("pribenex.Connector", "opened");
		assertEquals(2, opened.size());
		assertEquals("sms://10000000", opened.elementAt(1));
		game.go(Game.F1, 30);
		// The restart must read game_start back from the store, so the 2 seen afterwards shows
		// that the unlock outlived the run.
		game = Game.restart();
		game.choose(0);
		game.waitFor(30);
		assertEquals(2, Game.readStore("game_start")[0]);
	}

	@Test
	public void threeBirdsBoughtGiveThreeFollowers() throws Exception {
		// Starts with game_start already at 2, the unlocked state that the previous test ends in.
		Game game = Game.toMenuWith(new String[] { "game_start" }, new byte[][] { { 2 } });
		game.call("pribenex.Connector", "setPaid", boolean.class, Boolean.TRUE);
		game.startNormal();
		game.go(Game.F1, 3);
		game.press(Game.LEFT);
		game.go(Game.FIRE, 80);
		game.go(Game.F1, 81);
		game.go(Game.F1, 72);
		game.go(Game.F1, 66);
		assertEquals(3, game.getInt("followerCount"));
		game.go(Game.F1, 0);
	}

	@Test
	public void theSimulatedConnectionsRules() throws Exception {
		final MessageConnectionImpl connection = new MessageConnectionImpl("text");
		TextMessage message = (TextMessage) connection.newMessage("text");
		message.setPayloadText(repeat(70));
		// 70 characters is the one-segment limit of a UCS-2 encoded SMS, so one character more
		// must spill into a second segment.
		assertEquals(1, connection.numberOfSegments(message));
		message.setPayloadText(repeat(71));
		assertEquals(2, connection.numberOfSegments(message));
		// Only text messages can be created; any other type gives null rather than an exception.
		assertEquals(null, connection.newMessage("multipart"));
		try {
			// If send(null) returns instead of throwing IllegalArgumentException,
			// assertTrue(false) fails the test.
			connection.send(null);
			assertTrue(false);
		} catch (IllegalArgumentException e) {
		}
		final Message sent = message;
		final Object[] thrown = new Object[1];
		// The send runs on its own thread because it is expected to block. The test interrupts it
		// after 100 ms, and since a thread cannot throw to the test, the exception is caught into
		// thrown.
		Thread sender = new Thread() {
			public void run() {
				try {
					connection.send(sent);
				} catch (Exception e) {
					thrown[0] = e;
				}
			}
		};
		sender.start();
		Thread.sleep(100);
		sender.interrupt();
		sender.join();
		assertTrue(thrown[0] instanceof InterruptedIOException);
	}

	/**
	 * Returns length copies of 'x', or an empty string when length is 0 or less.
	 */
	private static String repeat(int length) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < length; i++) {
			text.append('x');
		}
		return text.toString();
	}
}
