import javax.microedition.lcdui.Graphics;

/**
 * Paints the translucent boxes of the menus: a body in the fill colour with a 3-pixel rim in the
 * edge colour, and an optional title centred at the top, clipped to titleW.
 */
public final class BoxPainter extends Engine {
	private BoxPainter() {
	}

	/** Draws the box at x, y on g. */
	public static void draw(int x, int y, int w, int h, String title, int titleW, int fill, int edge, Graphics g) {
		ImageBuilder box = ImageBuilder.create(w, h);
		paint(box, 0, 0, w, h, title, titleW, fill, edge);
		resetClip(g);
		g.drawRGB(box.pixels, 0, w, x, y, w, h, true);
	}

	/**
	 * Paints a w x h box whose top-left corner lies at (left, top) in target; the parts outside
	 * target are left out, so a piece of a box can be painted by a negative left and top.
	 */
	static void paint(ImageBuilder target, int left, int top, int w, int h, String title, int titleW, int fill, int edge) {
		int[] pixels = target.pixels;
		int fromX = Math.max(left, 0);
		int toX = Math.min(left + w, target.width);
		int fromY = Math.max(top, 0);
		int toY = Math.min(top + h, target.height);
		for (int y = fromY; y < toY; ++y) {
			int row = y * target.width;
			int boxY = y - top;
			for (int x = fromX; x < toX; ++x) {
				int boxX = x - left;
				boolean rim = boxX < 3 || boxY < 3 || boxX >= w - 3 || boxY >= h - 3;
				pixels[row + x] = rim ? edge : fill;
			}
		}

		if (title != null && baseFont != null) {
			ClippedPainter painter = target.painter();
			painter.setClipRect(left + (w - titleW >> 1), top, titleW, 40);
			baseFont.draw(title, left + (w >> 1), top + 20, Graphics.HCENTER | Graphics.VCENTER, true, painter, 1);
		}
	}
}
