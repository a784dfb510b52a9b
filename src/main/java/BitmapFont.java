import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text with a phone font on a Graphics or into a ClippedPainter's image, with a fixed line
 * height, extra spacing between characters, an optional dark outline and two colours.
 */
public final class BitmapFont {
	/** Colour by style index: 0 white text, 1 yellow. */
	private static final int[] COLORS = {0xFFFFFF, 0xFFD200};
	private static final int KEY = 0xFF00FF;
	/** Pixels added between characters. */
	int charSpacing;
	private final Font face;
	private final int lineHeight;
	/** The height the text takes on a line, used to centre it vertically. */
	private final float textHeight;

	public BitmapFont(Font face, int lineHeight, float textHeight) {
		this.face = face;
		this.lineHeight = lineHeight;
		this.textHeight = textHeight;
	}

	public int getHeight() {
		return lineHeight;
	}

	public int stringWidth(String text) {
		int length = text.length();
		return face.stringWidth(text) + (length > 1 ? (length - 1) * charSpacing : 0);
	}

	/** The height of the lines drawn together. */
	public int measureLines(String[] lines) {
		return lines.length * lineHeight;
	}

	public void draw(String text, int x, int y, int anchor, boolean outline, Graphics g) {
		draw(text, x, y, anchor, outline, g, 0);
	}

	/**
	 * Draws at (x, y) by a Graphics anchor (vertical centre allowed); outline draws a dark edge
	 * around the text; style picks the colour.
	 */
	public void draw(String text, int x, int y, int anchor, boolean outline, Graphics g, int style) {
		int width = stringWidth(text);
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= (int) textHeight >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= (int) textHeight;
		}
		g.setFont(face);
		if (outline) {
			g.setColor(0);
			drawChars(text, x - 1, y, g);
			drawChars(text, x + 1, y, g);
			drawChars(text, x, y - 1, g);
			drawChars(text, x, y + 1, g);
		}
		g.setColor(COLORS[style]);
		drawChars(text, x, y, g);
	}

	/** Draws the lines one below the other; null (a log with no entry yet, BattleView) draws nothing. */
	public void draw(String[] lines, int x, int y, int anchor, boolean outline, Graphics g, int style) {
		for (int i = 0; lines != null && i < lines.length; ++i) {
			draw(lines[i], x, y + i * lineHeight, anchor, outline, g, style);
		}
	}

	public void draw(String text, int x, int y, int anchor, boolean outline, ClippedPainter painter) {
		draw(text, x, y, anchor, outline, painter, 0);
	}

	/** Draws into the painter's image: the text is drawn on a keyed image that the painter blends. */
	public void draw(String text, int x, int y, int anchor, boolean outline, ClippedPainter painter, int style) {
		int width = stringWidth(text) + 2;
		int height = Math.max(face.getHeight(), (int) textHeight) + 2;
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(KEY);
		g.fillRect(0, 0, width, height);
		draw(text, 1, 1, Graphics.TOP | Graphics.LEFT, outline, g, style);
		// The painter treats the colour of the last pixel as transparent.
		g.setColor(KEY);
		g.fillRect(width - 1, height - 1, 1, 1);
		int imageAnchor = anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.VCENTER | Graphics.BOTTOM);
		painter.drawImage(image, x, y, imageAnchor);
	}

	private void drawChars(String text, int x, int y, Graphics g) {
		if (charSpacing == 0) {
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
			x += face.charWidth(c) + charSpacing;
		}
	}
}
