import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Every method first compares one of checkKey0..checkKey7 with the entry at the same index in
 * CheckTable.keys. On a mismatch it does nothing and returns 0, false or void.
 */
public class GameCanvas extends FullCanvas implements Runnable, PlayerListener {
	private static byte[][]		byteTables;
	private static byte[]		byteBuffer;
	private static int			storedValue;
	private static int			storedLimit;
	private static int[]		intValues;
	public static byte[]		sharedData;
	public static short			sharedValue;
	private static int			backgroundColor;
	private static int			scrollCounter;
	private static Image		backBuffer;
	private static Graphics		backBufferGraphics;
	private static short		bufferWidth;
	private static short		bufferHeight;
	private static short		bufferOffsetX;
	private static short		bufferOffsetY;
	private static boolean		redrawRequested;
	private static int			pendingScrollX;
	private static int			pendingScrollY;
	private static long			timestamp;
	private static int			tileImageCount;
	private static short[][]	tileImageInfo;
	private static Image[]		tileImages;
	private static short[][]	tileBases;
	private static short[][]	tileLayers;
	private static int			tileCount;
	private static int			extraTileCount;
	private static short[][][]	mapCells;
	private static byte			mapRows;
	private static byte			mapColumns;
	public static int			mapScrollX;
	public static int			mapScrollY;
	public static int			viewX;
	public static int			viewY;
	private static int			viewWidth;
	private static int			viewHeight;
	private static int			drawX;
	private static int			drawY;
	private static int			wrapX;
	private static int			wrapY;
	private static byte			imageLoadMode;
	private static boolean		drawingMap;
	private static int			loadProgress;
	private static int			loadTotal;
	private static boolean		textDrawn;
	private static boolean		flagged;
	private static int			auxValue;
	private static int			auxCounter;
	public static final int		fixedValue;
	public static int checkKey0 = 11851;
	public static int checkKey1 = 47981;
	public static int checkKey2 = 49818;
	public static int checkKey3 = 57524;
	public static int checkKey4 = 19483;
	public static int checkKey5 = 16130;
	public static int checkKey6 = 8125;
	public static int checkKey7 = 8149;

	// DirectGraphics transform flags for a sprite orientation code
	public static final int getTransform(int orientation) {
		if (checkKey0 != CheckTable.keys[0]) {
			return 0;
		}
		int transform = 0;
		if (orientation == 1) {
			transform = 16384;
		} else if (orientation == 2) {
			transform = 8192;
		} else if (orientation == 4) {
			transform = 270;
		} else if (orientation != 8 && orientation != 3) {
			if (orientation == 16) {
				transform = 90;
			} else if (orientation == 6) {
				transform = 16654;
			} else if (orientation == 17) {
				transform = 16654;
			} else if (orientation == 5) {
				transform = 8462;
			} else if (orientation == 18) {
				transform = 8462;
			}
		} else {
			transform = 180;
		}
		return transform;
	}

	private static final void drawOverlay(Graphics graphics) {
		if (checkKey3 != CheckTable.keys[3]) {
			return;
		}
	}

	private static final void resetTimestamp() {
		if (checkKey0 != CheckTable.keys[0]) {
			return;
		}
		timestamp = -2L;
	}

	private static final void setViewport(int x, int y, int width, int height) {
		if (checkKey6 != CheckTable.keys[6]) {
			return;
		}
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
		// The buffer is exactly the view size. The wrap arithmetic in drawBackBuffer and
		// scrollBackBuffer relies on that.
		createBackBuffer(viewWidth, viewHeight);
	}

	private static final void updateTime(long time) {
		if (checkKey3 != CheckTable.keys[3]) {
			return;
		}
		applyTime(time);
	}

	private static final void paintView(Graphics graphics) {
		if (checkKey4 != CheckTable.keys[4]) {
			return;
		}
		drawBackBuffer(graphics);
		drawOverlay(graphics);
	}

	private static final void freeView() {
		if (checkKey4 != CheckTable.keys[4]) {
			return;
		}
		releaseBackBuffer();
	}

	private static final void createBackBuffer(int width, int height) {
		if (checkKey7 != CheckTable.keys[7]) {
			return;
		}
		backBuffer = null;
		// retry until memory allows the buffer
		while (backBuffer == null) {
			// Retries on every Exception, so width and height must be ones createImage accepts
			// (positive). Otherwise this never ends.
			try {
				backBuffer = Image.createImage(width, height);
			} catch (Exception e) {}
		}
		backBufferGraphics = backBuffer.getGraphics();
		bufferWidth = (short) width;
		bufferHeight = (short) height;
	}

	private static final void releaseBackBuffer() {
		if (checkKey1 != CheckTable.keys[1]) {
			return;
		}
		backBufferGraphics = null;
		backBuffer = null;
		bufferWidth = 0;
		bufferHeight = 0;
	}

	/**
	 * Example: view width 176, bufferOffsetX 40. The first copy shows buffer columns 40..175 at
	 * viewX..viewX+135. The copy at wrapX shows columns 0..39 in the last 40 pixels.
	 */
	private static final void drawBackBuffer(Graphics graphics) {
		if (checkKey1 != CheckTable.keys[1]) {
			return;
		}
		short offsetX = bufferOffsetX;
		short offsetY = bufferOffsetY;
		int width = viewWidth;
		int height = viewHeight;
		resetDrawState();
		graphics.setClip(viewX, viewY, width, height);
		int right = offsetX + width;
		// Anchor 20 is TOP | LEFT.
		graphics.drawImage(backBuffer, drawX, drawY, 20);
		// the buffer wraps around, so up to four copies cover the view
		if (bufferOffsetX != 0 || bufferOffsetY != 0) {
			if (right > bufferWidth) {
				graphics.drawImage(backBuffer, wrapX, drawY, 20);
			}
			if (offsetY + height > bufferHeight) {
				graphics.drawImage(backBuffer, drawX, wrapY, 20);
				if (right > bufferWidth) {
					graphics.drawImage(backBuffer, wrapX, wrapY, 20);
				}
			}
		}
	}

	private static final void requestFullRedraw() {
		if (checkKey3 != CheckTable.keys[3]) {
			return;
		}
		redrawRequested = true;
	}

	private static final void redrawBackBuffer() {
		if (checkKey7 != CheckTable.keys[7]) {
			return;
		}
		// Clears the wrap, so buffer and view line up 1:1 and the whole buffer is painted with no
		// map shift.
		bufferOffsetX = 0;
		bufferOffsetY = 0;
		drawX = viewX;
		drawY = viewY;
		wrapX = drawX + viewWidth;
		wrapY = drawY + viewHeight;
		drawMapArea(backBufferGraphics, 0, 0, bufferWidth, bufferHeight, 0, 0);
	}

	/**
	 * Keeps the back buffer circular. bufferOffsetX/Y is where the view's top-left sits inside the
	 * buffer, and only the newly exposed strip is repainted. A positive dx lowers mapScrollX by
	 * dx.
	 */
	private static final void scrollBackBuffer(int dx, int dy) {
		if (checkKey5 != CheckTable.keys[5]) {
			return;
		}
		scrollCounter = 0;
		if (dx != 0) {
			// The offset must stay within 0..bufferWidth, so a move past an edge is split. First
			// scroll to the edge, then continue from the other side. Example: width 176, offset
			// 150, dx 40 scrolls 26, resets the offset to 0, then scrolls the remaining 14.
			if (bufferOffsetX + dx > bufferWidth) {
				dx = bufferOffsetX + dx - bufferWidth;
				scrollBackBuffer(bufferWidth - bufferOffsetX, 0);
				bufferOffsetX = 0;
			} else if (bufferOffsetX + dx < 0) {
				dx += bufferOffsetX;
				scrollBackBuffer(-bufferOffsetX, 0);
				bufferOffsetX = bufferWidth;
			}
			short oldOffsetX = bufferOffsetX;
			bufferOffsetX += dx;
			short stripX;
			int stripWidth;
			int mapX;
			if (dx < 0) {
				stripX = bufferOffsetX;
				stripWidth = -dx;
				mapX = bufferOffsetX;
			} else {
				stripX = oldOffsetX;
				stripWidth = dx;
				// Shifts the map so buffer column p shows view column (p - bufferOffsetX) mod
				// bufferWidth. Example: width 176, new offset 100 gives mapX -76, so the strip
				// just left of 100 shows the view's right edge. The % turns an offset equal to
				// bufferWidth into 0.
				mapX = -((bufferWidth - bufferOffsetX) % bufferWidth);
			}
			mapScrollX -= dx;
			drawMapArea(backBufferGraphics, stripX, bufferOffsetY, stripWidth, bufferHeight - bufferOffsetY, mapX, bufferOffsetY);
			// Rows also wrap, so the strip is drawn in two pieces split at bufferOffsetY. The
			// piece above that row uses the map shifted up by one buffer height.
			if (bufferOffsetY != 0) {
				drawMapArea(backBufferGraphics, stripX, 0, stripWidth, bufferOffsetY, mapX, bufferOffsetY - bufferHeight);
			}
		}
		if (dy != 0) {
			if (bufferOffsetY + dy > bufferHeight) {
				dy = bufferOffsetY + dy - bufferHeight;
				scrollBackBuffer(0, bufferHeight - bufferOffsetY);
				bufferOffsetY = 0;
			} else if (bufferOffsetY + dy < 0) {
				dy += bufferOffsetY;
				scrollBackBuffer(0, -bufferOffsetY);
				bufferOffsetY = bufferHeight;
			}
			short oldOffsetY = bufferOffsetY;
			bufferOffsetY += dy;
			short stripY;
			int stripHeight;
			int mapY;
			if (dy < 0) {
				stripY = bufferOffsetY;
				stripHeight = -dy;
				mapY = bufferOffsetY;
			} else {
				stripY = oldOffsetY;
				stripHeight = dy;
				mapY = -((bufferHeight - bufferOffsetY) % bufferHeight);
			}
			mapScrollY -= dy;
			// Runs after the horizontal pass, so it spans the whole width using the updated
			// bufferOffsetX.
			drawMapArea(backBufferGraphics, bufferOffsetX, stripY, bufferWidth - bufferOffsetX, stripHeight, bufferOffsetX, mapY);
			if (bufferOffsetX != 0) {
				drawMapArea(backBufferGraphics, 0, stripY, bufferOffsetX, stripHeight, bufferOffsetX - bufferWidth, mapY);
			}
		}
	}

	private static final void updateScroll() {
		if (checkKey2 != CheckTable.keys[2]) {
			return;
		}
		if (pendingScrollX != 0 || pendingScrollY != 0) {
			if (!redrawRequested) {
				// Incremental scrolling only works for moves smaller than the buffer. That also
				// limits scrollBackBuffer to one edge split per axis. Larger moves only update the
				// map position and repaint everything.
				if (Math.abs(pendingScrollX * 1) < bufferWidth && Math.abs(pendingScrollY * 1) < bufferHeight) {
					scrollBackBuffer(pendingScrollX * 1, pendingScrollY * 1);
				} else {
					mapScrollX -= pendingScrollX * 1;
					mapScrollY -= pendingScrollY * 1;
					requestFullRedraw();
				}
				// The first buffer copy is drawn this far left of the view. The wrap copies start
				// one view size further on.
				drawX = viewX - bufferOffsetX;
				drawY = viewY - bufferOffsetY;
				wrapX = drawX + viewWidth;
				wrapY = drawY + viewHeight;
			} else {
				// A full redraw is already due and will cover this move, so only the map position
				// is updated.
				mapScrollX -= pendingScrollX * 1;
				mapScrollY -= pendingScrollY * 1;
			}
			pendingScrollX = 0;
			pendingScrollY = 0;
		}
		if (redrawRequested) {
			redrawRequested = false;
			performFullRedraw();
		}
	}

	private static final void performFullRedraw() {
		if (checkKey2 != CheckTable.keys[2]) {
			return;
		}
		redrawBackBuffer();
		onScrollChanged();
	}

	private static final void onScrollChanged() {
		if (checkKey1 != CheckTable.keys[1]) {
			return;
		}
	}

	private static final void scrollBy(int dx, int dy) {
		if (checkKey3 != CheckTable.keys[3]) {
			return;
		}
		// Moves add up until updateScroll, so several calls between frames cost one buffer update.
		pendingScrollX += dx;
		pendingScrollY += dy;
		onScrollChanged();
	}

	/**
	 * The first byte of each stream is its tile count (0..255). Tiles of later streams take
	 * indices after earlier ones. Returns the summed count even if a later read fails.
	 */
	private static final int loadTiles(DataInputStream[] streams, int[] headers, int[] counts) {
		if (checkKey1 != CheckTable.keys[1]) {
			return 0;
		}
		int total = 0;
		try {
			boolean[] usedImages = new boolean[tileImageCount];
			if (counts == null) {
				counts = new int[streams.length];
			}
			for (int index = 0; index < streams.length; index++) {
				counts[index] = streams[index].readUnsignedByte();
				total += counts[index];
			}
			// Allocated only when null, so freeTiles must run before loading a set with more
			// tiles.
			if (tileBases == null) {
				tileBases = new short[total][];
			}
			if (tileLayers == null) {
				tileLayers = new short[total][];
			}
			int first = 0;
			for (int index = 0; index < streams.length; index++) {
				readTiles(streams[index], headers[index], first, counts[index], usedImages);
				first += counts[index];
			}
			adjustImageFlags(usedImages);
			if (tileImages == null) {
				tileImages = new Image[tileImageCount];
			}
			int usedCount = 0;
			// Images no tile refers to are dropped. usedIds lists the kept indices in ascending
			// order.
			for (int image = 0; image < tileImageCount; image++) {
				if (usedImages[image]) {
					usedCount++;
				} else {
					tileImages[image] = null;
				}
			}
			short[] usedIds = new short[usedCount];
			short next = 0;
			for (short image = 0; image < tileImageCount; image++) {
				if (usedImages[image]) {
					usedIds[next] = image;
					next++;
				}
			}
			loadImages((byte) 0, tileImages, usedIds, tileImageInfo, imageLoadMode, null);
		} catch (IOException e) {}
		return total;
	}

	/**
	 * Per tile: image byte, two extra counts, layer count, then three bytes per layer. Image 255
	 * means none. Any other value must be below tileImageCount.
	 */
	private static final void readTiles(DataInputStream stream, int header, int first, int count, boolean[] usedImages) {
		if (checkKey5 != CheckTable.keys[5]) {
			return;
		}
		try {
			for (int tile = first; tile < first + count; tile++) {
				short image = (short) stream.readUnsignedByte();
				if (image != 255) {
					usedImages[image] = true;
				}
				short extraA = (short) stream.readUnsignedByte();
				short extraB = (short) stream.readUnsignedByte();
				// Only the first three entries are set; the rest stay 0.
				tileBases[tile] = new short[3 + extraA + extraB];
				tileBases[tile][0] = image;
				tileBases[tile][1] = extraA;
				tileBases[tile][2] = extraB;
				int layerCount = stream.readUnsignedByte();
				tileLayers[tile] = new short[layerCount * 3];
				// each layer: image index, x offset, y offset
				for (int layer = 0; layer < 3 * layerCount; layer += 3) {
					tileLayers[tile][layer] = (short) stream.readUnsignedByte();
					if (tileLayers[tile][layer] != 255) {
						usedImages[tileLayers[tile][layer]] = true;
					}
					tileLayers[tile][layer + 1] = (short) stream.readUnsignedByte();
					tileLayers[tile][layer + 2] = (short) stream.readUnsignedByte();
				}
			}
		} catch (IOException e) {}
	}

	private static final void freeTiles() {
		if (checkKey6 != CheckTable.keys[6]) {
			return;
		}
		tileImages = null;
		tileBases = null;
		tileLayers = null;
	}

	private static final void drawTile(int x, int y, int tile, int clipX, int clipY, int clipWidth, int clipHeight, Graphics graphics) {
		if (checkKey5 != CheckTable.keys[5]) {
			return;
		}
		short[] base = tileBases[tile];
		// 255 marks a tile with no base image. Layer offsets are 0..255 px from the tile's
		// top-left.
		if (base[0] != 255) {
			Image image = tileImages[base[0]];
			DirectUtils.getDirectGraphics(graphics).drawImage(image, x, y, 20, getTransform(tileImageInfo[base[0]][1]));
		}
		y += 12;
		y -= 12;
		short[] layers = tileLayers[tile];
		for (int layer = 0; layer < layers.length; layer += 3) {
			if (layers[layer] != 255) {
				Image image = tileImages[layers[layer]];
				DirectUtils.getDirectGraphics(graphics)
						.drawImage(image, x + layers[layer + 1], y + layers[layer + 2], 20, getTransform(tileImageInfo[layers[layer]][1]));
			}
		}
	}

	/**
	 * Per image: two bytes kept in slots 0 and 1, a signed pair-byte length of which only the last
	 * pair is kept, then a short count of shorts.
	 */
	private static final void loadTileImageInfo() {
		if (checkKey3 != CheckTable.keys[3]) {
			return;
		}
		try {
			DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream("/h"));
			stream.readByte();
			tileImageCount = stream.readUnsignedByte();
			tileImageInfo = new short[tileImageCount][4];
			short[][] imageData = new short[tileImageCount][];
			for (int image = 0; image < tileImageCount; image++) {
				tileImageInfo[image][0] = (short) stream.readUnsignedByte();
				tileImageInfo[image][1] = (short) stream.readUnsignedByte();
				byte pairBytes = stream.readByte();
				// An odd length rounds up. Example: 3 reads two pairs, four bytes. A negative
				// length reads none.
				for (int index = 0; index < pairBytes; index += 2) {
					tileImageInfo[image][2] = (short) stream.readUnsignedByte();
					tileImageInfo[image][3] = (short) stream.readUnsignedByte();
				}
				imageData[image] = new short[stream.readShort()];
				for (int index = 0; index < imageData[image].length; index++) {
					imageData[image][index] = stream.readShort();
				}
			}
			stream.close();
			Object closedStream = null;
			// Runs after closing the stream to free memory before processImageData.
			System.gc();
			processImageData(imageData);
		} catch (ClassNotFoundException | IOException e) {}
	}

	/**
	 * Tiles are 32 px. Map column c lands at x offsetX + mapScrollX + 32c.
	 */
	private static final void drawMapArea(Graphics graphics, int x, int y, int width, int height, int offsetX, int offsetY) {
		if (checkKey7 != CheckTable.keys[7]) {
			return;
		}
		int columnOffset = 0;
		int rowOffset = 0;
		// A tile that starts up to 32 px before the area still overlaps it, so it is drawn.
		int minX = x - 32;
		int minY = y - 32;
		int maxX = x + width;
		int maxY = y + height;
		drawingMap = true;
		graphics.setColor(backgroundColor);
		graphics.setClip(x, y, width, height);
		// Clears the area first, because wrapped buffer regions still hold old pixels.
		graphics.fillRect(x, y, width, height);
		// The 32 is subtracted because the loops add 32 before each tile.
		int baseX = offsetX + mapScrollX - 32;
		int baseY = offsetY + mapScrollY - 32;
		int skippedX = 0;
		int skippedY = 0;
		int lastColumn = mapColumns - 1;
		int lastRow = mapRows - 1;
		// Example: mapScrollX -70 gives first column 2, drawn at offsetX - 6. Positive scroll
		// values clamp to column 0.
		int firstColumn = -mapScrollX / 32;
		int firstRow = -mapScrollY / 32;
		// The range covers 8 columns and 11 rows past the first visible ones, clamped to the last
		// map column and row.
		int endColumn = 7 + firstColumn + 1;
		int endRow = 10 + firstRow + 1;
		if (firstColumn < 0) {
			firstColumn = 0;
		}
		if (firstRow < 0) {
			firstRow = 0;
		}
		if (endColumn >= mapColumns) {
			endColumn = mapColumns - 1;
		}
		if (endRow >= mapRows) {
			endRow = mapRows - 1;
		}
		int tileX = baseX + 32 * firstColumn;
		int startY = baseY + 32 * firstRow;
		for (int column = firstColumn; column <= endColumn; column++) {
			tileX += 32;
			int tileY = startY;
			for (int row = firstRow; row <= endRow; row++) {
				tileY += 32;
				if (tileX > maxX) {
					// Leaves both loops; assigning past the bounds stops them.
					row = mapRows;
					column = mapColumns;
				} else if (tileY > maxY) {
					row = mapRows;
				} else if (tileX >= minX && tileY >= minY) {
					drawTile(tileX, tileY, mapCells[row][column][0], x, y, width, height, graphics);
				}
			}
		}
		drawingMap = false;
	}

	/**
	 * Tiles come from "/6" plus levelId and the map from "/5" plus levelId. An extraTileset of -1
	 * means none; otherwise its tiles get indices after the level's own tiles. Any exception ends
	 * loading early, but stage 111 is always reported.
	 */
	private static final void loadLevel(int levelId, int objectMode, int extraTileset) {
		if (checkKey7 != CheckTable.keys[7]) {
			return;
		}
		try {
			// Must come before loadTiles: it sets tileImageCount and tileImageInfo, which tile
			// loading indexes.
			loadTileImageInfo();
			reportLoadStage(101);
			String tilesPath = new StringBuffer().append("/6").append(levelId).append("").toString();
			DataInputStream stream = new DataInputStream(Class.forName("M").getResourceAsStream(tilesPath));
			reportLoadStage(102);
			byte header = stream.readByte();
			DataInputStream extraStream = null;
			DataInputStream[] streams;
			int[] headers;
			int[] counts;
			if (extraTileset != -1) {
				String extraPath = new StringBuffer().append("/6").append(extraTileset).append("").toString();
				extraStream = new DataInputStream(Class.forName("M").getResourceAsStream(extraPath));
				byte extraHeader = extraStream.readByte();
				streams = new DataInputStream[]{stream, extraStream};
				headers = new int[]{header, extraHeader};
				counts = new int[2];
			} else {
				streams = new DataInputStream[]{stream};
				headers = new int[]{header};
				counts = new int[1];
			}
			reportLoadStage(103);
			tileCount = loadTiles(streams, headers, counts);
			advanceProgress(1);
			reportLoadStage(104);
			extraTileCount = extraTileset == -1 ? 0 : counts[1];
			stream.close();
			Object closedStream = null;
			reportLoadStage(105);
			if (extraTileset != -1) {
				extraStream.close();
				Object closedExtra = null;
			}
			String mapPath = new StringBuffer().append("/5").append(levelId).append("").toString();
			DataInputStream mapStream = new DataInputStream(Class.forName("M").getResourceAsStream(mapPath));
			mapStream.readByte();
			reportLoadStage(106);
			readMap(mapStream);
			advanceProgress(1);
			reportLoadStage(107);
			readObjects(mapStream, objectMode);
			advanceProgress(2);
			reportLoadStage(108);
			// Map stream order: one header byte, map, objects, then a byte count of level shorts.
			short[] levelData = new short[mapStream.readUnsignedByte()];
			for (int index = 0; index < levelData.length; index++) {
				levelData[index] = mapStream.readShort();
			}
			applyLevelData(levelData);
			mapStream.close();
			Object closedMap = null;
			reportLoadStage(109);
			requestFullRedraw();
			reportLoadStage(110);
		} catch (IOException e) {} catch (Exception e) {}
		reportLoadStage(111);
	}

	private static final void unloadLevel() {
		if (checkKey6 != CheckTable.keys[6]) {
			return;
		}
		// With zero rows and columns, drawMapArea draws no tiles and only fills with colour 0.
		mapRows = 0;
		mapColumns = 0;
		backgroundColor = 0;
		freeTiles();
		tileImageInfo = null;
		mapCells = null;
		resetDrawState();
	}

	private static final void readObjects(DataInputStream stream, int mode) {
		if (checkKey0 != CheckTable.keys[0]) {
			return;
		}
		try {
			int objectCount = stream.readUnsignedByte();
			for (int index = 0; index < objectCount; index++) {
				short position = stream.readShort();
				// The high and low bytes of the short are passed separately. createObject must
				// read exactly the rest of its record, or later objects are misread.
				createObject(position >> 8 & 0xff, position & 0xff, (short) stream.readByte(), (short) stream.readByte(), stream,
						mode);
			}
		} catch (IOException e) {}
	}

	/**
	 * Columns and rows are signed bytes, so a map is at most 127×127.
	 */
	private static final void readMap(DataInputStream stream) {
		if (checkKey2 != CheckTable.keys[2]) {
			return;
		}
		try {
			mapColumns = stream.readByte();
			mapRows = stream.readByte();
			backgroundColor = 0;
			// three bytes of RGB
			for (int index = 0; index < 3; index++) {
				// Big-endian: bytes 0x12, 0x34, 0x56 give 0x123456.
				backgroundColor <<= 8;
				backgroundColor += stream.readByte() & 0xff;
			}
			mapCells = new short[mapRows][mapColumns][4];
			for (int column = 0; column < mapColumns; column++) {
				for (int row = 0; row < mapRows; row++) {
					// Cells are stored column by column, bottom row first. With 10 rows, the first
					// row read goes to mapCells[9]. The second byte of each cell is skipped.
					mapCells[mapRows - row - 1][column][0] = (short) stream.readUnsignedByte();
					stream.readByte();
				}
			}
		} catch (IOException e) {}
	}

	private static final void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		if (checkKey1 != CheckTable.keys[1]) {
			return;
		}
		drawStringAt(graphics, text, x, y);
		textDrawn = true;
	}

	private static final void drawLabel(Graphics graphics, String text, int x, int y, int anchor) {
		if (checkKey2 != CheckTable.keys[2]) {
			return;
		}
		drawText(graphics, text, x, y, anchor);
	}

	private static final void drawNumber(Graphics graphics, int value, int x, int y, int anchor) {
		if (checkKey6 != CheckTable.keys[6]) {
			return;
		}
		if (value == 0) {
			(new byte[1])[0] = 0;
		} else {
			int digitCount = 0;
			for (int rest = value; rest > 0; rest /= 10) {
				digitCount++;
			}
			byte[] digits = new byte[digitCount];
			int rest = value;
			for (int index = digitCount - 1; index >= 0; index--) {
				digits[index] = (byte) (rest % 10);
				rest /= 10;
			}
		}
		drawLabel(graphics, new StringBuffer().append("").append(value).toString(), x, y, anchor);
	}

	private static final int getFixedValue() {
		if (checkKey4 != CheckTable.keys[4]) {
			return 0;
		}
		return fixedValue;
	}

	private static final void drawProgressBar(Graphics graphics, boolean horizontal, int value, int max, int x, int y, int width, int height, short style) {
		if (checkKey6 != CheckTable.keys[6]) {
			return;
		}
		if (max > 0) {
			int fillWidth = width;
			int fillHeight = height;
			int fillX = x;
			int fillY = y;
			graphics.setStrokeStyle(0);
			// Style 2 draws no border. Any other style draws a 1 px black outline and insets the
			// fill by one.
			if (style != 2) {
				graphics.setColor(0);
				graphics.drawRect(x, y, width, height);
				x++;
				y++;
				width--;
				height--;
				fillX = x;
				fillY = y;
				fillWidth = width;
				fillHeight = height;
			}
			if (horizontal) {
				width--;
				// Example from drawLoadingBar: width 180 is inset to 178, so value 2 of 4 fills 89
				// px. A max of 0 or less draws nothing.
				fillWidth = value * width / max;
				if (fillWidth > width) {
					fillWidth = width;
				}
			} else {
				height--;
				fillHeight = value * height / max;
				if (fillHeight > height) {
					fillHeight = height;
				}
				fillY = y + height - fillHeight;
			}
			if (horizontal) {
				for (int step = 0; step < fillWidth / 1; step++) {
					// Grey ramp from black at the left to near white at the right.
					graphics.setColor(255 * step * 1 / width, 255 * step * 1 / width, 255 * step * 1 / width);
					graphics.fillRect(x + step * 1, fillY, 1, fillHeight);
				}
			} else {
				for (int step = 0; step < fillHeight / 1; step++) {
					// Ramp from red at the bottom towards yellow at the top.
					graphics.setColor(255, 255 * step * 1 / height, 0);
					graphics.fillRect(fillX, y + height - step * 1, fillWidth, 1);
				}
			}
		}
	}

	private static final void startProgress(int total) {
		if (checkKey6 != CheckTable.keys[6]) {
			return;
		}
		loadTotal = total;
		loadProgress = 0;
		onProgressChanged();
	}

	private static final boolean stepProgress() {
		if (checkKey5 != CheckTable.keys[5]) {
			return false;
		}
		return advanceProgress(1);
	}

	// returns true once the progress reaches its total; -1 means no loading is running
	public static final boolean advanceProgress(int amount) {
		if (checkKey1 != CheckTable.keys[1]) {
			return false;
		}
		boolean finished = false;
		if (loadProgress != -1) {
			loadProgress += amount;
			onProgressChanged();
			// Returns true only on the call that reaches the total. After that, calls do nothing
			// until startProgress.
			if (loadProgress >= loadTotal) {
				loadProgress = -1;
				finished = true;
			}
		}
		return finished;
	}

	private static final void drawLoadingBar(Graphics graphics) {
		if (checkKey1 != CheckTable.keys[1]) {
			return;
		}
		if (loadProgress != -1) {
			// Hidden once progress is -1.
			drawProgressBar(graphics, true, loadProgress, loadTotal, 30, 157, 180, 7, (short) 1);
		}
	}
}
