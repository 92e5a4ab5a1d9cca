/*
 * load reads a map file into static caches shared by every TileMap, keyed by file name and by
 * layer name. Each file and picture is therefore read once per run, and instances loaded from the
 * same file share the same tile arrays. load must run before tileAt or draw, which index those
 * arrays. draw walks each layer row by row and skips rows outside a 320-pixel-high screen and
 * tiles of value 0.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scrolling ground and sky of the play screen. A map file holds the tile width and
 * height, the columns and the rows, then a byte a tile for each layer, row by row. Tile
 * value v draws the v-th tile of the layer's image; on layer 0 a tile of value 1 is solid.
 */
public class TileMap {
	static Hashtable dataCache;
	static Hashtable imageCache;
	int tileWidth;
	int tileHeight;
	int columns;
	int rows;
	private byte[][] layers;
	private Image[] images;

	public void load(String mapFile, String[] layerNames) throws IOException {
		if (dataCache == null) {
			dataCache = new Hashtable();
		}
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		Object[] data = (Object[]) dataCache.get(mapFile);
		if (data == null) {
			// The four header ints are read big-endian. readFully throws EOFException if the file
			// holds fewer than columns×rows bytes for any layer name.
			DataInputStream input = new DataInputStream(getClass().getResourceAsStream(mapFile));
			int[] size = new int[4];
			for (int i = 0; i < 4; i++) {
				size[i] = input.readInt();
			}
			byte[][] tiles = new byte[layerNames.length][size[2] * size[3]];
			for (int i = 0; i < tiles.length; i++) {
				input.readFully(tiles[i]);
			}
			input.close();
			data = new Object[] { size, tiles };
			dataCache.put(mapFile, data);
		}
		int[] size = (int[]) data[0];
		tileWidth = size[0];
		tileHeight = size[1];
		columns = size[2];
		rows = size[3];
		layers = (byte[][]) data[1];
		images = new Image[layerNames.length];
		for (int i = 0; i < layerNames.length; i++) {
			images[i] = (Image) imageCache.get(layerNames[i]);
			if (images[i] == null) {
				images[i] = Image.createImage("/" + layerNames[i] + ".png");
				imageCache.put(layerNames[i], images[i]);
			}
		}
	}

	public int tileAt(int layer, int row, int column) {
		// Tiles are stored row by row: with 15 columns, row 2 column 3 is index 33.
		return layers[layer][row * columns + column];
	}

	public void draw(Graphics graphics, int x, int y, int anchor) {
		for (int layer = 0; layer < layers.length; layer++) {
			for (int row = 0; row < rows; row++) {
				int top = y + row * tileHeight;
				// A row is drawn only if some part of it falls between y 0 and 320.
				if (top + tileHeight <= 0 || top >= 320) {
					continue;
				}
				for (int column = 0; column < columns; column++) {
					int tile = tileAt(layer, row, column);
					// Bytes are signed, so values above 127 read as negative and, like 0, draw
					// nothing.
					if (tile > 0) {
						// Tile 3 with 16-pixel tiles copies the strip starting at x 32 of the
						// layer picture. Anchor 20 is TOP|LEFT.
						graphics.drawRegion(images[layer], (tile - 1) * tileWidth, 0, tileWidth, tileHeight, 0, x + column * tileWidth, top, 20);
					}
				}
			}
		}
	}
}
