/*
 * Fills a buffer with one ARGB colour and draws it with alpha on, so the panel blends over
 * whatever is beneath it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The see-through panel behind the purchase and shop texts.
 */
public class Panel {
	// The panel is drawn every frame: its pixels are kept while the colour stays.
	private static int[] pixels = new int[0];
	private static int colour;

	public static void draw(Graphics graphics, int argb, int x, int y, int width, int height) {
		// The buffer only grows. A new colour or a larger area refills all of it, so the same
		// colour at the same or a smaller size does no filling.
		if (pixels.length < width * height || colour != argb) {
			pixels = new int[Math.max(pixels.length, width * height)];
			colour = argb;
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb;
			}
		}
		graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
	}
}
