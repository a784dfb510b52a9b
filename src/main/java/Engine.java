import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The static helper base of the screens and data classes: strings by id, images by index,
 * resources and record stores, fonts, random and angle helpers, clip helpers and the frame counter.
 */
public abstract class Engine {
	/** The app object: the full-screen canvas that runs the game loop. */
	static GameApp engine;
	/** The Graphics of the screen buffer that every paintAll draws on. */
	static Graphics graphics;
	static int screenX;
	static int screenY;
	static int screenWidth = 240;
	static int screenHeight = 320;
	static int largeIconWidth;
	static int largeIconHeight;
	static int smallIconWidth;
	static int smallIconHeight;
	/** Counts game ticks while the clock runs. */
	static int frame;
	static BitmapFont baseFont;
	static BitmapFont textFont;
	static BitmapFont font;
	static Object screenCache;
	/** Sprite frames read by loadStream: frameTable[i][0] is the frame, [i][1] optional extra data. */
	static byte[][][] frameTable;
	static byte[] defaultPalette;
	static boolean clockPaused;
	private static String[] strings = new String[0];
	private static final Random random = new Random();

	// ---- text ----

	static String lookupText(int id) {
		return id >= 0 && id < strings.length ? strings[id] : "";
	}

	/** Loads text bank n, one string a line, line i being text id i. */
	static void loadStrings(int bank) throws IOException {
		InputStream in = openResource("strings" + bank + ".txt");
		if (in == null) {
			throw new IOException("strings" + bank);
		}
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		int c;
		while ((c = reader.read()) != -1) {
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else if (c != '\r') {
				line.append((char) c);
			}
		}
		lines.addElement(line.toString());
		reader.close();
		String[] bankStrings = new String[lines.size()];
		lines.copyInto(bankStrings);
		strings = bankStrings;
	}

	/** Replaces the first "%s" of the text with the argument. */
	static String fillArg(String text, String arg) {
		int at = text.indexOf("%s");
		return at < 0 ? text : text.substring(0, at) + arg + text.substring(at + 2);
	}

	static String formatText(int id, String arg) {
		return fillArg(lookupText(id), arg);
	}

	/** Text id a with text id b filled in. */
	static String lookupTextRange(int id, int argId) {
		return formatText(id, lookupText(argId));
	}

	static String joinText(String first, String second) {
		return first + second;
	}

	/** Breaks the text into lines no wider than width; a '\n' always breaks. */
	static String[] wrapText(String text, BitmapFont font, int width) {
		Vector lines = new Vector();
		int start = 0;
		int lastSpace = -1;
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lastSpace = -1;
				continue;
			}
			if (c == ' ') {
				lastSpace = i;
			}
			if (i > start && font.stringWidth(text.substring(start, i + 1)) > width) {
				int end = lastSpace > start ? lastSpace : i;
				lines.addElement(text.substring(start, end));
				start = end == lastSpace ? end + 1 : end;
				lastSpace = -1;
			}
		}
		if (start < length) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	static String[] wrapTextById(int id, BitmapFont font, int width) {
		return wrapText(lookupText(id), font, width);
	}

	// ---- images: index i is the resource "i.png", loaded on demand and cached ----

	static Image loadImage(int index) {
		Image[] images = engine.images;
		if (images[index] == null) {
			try {
				images[index] = loadImage(index + ".png");
			} catch (IOException e) {
				throw new RuntimeException("image " + index);
			}
		}
		return images[index];
	}

	static Image loadImage(String name) throws IOException {
		return Image.createImage("/" + name);
	}

	/** Drops one image from the cache; a later loadImage reads it again. */
	static void flushImage(int index) {
		engine.images[index] = null;
	}

	/** Loads the images first..last, both included. */
	static void loadImages(int first, int last) {
		for (int i = first; i <= last; ++i) {
			loadImage(i);
		}
	}

	/** Drops the images first..last, both included. */
	static void releaseImageRange(int first, int last) {
		for (int i = first; i <= last; ++i) {
			flushImage(i);
		}
	}

	/**
	 * Decodes a sprite frame of csbgfxs.bin: u16 width, u16 height, 2 reserved bytes, the ink colour
	 * (R, G, B), then one byte per pixel, rows top down: 0 transparent, 1 the ink colour, n >= 2
	 * colour n - 2 of the palette (RGB triples), which is extra or, when extra is null,
	 * defaultPalette. The id names the frame for the caller; the decoding does not depend on it.
	 */
	static Image decodeSprite(int id, byte[] data, byte[] extra) {
		byte[] palette = extra != null ? extra : defaultPalette;
		int width = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
		int height = (data[2] & 0xFF) << 8 | data[3] & 0xFF;
		int ink = 0xFF000000 | (data[6] & 0xFF) << 16 | (data[7] & 0xFF) << 8 | data[8] & 0xFF;
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; ++i) {
			int n = data[9 + i] & 0xFF;
			if (n == 1) {
				pixels[i] = ink;
			} else if (n >= 2) {
				int at = (n - 2) * 3;
				pixels[i] = 0xFF000000 | (palette[at] & 0xFF) << 16 | (palette[at + 1] & 0xFF) << 8 | palette[at + 2] & 0xFF;
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	/** Frame n of the sprite set in slot s as an image. */
	static Image slotImage(int slot, int frame) {
		SpriteSet set = (SpriteSet) SpriteResource.resources[slot];
		return set.frameImage(frame, set.frameSprites[frame]);
	}

	// ---- drawing ----

	/** Resets the clip of g to the whole screen. */
	static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	static void drawDivider(Graphics g, int x, int y, int w, int h) {
		resetClip(g);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
	}

	/** The same divider drawn into a painter's image. */
	static void drawDivider(ClippedPainter painter, int x, int y, int w, int h) {
		painter.setTint(0xFFFFFFFF);
		painter.tintRect(x, y, w, h);
	}

	/** Marks the area x,y,w,h of the screen to be flushed. */
	static void clearRegion(int x, int y, int w, int h) {
		engine.flush(x, y, x + w, y + h);
	}

	/** Mode 1 is full-screen, the soft keys drawn by the game itself. */
	static void setDisplayMode(int mode) {
		engine.setFullScreenMode(mode == 1);
	}

	static void setViewport(int x, int y, int w, int h) {
		screenX = x;
		screenY = y;
		screenWidth = w;
		screenHeight = h;
	}

	// ---- resources and records ----

	static InputStream openResource(String name) {
		return Engine.class.getResourceAsStream("/" + name);
	}

	/** Reads the sprite frames: a count, then per frame its parts, each a length and the bytes. */
	static void loadStream(DataInputStream in) throws IOException {
		int count = in.readUnsignedByte();
		frameTable = new byte[count][][];
		for (int i = 0; i < count; ++i) {
			byte[][] parts = frameTable[i] = new byte[in.readUnsignedByte()][];
			for (int j = 0; j < parts.length; ++j) {
				in.readFully(parts[j] = new byte[in.readInt()]);
			}
		}
		in.readFully(defaultPalette = new byte[in.readUnsignedByte()]);
	}

	/** The first record of the record store name, or null when it does not exist. */
	static DataInputStream openStream(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes data as the first record of the record store name; false when that fails. */
	static boolean writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String readString(DataInputStream in) throws IOException {
		return in.readUTF();
	}

	// ---- numbers ----

	/** A random int in [0, n); 0 when n is 0 or less. */
	static int random(int n) {
		return n <= 0 ? 0 : (random.nextInt() & Integer.MAX_VALUE) % n;
	}

	static boolean chance(int percent, int of) {
		return random(of) < percent;
	}

	static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; ++i) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	static void swap(int[] values, int i, int j) {
		int value = values[i];
		values[i] = values[j];
		values[j] = value;
	}

	/** The angle of (dx, dy) in degrees, 0..360, counted with y pointing up. */
	static float angleOf(float dx, float dy) {
		float angle = (float) Math.toDegrees(Math.atan2(-dy, dx));
		return angle < 0.0F ? angle + 360.0F : angle;
	}

	/** The smaller difference of two angles in degrees, 0..180. */
	static float angleDiff(float a, float b) {
		float diff = Math.abs(a - b) % 360.0F;
		return diff > 180.0F ? 360.0F - diff : diff;
	}

	/** The average of packed 0xRRGGBB colours, channel by channel. */
	static int averageColor(int[] colors) {
		int r = 0;
		int g = 0;
		int b = 0;
		for (int i = 0; i < colors.length; ++i) {
			r += colors[i] >> 16 & 0xFF;
			g += colors[i] >> 8 & 0xFF;
			b += colors[i] & 0xFF;
		}
		int n = colors.length;
		return r / n << 16 | g / n << 8 | b / n;
	}

	/** The distance of two packed colours: the sum of the squared channel differences. */
	static int colorDistance(int a, int b) {
		int r = (a >> 16 & 0xFF) - (b >> 16 & 0xFF);
		int g = (a >> 8 & 0xFF) - (b >> 8 & 0xFF);
		int bl = (a & 0xFF) - (b & 0xFF);
		return r * r + g * g + bl * bl;
	}

	/** An ARGB colour with its colour channels premultiplied by its alpha. */
	static int premultiplyAlpha(int argb) {
		int alpha = argb >>> 24;
		return argb & 0xFF000000 | ((argb >> 16 & 0xFF) * alpha / 255) << 16
				| ((argb >> 8 & 0xFF) * alpha / 255) << 8 | (argb & 0xFF) * alpha / 255;
	}

	/** Blends an ARGB source over an RGB destination; alpha 0 leaves the destination unchanged. */
	static int blendColor(int src, int dst) {
		int alpha = src >>> 24;
		if (alpha == 0) {
			return dst;
		}
		if (alpha == 255) {
			return src;
		}
		int rest = 255 - alpha;
		int r = ((src >> 16 & 0xFF) * alpha + (dst >> 16 & 0xFF) * rest) / 255;
		int g = ((src >> 8 & 0xFF) * alpha + (dst >> 8 & 0xFF) * rest) / 255;
		int b = ((src & 0xFF) * alpha + (dst & 0xFF) * rest) / 255;
		return 0xFF000000 | r << 16 | g << 8 | b;
	}

	// ---- the clock ----

	/** Stops the frame counter; the game loop still runs. */
	static void pauseClock() {
		clockPaused = true;
	}

	static void resumeClock() {
		clockPaused = false;
	}

	/** Ends a long load: the loop does not try to catch up the time the load took. */
	static void finishLoading() {
		engine.lastTick = System.currentTimeMillis();
	}
}
