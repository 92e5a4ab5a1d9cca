package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not have.
 * Nokia turns counter-clockwise, so 90 is MIDP's TRANS_ROT270 and 270 is TRANS_ROT90;
 * the drawing is handed on to Graphics.drawRegion.
 */
public class DirectGraphics {

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		int transform = Sprite.TRANS_NONE;
		// Flips and combined manipulations are drawn untransformed here, unlike Nokia's
		// DirectGraphics, which applies them.
		if (manipulation == 90) {
			transform = Sprite.TRANS_ROT270;
		} else if (manipulation == 270) {
			transform = Sprite.TRANS_ROT90;
		} else if (manipulation == 180) {
			transform = Sprite.TRANS_ROT180;
		}
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
}
