package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which MicroEmulator does not have:
 * a Canvas in full-screen mode, so that the soft keys reach keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {

	/**
	 * Unlike Nokia's FullCanvas, this class lets addCommand go through without throwing.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
