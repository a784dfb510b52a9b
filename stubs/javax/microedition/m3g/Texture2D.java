// Stand-in for the M3G (JSR-184) Texture2D, for compiling only: no served package provides M3G.
// It keeps its image and filter settings and draws nothing by itself.
package javax.microedition.m3g;

public class Texture2D
{
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_NEAREST = 210;

	private Image2D image;
	private int levelFilter, imageFilter;

	public Texture2D(Image2D image)
	{
		if (image == null)
		{
			throw new NullPointerException();
		}
		this.image = image;
	}

	public void setFiltering(int levelFilter, int imageFilter)
	{
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}
}
