import java.util.Vector;

/**
 * A rectangle of the screen that paints itself over the screen's offscreen background. A widget
 * adds itself to its screen's widgets when it is made; the screen paints the visible ones and
 * repaints the dirty ones (Screen.paintAll).
 */
public abstract class Widget extends Engine {
	Screen screen;
	/** The area the widget paints in, as edges. */
	Rect bounds = new Rect();
	boolean dirty = true;
	boolean visible = true;

	public Widget(Screen screen) {
		this.screen = screen;
		screen.widgets.addElement(this);
	}

	final void setBounds(int x, int y, int w, int h) {
		this.bounds.setBounds(x, y, x + w, y + h);
	}

	/** Called before a full repaint. */
	public void prepare() {
	}

	public abstract void paint();

	/** Restores the screen's background over the widget's area; the widgets under it are painted again. */
	public void eraseBackground() {
		Screen.drawClipped(this.bounds);
		this.changed();
	}

	/** Lets the widget read the keys; returns the row picked, or -1. */
	public int update() {
		return -1;
	}

	/**
	 * Marks the widget to be painted again, and every visible widget that overlaps it, since
	 * erasing this one erases their pixels too.
	 */
	final void changed() {
		this.dirty = true;
		Vector widgets = this.screen.widgets;
		for (int i = widgets.size() - 1; i >= 0; --i) {
			Widget other = (Widget) widgets.elementAt(i);
			if (other != this && other.visible && other.bounds.left < this.bounds.right && this.bounds.left < other.bounds.right && other.bounds.top < this.bounds.bottom && this.bounds.top < other.bounds.bottom) {
				other.dirty = true;
			}
		}
	}

	/** Removes the widget from its screen and erases it; calling it again does nothing. */
	public void dispose() {
		if (this.screen.widgets.removeElement(this) && this.visible) {
			this.eraseBackground();
			engine.flush(this.bounds);
			this.visible = false;
			// The widgets under it lost their pixels.
			this.changed();
		}
	}
}
