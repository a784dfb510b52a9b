import javax.microedition.lcdui.Image;

// 合成帧图片的一个元素
public abstract
class Element
	extends Engine
{
	/** Draws this element's part of frame index over previous (may be null) and returns the result. */
	public abstract
	Image getFrame(int index, Image previous);

	/** Releases what the element holds. */
	public abstract
	void dispose();

	/** Called when the sequence rewinds to its first frame. */
	public abstract
	void onRewind();

}
