import javax.microedition.lcdui.Image;

/**
 * A 3x3 colour matrix in 1/256 fixed point: each output channel of red, green and blue is a
 * weighted sum of the input channels, clamped to 0..255. Alpha is kept.
 */
public final class ColorFilter {
	private int[] matrix;

	public ColorFilter(int rr, int rg, int rb, int gr, int gg, int gb, int br, int bg, int bb) {
		this.matrix = new int[]{rr, rg, rb, gr, gg, gb, br, bg, bb};
	}

	public final Image apply(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		int[] m = this.matrix;

		for (int i = 0; i < pixels.length; ++i) {
			int argb = pixels[i];
			int r = argb >> 16 & 255;
			int g = argb >> 8 & 255;
			int b = argb & 255;
			pixels[i] = argb & 0xFF000000
					| clamp(m[0] * r + m[1] * g + m[2] * b) << 16
					| clamp(m[3] * r + m[4] * g + m[5] * b) << 8
					| clamp(m[6] * r + m[7] * g + m[8] * b);
		}

		return Image.createRGBImage(pixels, width, height, true);
	}

	private static int clamp(int value) {
		value >>= 8;
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
