/**
 * A box drawn over the match, kept as ARGB pieces that the screen paints with drawRGB at
 * (x + pieceX[i], y + pieceY[i]). A box with a hole is cut into the pieces around the hole, so
 * the live picture shows through it; a box without a hole is one piece, pieces[0].
 */
public final class Popup extends Engine {
	int x;
	int y;
	int width;
	int height;
	ImageBuilder[] pieces = new ImageBuilder[4];
	int[] pieceX = new int[4];
	int[] pieceY = new int[4];
	int pieceCount;

	public Popup(int w, int h, String title, int titleW, int fill, int edge) {
		this(0, 0, w, h, title, titleW, fill, edge, 0, 0, 0, 0);
	}

	/** The hole is given relative to the box; an empty hole gives one piece. */
	public Popup(int x, int y, int w, int h, String title, int titleW, int fill, int edge, int holeX, int holeY, int holeW, int holeH) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		if (holeW <= 0 || holeH <= 0) {
			this.addPiece(0, 0, w, h, title, titleW, fill, edge);
		} else {
			this.addPiece(0, 0, w, holeY, title, titleW, fill, edge);
			this.addPiece(0, holeY, holeX, holeH, title, titleW, fill, edge);
			this.addPiece(holeX + holeW, holeY, w - holeX - holeW, holeH, title, titleW, fill, edge);
			this.addPiece(0, holeY + holeH, w, h - holeY - holeH, title, titleW, fill, edge);
		}
	}

	private void addPiece(int px, int py, int pw, int ph, String title, int titleW, int fill, int edge) {
		if (pw > 0 && ph > 0) {
			ImageBuilder piece = ImageBuilder.create(pw, ph);
			BoxPainter.paint(piece, -px, -py, this.width, this.height, title, titleW, fill, edge);
			this.pieces[this.pieceCount] = piece;
			this.pieceX[this.pieceCount] = px;
			this.pieceY[this.pieceCount] = py;
			++this.pieceCount;
		}
	}
}
