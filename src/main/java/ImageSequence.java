/*
 * Composes frame images by chaining elements: for a frame, frameMap lists element indices in
 * order, and each element's getFrame receives the image built so far and returns the next one. The
 * constructor links each texture layer back to this sequence; nextFrame is the shared cursor that
 * nextImage advances and setFrames rewinds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

// 由多个元素合成帧图片的序列
public final
class ImageSequence
	extends Engine
{
	Image2D[] images;
	TextureSource[] layers;
	private Vector elements = new Vector();
	private byte[][] frameMap;
	int nextFrame;

	public ImageSequence(TextureSource[] layers, int nImages)
	{
		this.layers = layers;
		images = new Image2D[nImages];
		for (int i = 0; i < this.layers.length; i++)
		{
			this.layers[i].sequence = this;
		}
	}

	public final
	void addElement(Element element)
	{
		elements.addElement(element);
	}
	
	public final
	Element elementAt(int i)
	{
		return (Element)elements.elementAt(i);
	}

	public final
	void setFrames(byte[][] frames)
	{
		this.frameMap = frames;
		
		nextFrame = 0;
		for (int i = 0; i < elements.size(); i++)
		{
			((Element)elements.elementAt(i)).onRewind();
		}
	}

	public final
	void resetAll()
	{
		for (int i = 0; i < elements.size(); i++)
		{
			((Element)elements.elementAt(i)).dispose();
		}
	}

	public final
	Image nextImage()
	{
		return renderFrame(nextFrame++);
	}

	public final
	Image renderFrame(int frameIndex)
	{
		Image image = null;
		for (int i = 0, count = frameMap[frameIndex].length; i < count; i++)
		{
			// The first element receives null, and a frame with an empty index list yields null.
			image = ((Element)elements.elementAt(frameMap[frameIndex][i])).getFrame(frameIndex, image);
		}
		return image;
	}

}
