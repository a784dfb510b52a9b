import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Base of the sprite resources: the shared slot array, the frame table every sprite file starts
 * with, and the readers and image builders of the sprite files.
 *
 * Slots: 0-3 match sprite sets, 4 small badges, 5 large badges, 6 menu icons, 7 ball, 8 ball shadow.
 *
 * Arrays in the files: a signed length (byte, short or int), then the elements big-endian; a
 * negative length stands for a null array. An array of arrays is a length, then each row as a
 * one-dimensional array with the same kind of length.
 */
public abstract class SpriteResource extends Engine {
	static Object[] resources = new Object[9];
	/** Draw transform by frame flags: bit 0 mirrors horizontally, bit 1 vertically, both rotate. */
	static final int[] transforms = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};
	/** Frame to region. */
	short[] frameSprites;
	/** Flip flags per frame, see transforms. */
	byte[] frameFlags;

	protected SpriteResource(DataInputStream stream) throws IOException {
		frameSprites = (short[]) readArray(0, 1, stream);
		frameFlags = (byte[]) readArray(0, 0, stream);
	}

	/**
	 * Reads an array with a short length. shape 0 is one-dimensional, any other shape an array of
	 * arrays; type 0 is byte, 1 short, 2 int.
	 */
	static Object readArray(int shape, int type, DataInputStream stream) throws IOException {
		return readPackedArray(shape, type, 1, stream);
	}

	/** As readArray, with the length stored as a byte (lenType 0), short (1) or int (2). */
	static Object readPackedArray(int shape, int type, int lenType, DataInputStream stream) throws IOException {
		int length;
		switch (lenType) {
			case 0:
				length = stream.readByte();
				break;
			case 1:
				length = stream.readShort();
				break;
			default:
				length = stream.readInt();
				break;
		}

		if (length < 0) {
			return null;
		}

		if (shape != 0) {
			Object[] rows;
			switch (type) {
				case 0:
					rows = new byte[length][];
					break;
				case 1:
					rows = new short[length][];
					break;
				default:
					rows = new int[length][];
					break;
			}

			for (int i = 0; i < length; ++i) {
				rows[i] = readPackedArray(0, type, lenType, stream);
			}

			return rows;
		}

		switch (type) {
			case 0: {
				byte[] values = new byte[length];
				stream.readFully(values);
				return values;
			}
			case 1: {
				short[] values = new short[length];
				for (int i = 0; i < length; ++i) {
					values[i] = stream.readShort();
				}
				return values;
			}
			default: {
				int[] values = new int[length];
				for (int i = 0; i < length; ++i) {
					values[i] = stream.readInt();
				}
				return values;
			}
		}
	}

	/**
	 * Builds one atlas page of width x height from data[offset .. offset + length).
	 * Layout 3: indexed pixels, pixelFormat bits per pixel (1, 2, 4 or 8; anything else reads as 8),
	 * rows starting on a byte, high bits first; palette holds RGB triples and alphas one alpha per
	 * palette entry (entries past its end, or all when it is null, are opaque).
	 * Any other layout: the slice is a complete PNG file.
	 */
	static Image buildImage(int width, int height, int pixelFormat, int layout, byte[] palette, byte[] alphas, byte[] data, int offset, int length) {
		if (layout != 3) {
			return Image.createImage(data, offset, length);
		}

		int bits = pixelFormat;
		if (bits != 1 && bits != 2 && bits != 4) {
			bits = 8;
		}

		int colorCount = palette.length / 3;
		int[] colors = new int[colorCount];
		for (int i = 0; i < colorCount; ++i) {
			int alpha = alphas != null && i < alphas.length ? alphas[i] & 255 : 255;
			colors[i] = alpha << 24 | (palette[i * 3] & 255) << 16 | (palette[i * 3 + 1] & 255) << 8 | palette[i * 3 + 2] & 255;
		}

		int[] pixels = new int[width * height];
		int rowBytes = (width * bits + 7) >> 3;
		int mask = (1 << bits) - 1;
		int pixel = 0;
		for (int y = 0; y < height; ++y) {
			int rowStart = offset + y * rowBytes;
			for (int x = 0; x < width; ++x) {
				int bit = x * bits;
				int index = (data[rowStart + (bit >> 3)] & 255) >> (8 - bits - (bit & 7)) & mask;
				pixels[pixel++] = index < colorCount ? colors[index] : 0;
			}
		}

		return Image.createRGBImage(pixels, width, height, true);
	}

	/** The region (x, y, width, height) of image as a new image. */
	static Image cropImage(Image image, int x, int y, int width, int height) {
		return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
	}
}
