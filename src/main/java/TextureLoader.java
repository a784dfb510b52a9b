/*
 * Turns frames of an ImageSequence into an M3G Image2D. getTexture builds the Image2D only while
 * cached is null, taking the next sequence frame when sourceIndex is not -1, or else just skipping
 * a frame and using the constructor size; it records the frame number so uploadFrame can later
 * re-render that same frame into the existing Image2D. Pixel data goes through imageToBytes in the
 * stored format.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

// 由序列帧生成的纹理
public final
class TextureLoader
	extends TextureSource
{
	private int format = Image2D.RGB;
	private int width, height;
	
	int stride;
	private Image2D texture;
	
	private int imageIndex;

	public
	TextureLoader(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public final
	Texture2D getTexture(
		int format,
		int levelFilter,
		int imageFilter
	)
	{
		if (cached == null)
		{
			Image image = null;
			// Read before nextImage advances the shared cursor, so it names the frame this texture
			// shows.
			imageIndex = sequence.nextFrame;
			if (sourceIndex != -1)
			{
				image = sequence.nextImage();
				this.format = format;
				width = image.getWidth();
				height = image.getHeight();
			} else {
				// 跳过一帧
				sequence.nextFrame++;
			}
			
			// 创建图片
			texture = new Image2D(this.format, width, height);
			// Stride is bytes per row; for example width 64 gives 192 for RGB and 256 for RGBA,
			// and any other format keeps the previous stride.
			switch (this.format)
			{
			case Image2D.RGB:
				stride = width * 3;
				break;
				
			case Image2D.RGBA:
				stride = width << 2;
				break;
			}
			
			// 缩放方式
			applyFilters(
				texture,
				levelFilter,
				imageFilter
			);

			// 填入内容
			if (sourceIndex != -1)
			{
				uploadImage(image);
			}
		}

		return cached;
	}

	public final
	void uploadFrame()
	{
		Image image = sequence.renderFrame(imageIndex);
		uploadImage(image);
	}

	public final
	void uploadBytes(byte[] data)
	{
		texture.set(
			0, 0,
			width, height,
			data
		);
	}

	private
	void uploadImage(Image image)
	{
		// 尺寸一致时才上传
		if (image.getWidth() == width && image.getHeight() == height)
		{
			// A frame of any other size is ignored, leaving the Image2D contents unchanged.
			byte[] data = toBytes(image);
			uploadBytes(data);
		}
	}

	public final
	byte[] toBytes(Image image)
	{
		// Uses the format chosen at creation, so the byte layout matches the Image2D.
		return imageToBytes(image, format);
	}

	public static
	byte[] imageToBytes(Image image, int format)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		
		// Pixels come as 0xAARRGGBB; RGB drops alpha, and RGBA writes R, G, B, then alpha.
		// Any other format returns null.
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		
		byte[] buffer = null;
		switch (format)
		{
		case Image2D.RGB:
			buffer = new byte[pixels.length * 3];
			int cursor = 0;
			for (int i = 0; i < pixels.length; i++)
			{
				buffer[cursor++] = (byte)(pixels[i] >> 16);
				buffer[cursor++] = (byte)(pixels[i] >> 8);
				buffer[cursor++] = (byte)pixels[i];
			}
			break;
			
		case Image2D.RGBA:
			buffer = new byte[pixels.length << 2];
			cursor = 0;
			for (int i = 0; i < pixels.length; i++)
			{
				buffer[cursor++] = (byte)(pixels[i] >> 16);
				buffer[cursor++] = (byte)(pixels[i] >> 8);
				buffer[cursor++] = (byte)pixels[i];
				buffer[cursor++] = (byte)(pixels[i] >> 24);
			}
			break;
		}

		return buffer;
	}

}
