// Stand-in for the M3G (JSR-184) Image2D, for compiling only: no served package provides M3G.
// It keeps the pixel bytes it is given and draws nothing by itself. RGB and RGBA are
// compile-time constants because callers use them as switch labels.
package javax.microedition.m3g;

public class Image2D
{
	public static final int RGB = 99;
	public static final int RGBA = 100;

	private int format;
	private int width, height;
	private byte[] pixels;

	public Image2D(int format, int width, int height)
	{
		if (format != RGB && format != RGBA)
		{
			throw new IllegalArgumentException();
		}
		if (width <= 0 || height <= 0)
		{
			throw new IllegalArgumentException();
		}
		this.format = format;
		this.width = width;
		this.height = height;
		pixels = new byte[width * height * (format == RGBA ? 4 : 3)];
	}

	public void set(int x, int y, int width, int height, byte[] image)
	{
		int bpp = format == RGBA ? 4 : 3;
		if (image == null)
		{
			throw new NullPointerException();
		}
		if (x < 0 || y < 0 || width <= 0 || height <= 0
			|| x + width > this.width || y + height > this.height
			|| image.length < width * height * bpp)
		{
			throw new IllegalArgumentException();
		}
		// Copies the rows into the stored image.
		for (int row = 0; row < height; row++)
		{
			System.arraycopy(image, row * width * bpp, pixels, ((y + row) * this.width + x) * bpp, width * bpp);
		}
	}
}
