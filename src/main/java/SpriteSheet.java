/*
 * Loads a packed sprite sheet from a resource stream, prebuilds its page images and draws single
 * regions from them. The stream gives the frame-box size, pixel format and layout, then either
 * palettes (layout 3) or colour filters, per-page size and offset tables with one packed pixel
 * buffer, and per-region page, size, offset and source tables. Pages are decoded into an image
 * grid indexed by variant and page, after which the raw data is dropped; drawFrame and createImage
 * then use only the grid and the region tables.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet extends SpriteResource {
	int width;
	int height;
	private byte pixelFormat;
	private byte layout;
	private byte[][][] palettes;
	private int filterCount;
	private int[][] filters;
	private int pageCount;
	private int[] pageOffsets;
	private byte[] pixelData;
	private Image[][] pageImages;
	private byte[] pageIndex;
	private int[] regionWidths;
	private int[] regionHeights;
	private int[] offsetYs;
	private int[] offsetXs;
	private int[] regionLeft;
	private int[] regionTop;
	private short[] pageWidths;
	private short[] pageHeights;

	/**
	 * Errors from opening or parsing are rethrown unchecked; the stream is closed only when
	 * loading succeeds.
	 */
	public static void loadInto(int slot, String name) {
		try {
			DataInputStream stream = new DataInputStream(openResource(name));
			resources[slot] = new SpriteSheet(stream);
			stream.close();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private SpriteSheet(DataInputStream stream) throws IOException {
		super(stream);
		// Width and height form the frame box that drawFrame measures mirrored offsets against.
		this.width = stream.readUnsignedByte();
		this.height = stream.readUnsignedByte();
		this.pixelFormat = stream.readByte();
		this.layout = stream.readByte();
		int count;
		// Layout 3 stores a palette per variant; every other layout stores nine-value
		// colour filter rows.
		if (this.layout == 3) {
			if ((count = stream.readUnsignedShort()) > 0) {
				this.palettes = new byte[count][][];

				for (int variant = 0; variant < count; ++variant) {
					// Each palette entry holds two byte arrays, passed as the first and second
					// palette argument when the pages are built.
					this.palettes[variant] = (byte[][]) readArray(2, 0, stream);
				}
			}
		} else {
			// A missing filter table leaves filterCount at 0, so only the unfiltered image row is
			// built.
			int[][] filters = (int[][]) readArray(2, 2, stream);
			this.filters = filters;
			if (filters != null) {
				this.filterCount = this.filters.length;
			}
		}

		this.pageWidths = (short[]) readArray(0, 1, stream);
		this.pageHeights = (short[]) readArray(0, 1, stream);
		// Page p's data runs from pageOffsets[p] to pageOffsets[p + 1], so this table needs one
		// more entry than there are pages.
		this.pageOffsets = (int[]) readArray(0, 2, stream);
		this.pixelData = (byte[]) readPackedArray(0, 0, 2, stream);
		// The page count comes from the page widths, so all per-page tables must have the
		// same length.
		this.pageCount = this.pageWidths.length;
		// Maps each region to the page that holds its pixels.
		this.pageIndex = (byte[]) readArray(0, 0, stream);
		byte[] widths = (byte[]) readArray(0, 0, stream);
		byte[] heights = (byte[]) readArray(0, 0, stream);
		byte[] xs = (byte[]) readArray(0, 0, stream);
		byte[] ys = (byte[]) readArray(0, 0, stream);
		short[] lefts = (short[]) readArray(0, 1, stream);
		short[] tops = (short[]) readArray(0, 1, stream);
		// The region count comes from the widths, so the other region tables need at least as many
		// entries.
		count = widths.length;
		this.regionWidths = new int[count];
		this.regionHeights = new int[count];
		this.offsetXs = new int[count];
		this.offsetYs = new int[count];
		this.regionLeft = new int[count];
		this.regionTop = new int[count];

		for (int i = 0; i < count; ++i) {
			// Masking turns signed bytes into 0..255 and shorts into 0..65535. Example: a stored
			// byte of -56 becomes 200.
			this.regionWidths[i] = widths[i] & 255;
			this.regionHeights[i] = heights[i] & 255;
			this.offsetXs[i] = xs[i] & 255;
			this.offsetYs[i] = ys[i] & 255;
			this.regionLeft[i] = lefts[i] & 0xFFFF;
			this.regionTop[i] = tops[i] & 0xFFFF;
		}

		// Images are prebuilt only for layout 3 with palettes or layout 6; otherwise pageImages
		// stays null and drawing would fail.
		if (this.palettes != null || this.layout == 6) {
			if (this.layout == 3) {
				int variantCount = this.palettes.length;
				this.pageImages = new Image[variantCount][this.pageCount];

				for (int variant = 0; variant < variantCount; ++variant) {
					for (int page = 0; page < this.pageCount; ++page) {
						this.pageImages[variant][page] = buildImage(this.pageWidths[page], this.pageHeights[page], this.pixelFormat,
								this.layout, this.palettes[variant][0],
								this.palettes[variant][1],
								this.pixelData, this.pageOffsets[page], this.pageOffsets[page + 1] - this.pageOffsets[page]);
					}
				}
			} else {
				// Row 0 holds the unfiltered pages and row f + 1 the pages passed through filter
				// f.
				this.pageImages = new Image[this.filterCount + 1][this.pageCount];

				for (int page = 0; page < this.pageCount; ++page) {
					this.pageImages[0][page] = buildImage(this.pageWidths[page], this.pageHeights[page], this.pixelFormat,
							this.layout, null,
							null,
							this.pixelData, this.pageOffsets[page], this.pageOffsets[page + 1] - this.pageOffsets[page]);
				}

				int[] filter;
				for (int f = 0; f < this.filterCount; ++f) {
					filter = this.filters[f];

					for (int page = 0; page < this.pageCount; ++page) {
						// Each filtered copy decodes the page again from the raw data before the
						// filter is applied.
						this.pageImages[f + 1][page] = (new ColorFilter(filter[0], filter[1], filter[2], filter[3], filter[4], filter[5], filter[6], filter[7], filter[8])).apply(buildImage(this.pageWidths[page], this.pageHeights[page], this.pixelFormat,
								this.layout, null,
								null,
								this.pixelData, this.pageOffsets[page], this.pageOffsets[page + 1] - this.pageOffsets[page]));
					}
				}
			}

			// The raw tables are no longer needed once the images exist.
			this.palettes = null;
			this.pageOffsets = null;
			this.pixelData = null;
			this.pageWidths = null;
			this.pageHeights = null;
			this.filters = null;
		}

	}

	public final void drawFrame(float x, float y, int frame, int variant, Graphics graphics) {
		int left = (int) x;
		int top = (int) y;
		int region = frameSprites[frame];
		int flags = frameFlags[frame];
		int regionW = this.regionWidths[region];
		int regionH = this.regionHeights[region];
		int drawX;
		// Flag 1 mirrors horizontally, so the offset is measured from the right edge of the frame
		// box instead. Example: width 32, region width 10 and offset 4 give drawX = left + 18.
		if ((flags & 1) == 0) {
			drawX = left + this.offsetXs[region];
		} else {
			drawX = left + (this.width - regionW - this.offsetXs[region]);
		}

		int drawY;
		// Flag 2 does the same vertically, measuring from the bottom edge.
		if ((flags & 2) == 0) {
			drawY = top + this.offsetYs[region];
		} else {
			drawY = top + (this.height - regionH - this.offsetYs[region]);
		}

		// The variant picks the image row: a palette row (layout 3), or 0 unfiltered and f + 1
		// passed through filter f.
		graphics.drawRegion(this.pageImages[variant][this.pageIndex[region]], this.regionLeft[region], this.regionTop[region], regionW, regionH, transforms[flags], drawX, drawY, 20);
	}

	/**
	 * Always crops from the unfiltered or first-palette row 0.
	 */
	public final Image createImage(int region) {
		return cropImage(this.pageImages[0][this.pageIndex[region]], this.regionLeft[region], this.regionTop[region], this.regionWidths[region], this.regionHeights[region]);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
