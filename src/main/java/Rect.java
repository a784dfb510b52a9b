/*
 * Integer rectangle kept as four edges, where the width is right minus left and the height bottom
 * minus top; it serves as a clip and as a bounding box.
 */
import javax.microedition.lcdui.Graphics;

public final class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect() {
	}

	public Rect(int left, int top, int right, int bottom) {
		this.setBounds(left, top, right, bottom);
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Inverted extremes make the box empty, so the first expandTo afterwards takes the given edges
	 * exactly.
	 */
	public final void clear() {
		left = Integer.MAX_VALUE;
		top = Integer.MAX_VALUE;
		right = Integer.MIN_VALUE;
		bottom = Integer.MIN_VALUE;
	}

	public final void expandTo(int left, int top, int right, int bottom) {
		if (left < this.left) {
			this.left = left;
		}

		if (top < this.top) {
			this.top = top;
		}

		if (right > this.right) {
			this.right = right;
		}

		if (bottom > this.bottom) {
			this.bottom = bottom;
		}

	}

	/**
	 * Only shrinks the box; disjoint input leaves a zero or negative width or height, which
	 * callers check before drawing.
	 */
	public final void clipTo(int left, int top, int right, int bottom) {
		if (left > this.left) {
			this.left = left;
		}

		if (top > this.top) {
			this.top = top;
		}

		if (right < this.right) {
			this.right = right;
		}

		if (bottom < this.bottom) {
			this.bottom = bottom;
		}

	}

	public final void intersect(Rect other) {
		this.clipTo(other.left, other.top, other.right, other.bottom);
	}

	/**
	 * Converts the edges to the x, y, width, height form that Graphics.setClip expects.
	 */
	public final void applyClip(Graphics graphics) {
		graphics.setClip(left, top, right - left, bottom - top);
	}
}
