import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet extends SpriteResource {
	int width;
	int height;
	private byte pixelFormat;
	private byte layout;
	private byte[][][] frameRefs;
	private int frameCount;
	private int[][] frameOffsets;
	private int spriteCount;
	private int[] columnOffsets;
	private byte[] pixelData;
	private Image[][] frameImages;
	private byte[] imageIndex;
	private int[] regionWidths;
	private int[] regionHeights;
	private int[] offsetYs;
	private int[] offsetXs;
	private int[] regionLeft;
	private int[] regionTop;
	private short[] regionSrcX;
	private short[] regionSrcY;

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
		this.width = stream.readUnsignedByte();
		this.height = stream.readUnsignedByte();
		this.pixelFormat = stream.readByte();
		this.layout = stream.readByte();
		int count;
		// Layout 3 stores per-variant frame references; every other layout stores nine-value
		// colour filter rows.
		if (this.layout == 3) {
			if ((count = stream.readUnsignedShort()) > 0) {
				this.frameRefs = new byte[count][][];

				for (int ref = 0; ref < count; ++ref) {
					this.frameRefs[ref] = (byte[][]) readArray(2, 0, stream);
				}
			}
		} else {
			int[][] offsets = (int[][]) readArray(2, 2, stream);
			this.frameOffsets = offsets;
			if (offsets != null) {
				this.frameCount = this.frameOffsets.length;
			}
		}

		this.regionSrcX = (short[]) readArray(0, 1, stream);
		this.regionSrcY = (short[]) readArray(0, 1, stream);
		this.columnOffsets = (int[]) readArray(0, 2, stream);
		this.pixelData = (byte[]) readPackedArray(0, 0, 2, stream);
		// The sprite count comes from the source X table, so all per-sprite tables must have the
		// same length.
		this.spriteCount = this.regionSrcX.length;
		this.imageIndex = (byte[]) readArray(0, 0, stream);
		byte[] widths = (byte[]) readArray(0, 0, stream);
		byte[] heights = (byte[]) readArray(0, 0, stream);
		byte[] xs = (byte[]) readArray(0, 0, stream);
		byte[] ys = (byte[]) readArray(0, 0, stream);
		short[] lefts = (short[]) readArray(0, 1, stream);
		short[] tops = (short[]) readArray(0, 1, stream);
		count = widths.length;
		this.regionWidths = new int[count];
		this.regionHeights = new int[count];
		this.offsetXs = new int[count];
		this.offsetYs = new int[count];
		this.regionLeft = new int[count];
		this.regionTop = new int[count];

		for (int i = 0; i < count; ++i) {
			// Bytes are masked to read as unsigned 0-255 and shorts as 0-65535.
			this.regionWidths[i] = widths[i] & 255;
			this.regionHeights[i] = heights[i] & 255;
			this.offsetXs[i] = xs[i] & 255;
			this.offsetYs[i] = ys[i] & 255;
			this.regionLeft[i] = lefts[i] & '\uffff';
			this.regionTop[i] = tops[i] & '\uffff';
		}

		// Images are prebuilt only for layout 3 with references or layout 6; otherwise frameImages
		// stays null and drawing would fail.
		if (this.frameRefs != null || this.layout == 6) {
			SpriteSheet sheet = this;
			if (this.layout == 3) {
				int refCount = sheet.frameRefs.length;
				sheet.frameImages = new Image[refCount][sheet.spriteCount];

				for (int ref = 0; ref < refCount; ++ref) {
					for (int sprite = 0; sprite < sheet.spriteCount; ++sprite) {
						sheet.frameImages[ref][sprite] = buildImage(sheet.regionSrcX[sprite], sheet.regionSrcY[sprite], sheet.pixelFormat,
								sheet.layout, sheet.frameRefs[ref][0],
								sheet.frameRefs[ref][1],
								sheet.pixelData, sheet.columnOffsets[sprite], sheet.columnOffsets[sprite + 1] - sheet.columnOffsets[sprite]);
					}
				}
			} else {
				// Row 0 holds unfiltered images; row f+1 holds images passed through filter f.
				sheet.frameImages = new Image[sheet.frameCount + 1][sheet.spriteCount];

				for (int sprite = 0; sprite < sheet.spriteCount; ++sprite) {
					sheet.frameImages[0][sprite] = buildImage(sheet.regionSrcX[sprite], sheet.regionSrcY[sprite], sheet.pixelFormat,
							sheet.layout, null,
							null,
							sheet.pixelData, sheet.columnOffsets[sprite], sheet.columnOffsets[sprite + 1] - sheet.columnOffsets[sprite]);
				}

				int[] filter;
				for (int frame = 0; frame < sheet.frameCount; ++frame) {
					filter = sheet.frameOffsets[frame];

					for (int sprite = 0; sprite < sheet.spriteCount; ++sprite) {
						sheet.frameImages[frame + 1][sprite] = (new ColorFilter(filter[0], filter[1], filter[2], filter[3], filter[4], filter[5], filter[6], filter[7], filter[8])).apply(buildImage(sheet.regionSrcX[sprite], sheet.regionSrcY[sprite], sheet.pixelFormat,
								sheet.layout, null,
								null,
								sheet.pixelData, sheet.columnOffsets[sprite], sheet.columnOffsets[sprite + 1] - sheet.columnOffsets[sprite]));
					}
				}
			}

			// Raw data is freed once the images are built, so images cannot be rebuilt later.
			sheet.frameRefs = null;
			sheet.columnOffsets = null;
			sheet.pixelData = null;
			sheet.regionSrcX = null;
			sheet.regionSrcY = null;
			sheet.frameOffsets = null;
		}

	}

	public final void drawFrame(float x, float y, int frame, int variant, Graphics graphics) {
		int left = (int) x;
		int top = (int) y;
		int sprite = frameSprites[frame];
		int flags = frameFlags[frame];
		int regionW = this.regionWidths[sprite];
		int regionH = this.regionHeights[sprite];
		int drawX;
		// Flag 1 mirrors horizontally, measuring the offset from the right edge; flag 2 does the
		// same vertically.
		if ((flags & 1) == 0) {
			drawX = left + this.offsetXs[sprite];
		} else {
			drawX = left + (this.width - regionW - this.offsetXs[sprite]);
		}

		int drawY;
		if ((flags & 2) == 0) {
			drawY = top + this.offsetYs[sprite];
		} else {
			drawY = top + (this.height - regionH - this.offsetYs[sprite]);
		}

		// The variant picks the image row: a reference row (layout 3), or 0 unfiltered and f + 1
		// passed through filter f.
		graphics.drawRegion(this.frameImages[variant][this.imageIndex[sprite]], this.regionLeft[sprite], this.regionTop[sprite], regionW, regionH, transforms[flags], drawX, drawY, 20);
	}

	public final Image createImage(int frameIndex) {
		int sprite = frameIndex;
		SpriteSheet sheet = this;
		return cropImage(sheet.frameImages[0][sheet.imageIndex[sprite]], sheet.regionLeft[sprite], sheet.regionTop[sprite], sheet.regionWidths[sprite], sheet.regionHeights[sprite]);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception escape without being declared; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
