import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The label of a soft key in a bottom corner of the screen; side 0 is the left key, 1 the right. */
public final class SoftKey extends Widget {
	private int side;
	private Image label;

	public SoftKey(Screen screen, int side, Image label) {
		super(screen);
		this.side = side;
		this.label = label;
		int w = label.getWidth();
		int h = label.getHeight();
		this.setBounds(side == 0 ? 2 : 238 - w, 318 - h, w, h);
		// A press made before the key was shown does not count.
		this.update();
	}

	public final void paint() {
		resetClip(graphics);
		graphics.drawImage(this.label, this.bounds.left, this.bounds.top, Graphics.TOP | Graphics.LEFT);
	}

	/** 0 once for each press of its key, else -1. */
	public final int update() {
		return Device.consume(this.side == 0 ? Device.SOFT_LEFT : Device.SOFT_RIGHT) ? 0 : -1;
	}
}
