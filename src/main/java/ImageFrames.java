/*
 * Holds image ids and byte data per frame; getFrame decodes the frame's sprite from its first byte
 * array plus an optional second one, ignoring the previous image.
 */
import javax.microedition.lcdui.Image;

public final class ImageFrames extends Element {
	private int[] imageIds;
	private byte[][][] frames;

	public ImageFrames(int[] ids, byte[][][] frameData) {
		imageIds = ids;
		frames = frameData;
	}

	public final void dispose() {
	}

	public final void onRewind() {
	}

	public final Image getFrame(int index, Image previous) {
		byte[] extra = null;
		if (frames[index].length > 1) {
			extra = frames[index][1];
		}

		return decodeSprite(imageIds[index], frames[index][0], extra);
	}
}
