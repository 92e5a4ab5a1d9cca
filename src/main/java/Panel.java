import javax.microedition.lcdui.Graphics;

/**
 * The see-through panel behind the purchase and shop texts.
 */
public class Panel {

	public static void draw(Graphics graphics, int argb, int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
	}
}
