import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet scaled once at load time, with one image per region. The file has the same
 * layout as a SpriteSheet file; layout 3 uses its first palette variant, other layouts ignore
 * their colour filter rows.
 */
public final class SpriteSet extends SpriteResource {
	/** Cell size after scaling. */
	int width;
	int height;
	/** Region sizes after scaling. */
	int[] widths;
	int[] heights;
	private int[] offsetXs;
	private int[] offsetYs;
	private Image[] images;
	/** Pixel buffers shared by the scaling code; dropped by clear. */
	private static int[] sourcePixels;
	private static int[] scaledPixels;

	/**
	 * Loads name into slot, scaled by scale. A file that does not exist leaves the slot empty; a
	 * broken file throws.
	 */
	public static void load(int slot, String name, float scale) {
		InputStream in = openResource(name);
		if (in == null) {
			resources[slot] = null;
			return;
		}

		try {
			DataInputStream stream = new DataInputStream(in);
			resources[slot] = new SpriteSet(stream, scale);
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(name + ": " + e.toString());
		}
	}

	/** Drops the shared scaling buffers; loaded sets stay usable. */
	public static void clear() {
		sourcePixels = null;
		scaledPixels = null;
	}

	private SpriteSet(DataInputStream stream, float scale) throws IOException {
		super(stream);
		int cellWidth = stream.readUnsignedByte();
		int cellHeight = stream.readUnsignedByte();
		byte pixelFormat = stream.readByte();
		byte layout = stream.readByte();
		byte[] palette = null;
		byte[] alphas = null;
		if (layout == 3) {
			int count = stream.readUnsignedShort();
			for (int ref = 0; ref < count; ++ref) {
				byte[][] variant = (byte[][]) readArray(2, 0, stream);
				if (ref == 0) {
					palette = variant[0];
					alphas = variant[1];
				}
			}
		} else {
			readArray(2, 2, stream);
		}

		short[] pageWidths = (short[]) readArray(0, 1, stream);
		short[] pageHeights = (short[]) readArray(0, 1, stream);
		int[] pageOffsets = (int[]) readArray(0, 2, stream);
		byte[] pixelData = (byte[]) readPackedArray(0, 0, 2, stream);
		byte[] pageIndex = (byte[]) readArray(0, 0, stream);
		byte[] regionWidths = (byte[]) readArray(0, 0, stream);
		byte[] regionHeights = (byte[]) readArray(0, 0, stream);
		byte[] xs = (byte[]) readArray(0, 0, stream);
		byte[] ys = (byte[]) readArray(0, 0, stream);
		short[] lefts = (short[]) readArray(0, 1, stream);
		short[] tops = (short[]) readArray(0, 1, stream);

		Image[] pages = new Image[pageWidths.length];
		for (int page = 0; page < pages.length; ++page) {
			pages[page] = buildImage(pageWidths[page], pageHeights[page], pixelFormat, layout, palette, alphas,
					pixelData, pageOffsets[page], pageOffsets[page + 1] - pageOffsets[page]);
		}
		pixelData = null;

		this.width = scaled(cellWidth, scale);
		this.height = scaled(cellHeight, scale);
		int count = regionWidths.length;
		this.widths = new int[count];
		this.heights = new int[count];
		this.offsetXs = new int[count];
		this.offsetYs = new int[count];
		this.images = new Image[count];
		for (int i = 0; i < count; ++i) {
			int w = regionWidths[i] & 255;
			int h = regionHeights[i] & 255;
			Image region = cropImage(pages[pageIndex[i] & 255], lefts[i] & 0xFFFF, tops[i] & 0xFFFF, w, h);
			this.widths[i] = scaled(w, scale);
			this.heights[i] = scaled(h, scale);
			this.offsetXs[i] = (int) ((xs[i] & 255) * scale);
			this.offsetYs[i] = (int) ((ys[i] & 255) * scale);
			if (this.widths[i] == w && this.heights[i] == h) {
				this.images[i] = region;
			} else {
				int[] pixels = resample(region, w, h, this.widths[i], this.heights[i], 0, 255);
				this.images[i] = Image.createRGBImage(pixels, this.widths[i], this.heights[i], true);
			}
		}
	}

	/**
	 * Draws region with the flips of frame, its cell's top-left at (x, y), scaled by scale on top of
	 * the load-time scale, with alpha 0..255.
	 */
	public final void drawIcon(int x, int y, float scale, int frame, int region, int alpha, Graphics graphics) {
		if (alpha <= 0) {
			return;
		}

		int flags = this.frameFlags[frame] & 3;
		int w = this.widths[region];
		int h = this.heights[region];
		int drawX = (flags & 1) == 0 ? this.offsetXs[region] : this.width - w - this.offsetXs[region];
		int drawY = (flags & 2) == 0 ? this.offsetYs[region] : this.height - h - this.offsetYs[region];
		if (scale == 1.0F && alpha >= 255) {
			graphics.drawRegion(this.images[region], 0, 0, w, h, transforms[flags], x + drawX, y + drawY, 20);
			return;
		}

		int scaledW = scaled(w, scale);
		int scaledH = scaled(h, scale);
		int[] pixels = resample(this.images[region], w, h, scaledW, scaledH, flags, alpha);
		// Drawn as an image: MicroEmulator's drawRGB paints transparent pixels black.
		graphics.drawImage(Image.createRGBImage(pixels, scaledW, scaledH, true), x + (int) (drawX * scale), y + (int) (drawY * scale), 20);
	}

	/** The image of region with the flips of frame. */
	public final Image frameImage(int frame, int region) {
		int flags = this.frameFlags[frame] & 3;
		Image image = this.images[region];
		if (flags == 0) {
			return image;
		}

		return Image.createImage(image, 0, 0, this.widths[region], this.heights[region], transforms[flags]);
	}

	private static int scaled(int size, float scale) {
		return Math.max(1, (int) (size * scale + 0.5F));
	}

	/**
	 * Nearest-neighbour copy of image (w x h) to toW x toH, mirrored by flags, alpha scaled by
	 * alpha/255. The result is a shared buffer, valid until the next call.
	 */
	private static int[] resample(Image image, int w, int h, int toW, int toH, int flags, int alpha) {
		if (sourcePixels == null || sourcePixels.length < w * h) {
			sourcePixels = new int[w * h];
		}
		if (scaledPixels == null || scaledPixels.length < toW * toH) {
			scaledPixels = new int[toW * toH];
		}

		int[] src = sourcePixels;
		int[] dst = scaledPixels;
		image.getRGB(src, 0, w, 0, 0, w, h);
		int out = 0;
		for (int y = 0; y < toH; ++y) {
			int srcY = y * h / toH;
			if ((flags & 2) != 0) {
				srcY = h - 1 - srcY;
			}

			for (int x = 0; x < toW; ++x) {
				int srcX = x * w / toW;
				if ((flags & 1) != 0) {
					srcX = w - 1 - srcX;
				}

				int argb = src[srcY * w + srcX];
				if (alpha < 255) {
					argb = ((argb >>> 24) * alpha / 255) << 24 | argb & 0xFFFFFF;
				}
				dst[out++] = argb;
			}
		}

		return dst;
	}
}
