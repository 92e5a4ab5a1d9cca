/*
 * startApp can run again after a pause, so the static midlet makes sure the canvas is built only
 * on the first call, while every call shows it again.
 */
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the JAD names: creates the game's canvas once and shows it.
 */
public class cMIDlet extends MIDlet {
	static cMIDlet midlet;
	private BirdGameCanvas canvas;

	protected void startApp() {
		if (midlet == null) {
			midlet = this;
			canvas = new BirdGameCanvas();
		}
		canvas.showCanvas();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
