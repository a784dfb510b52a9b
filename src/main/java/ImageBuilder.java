import javax.microedition.lcdui.Image;

/** An ARGB pixel buffer to draw into (through a ClippedPainter) and turn into an image. */
public final class ImageBuilder {
	int width;
	int height;
	/** ARGB, row by row; alpha is kept. */
	int[] pixels;

	private ImageBuilder(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/** A fully transparent buffer. */
	public static ImageBuilder create(int width, int height) {
		return new ImageBuilder(width, height);
	}

	public final ClippedPainter painter() {
		return new ClippedPainter(this);
	}

	public final Image build() {
		return Image.createRGBImage(this.pixels, this.width, this.height, true);
	}
}
