import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

// 纹理来源：从 ImageSequence 取帧，缓存生成的纹理
public abstract
class TextureSource
{
	Texture2D cached;
	// Set by the ImageSequence this source takes its frames from.
	ImageSequence sequence;
	// -1 = no source image: the texture stays blank.
	int sourceIndex;

	/** Wraps image in the cached texture with the given filters. */
	protected final
	void applyFilters(Image2D image, int levelFilter, int imageFilter)
	{
		cached = new Texture2D(image);
		cached.setFiltering(levelFilter, imageFilter);
	}

}
