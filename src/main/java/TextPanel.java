import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A panel of text lines and images. Items, top to bottom: a BitmapFont switches the font of the
 * items after it, a String is one line, a String[] several lines, an Image is drawn on its own
 * line, null is a gap of half a line. The static side collects items for the next panel.
 */
public final class TextPanel extends Widget {
	Object[] items;
	private int anchor;
	private int style;
	private int top;
	private int scroll;
	private int contentHeight;
	private boolean scrollable;
	private static Vector pending = new Vector();
	private static BitmapFont pendingFont;

	/** anchor 17 centres the lines, 20 aligns them left; style is the text colour (0 or 1). */
	public TextPanel(Screen screen, int x, int y, int w, int h, int anchor, int style, Object[] items) {
		super(screen);
		this.setBounds(x, y, w, h);
		this.anchor = anchor;
		this.style = style;
		this.items = items;
		this.refresh();
	}

	public final void setItem(int index, Object item) {
		this.items[index] = item;
		this.refresh();
	}

	/** Measures the items again and repaints. */
	public final void refresh() {
		this.contentHeight = this.measure();
		int maxScroll = Math.max(this.contentHeight - (this.bounds.bottom - this.bounds.top), 0);
		this.scroll = Math.min(this.scroll, maxScroll);
		this.changed();
	}

	/** Lets up and down scroll the panel even when all of it fits. */
	public final void enableScroll() {
		this.scrollable = true;
	}

	/** Scrolls a line for each press of up or down while the text is taller than the panel. */
	public final int update() {
		int height = this.bounds.bottom - this.bounds.top;
		if (this.scrollable || this.contentHeight > height) {
			int line = lineHeight(font);
			int maxScroll = Math.max(this.contentHeight - height, 0);
			int old = this.scroll;
			if (Device.consume(Device.UP)) {
				this.scroll = Math.max(this.scroll - line, 0);
			}
			if (Device.consume(Device.DOWN)) {
				this.scroll = Math.min(this.scroll + line, maxScroll);
			}
			if (old != this.scroll) {
				this.changed();
			}
		}
		return -1;
	}

	private static int lineHeight(BitmapFont face) {
		return face != null ? face.getHeight() : 21;
	}

	private int measure() {
		BitmapFont face = font;
		int height = 0;
		for (int i = 0; i < this.items.length; ++i) {
			Object item = this.items[i];
			if (item instanceof BitmapFont) {
				face = (BitmapFont) item;
			} else if (item instanceof String) {
				height += lineHeight(face);
			} else if (item instanceof String[]) {
				height += ((String[]) item).length * lineHeight(face);
			} else if (item instanceof Image) {
				height += ((Image) item).getHeight();
			} else if (item == null) {
				height += lineHeight(face) >> 1;
			}
		}
		return height;
	}

	public final void paint() {
		Rect area = this.bounds;
		area.applyClip(graphics);
		int x = (this.anchor & Graphics.HCENTER) != 0 ? area.left + area.right >> 1 : area.left;
		int y = area.top - this.scroll;
		BitmapFont face = font;
		for (int i = 0; i < this.items.length; ++i) {
			Object item = this.items[i];
			if (item instanceof BitmapFont) {
				face = (BitmapFont) item;
			} else if (item instanceof String) {
				if (face != null) {
					face.draw((String) item, x, y, this.anchor, true, graphics, this.style);
				}
				y += lineHeight(face);
			} else if (item instanceof String[]) {
				String[] lines = (String[]) item;
				for (int j = 0; j < lines.length; ++j) {
					if (face != null) {
						face.draw(lines[j], x, y, this.anchor, true, graphics, this.style);
					}
					y += lineHeight(face);
				}
			} else if (item instanceof Image) {
				graphics.drawImage((Image) item, x, y, this.anchor);
				y += ((Image) item).getHeight();
			} else if (item == null) {
				y += lineHeight(face) >> 1;
			}
		}
	}

	// ---- the items of the next panel ----

	public static void append(Object item) {
		pending.addElement(item);
	}

	public static void newLine() {
		pending.addElement(null);
	}

	/**
	 * Appends a layout of codes: 1 id = the text id wrapped to width, 2 id = image id, 3 = a new
	 * line, 0 n = font n from here on (0 the normal font, 1 textFont).
	 */
	public static void appendWrapped(short[] layout, int width) {
		if (pendingFont == null) {
			pendingFont = font;
		}
		int i = 0;
		while (i < layout.length) {
			switch (layout[i++]) {
				case 0:
					pendingFont = layout[i++] == 0 ? font : textFont;
					append(pendingFont);
					break;
				case 1:
					append(wrapText(lookupText(layout[i++]), pendingFont, width));
					break;
				case 2:
					append(loadImage(layout[i++]));
					break;
				case 3:
					newLine();
					break;
				default:
					break;
			}
		}
	}

	/** The items collected so far; the collection starts again empty. */
	public static Object[] build() {
		Object[] result = new Object[pending.size()];
		pending.copyInto(result);
		pending.removeAllElements();
		pendingFont = null;
		return result;
	}
}
