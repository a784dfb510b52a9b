import javax.microedition.lcdui.Graphics;

/**
 * The frame a tree menu draws around one level of nodes: a rectangle around the centres of the
 * nodes that moves with the menu's clock, and optionally a caption band across it.
 */
public final class Pointer {
	private MotionClock owner;
	/** True when the frame must start again from a point (it was hidden). */
	boolean pending = true;
	boolean visible;
	private float[] start = new float[5];
	private float[] end = new float[5];
	private float[] now = new float[5];
	private boolean hasSpan;
	private float spanTop;
	private float spanBottom;

	public Pointer(MotionClock owner) {
		this.owner = owner;
	}

	/** Puts the frame at the rectangle (x1, y1)-(x2, y2) at once, fully transparent. */
	public final void setFrom(float x1, float y1, float x2, float y2) {
		this.now[0] = x1;
		this.now[1] = y1;
		this.now[2] = x2;
		this.now[3] = y2;
		this.now[4] = 0.0F;
	}

	/**
	 * Moves the frame from where it is to the given rectangle and alpha over the clock's pass;
	 * mode 0 is a fresh start (after setFrom), 1 continues from where it is.
	 */
	public final void setRange(int mode, float left, float top, float right, float bottom, float alpha) {
		System.arraycopy(this.now, 0, this.start, 0, 5);
		this.end[0] = left;
		this.end[1] = top;
		this.end[2] = right;
		this.end[3] = bottom;
		this.end[4] = Math.min(alpha, 255.0F);
		this.pending = false;
	}

	/** Shows a caption band from y1 to y2 across the frame. */
	public final void setSpan(float y1, float y2) {
		this.hasSpan = true;
		this.spanTop = y1;
		this.spanBottom = y2;
	}

	/** Shows the frame without a band. */
	public final void show() {
		this.hasSpan = false;
	}

	final void step() {
		float progress = this.owner.progress;
		for (int i = 0; i < 5; ++i) {
			this.now[i] = this.start[i] + (this.end[i] - this.start[i]) * progress;
		}
	}

	/** Draws the frame, margin pixels outside the node centres, if it is visible and not too faint. */
	final void paint(Graphics g, int margin) {
		if (!this.visible || this.now[4] < 64.0F) {
			return;
		}
		int left = (int) this.now[0] - margin;
		int top = (int) this.now[1] - 26;
		int right = (int) this.now[2] + margin;
		int bottom = (int) this.now[3] + 26;
		if (this.hasSpan) {
			g.setColor(0x203048);
			g.fillRoundRect(left, (int) this.spanTop, right - left, (int) (this.spanBottom - this.spanTop), 8, 8);
		}
		g.setColor(0x8098C0);
		g.drawRoundRect(left, top, right - left, bottom - top, 12, 12);
	}
}
