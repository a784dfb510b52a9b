import javax.microedition.lcdui.Graphics;

/**
 * A scrolling table: a header row and rows of cells in columns sized to their text. Up and down
 * move the cursor, fire picks its row. Each row has a style (6 normal, 8..14 coloured bands) that
 * picks the pair colorsLight/colorsDark[style / 2]: the cursor's row is drawn in the light
 * colour, the others in the dark one. Marked rows have yellow text.
 */
public final class ListPanel extends Widget {
	private static int rowHeight = 21;
	private static int headerHeight = 21;
	private static int[] lightColors;
	private static int[] darkColors;
	/** One row of translucent band pixels, shared by all tables; dropped to free memory. */
	static int[] buffer;
	private static int bufferColor;
	int visibleRows;
	int contentWidth;
	private String[][] rows = new String[0][];
	private String[] headers = new String[0];
	private int[] anchors = new int[0];
	private int[] headerAnchors = new int[0];
	private int[] columnWidths = new int[0];
	private int[] rowStyles = new int[0];
	private boolean[] marked = new boolean[0];
	private int cursor;
	private int top;

	/** Sets the row and header heights and the band colours of every table. */
	public static void init(int rowH, int headH, int[] light, int[] dark) {
		rowHeight = rowH;
		headerHeight = headH;
		lightColors = light;
		darkColors = dark;
	}

	/** Sets values[from..to-1] to value. */
	public static void fill(int[] values, int value, int from, int to) {
		for (int i = from; i < to; ++i) {
			values[i] = value;
		}
	}

	public static int[] filledArray(int value, int count) {
		int[] values = new int[count];
		fill(values, value, 0, count);
		return values;
	}

	public ListPanel(Screen screen) {
		super(screen);
		// Presses made before the table was shown do not count.
		Device.consume(Device.UP | Device.DOWN | Device.FIRE);
	}

	public ListPanel(Screen screen, int x, int y, int w, int h) {
		this(screen);
		this.setArea(x, y, w, h);
	}

	public final void setArea(int x, int y, int w, int h) {
		this.setBounds(x, y, w, h);
		this.visibleRows = Math.max((h - headerHeight) / rowHeight, 1);
		this.changed();
	}

	/**
	 * rows[r][c] is a cell (null for none); headers[c] may be null or missing; anchors[c] and
	 * headerAnchors[c] are the Graphics anchors of the cells and the header of column c (both may
	 * be empty); styles[r] is the style of row r.
	 */
	public final void setTable(String[][] rows, String[] headers, int[] anchors, int[] headerAnchors, int[] styles) {
		this.rows = rows;
		this.headers = headers;
		this.rowStyles = styles;
		this.marked = new boolean[rows.length];
		int columns = headers.length;
		for (int r = 0; r < rows.length; ++r) {
			columns = Math.max(columns, rows[r].length);
		}
		this.anchors = new int[columns];
		this.headerAnchors = new int[columns];
		this.columnWidths = new int[columns];
		this.contentWidth = 0;
		for (int c = 0; c < columns; ++c) {
			this.anchors[c] = c < anchors.length ? anchors[c] : Graphics.HCENTER | Graphics.VCENTER;
			this.headerAnchors[c] = c < headerAnchors.length ? headerAnchors[c] : this.anchors[c];
			int width = 0;
			if (c < headers.length && headers[c] != null) {
				width = Math.max(width, font.stringWidth(headers[c]));
			}
			for (int r = 0; r < rows.length; ++r) {
				if (c < rows[r].length && rows[r][c] != null) {
					width = Math.max(width, font.stringWidth(rows[r][c]));
				}
			}
			this.columnWidths[c] = width + 4;
			this.contentWidth += width + 4;
		}
		this.cursor = Math.min(this.cursor, Math.max(rows.length - 1, 0));
		this.changed();
	}

	/** Keeps the cursor in the table and in view, and repaints. */
	public final void activate() {
		this.select(this.cursor);
	}

	public final void select(int row) {
		this.cursor = Math.max(0, Math.min(row, this.rows.length - 1));
		if (this.cursor < this.top) {
			this.top = this.cursor;
		} else if (this.cursor >= this.top + this.visibleRows) {
			this.top = this.cursor - this.visibleRows + 1;
		}
		this.changed();
	}

	/** Scrolls so that row is the first row shown, as far as the table allows. */
	public final void scrollTo(int row) {
		this.top = Math.max(0, Math.min(row, this.rows.length - this.visibleRows));
		this.changed();
	}

	public final void mark(int row) {
		if (row >= 0 && row < this.marked.length) {
			this.marked[row] = true;
			this.changed();
		}
	}

	public final void unmark(int row) {
		if (row >= 0 && row < this.marked.length) {
			this.marked[row] = false;
			this.changed();
		}
	}

	/** Swaps the cells of two rows; marks and row styles stay with the positions. */
	public final void swapRows(int a, int b) {
		String[] row = this.rows[a];
		this.rows[a] = this.rows[b];
		this.rows[b] = row;
		this.changed();
	}

	/** The row picked by fire, else -1. */
	public final int update() {
		if (Device.consume(Device.UP) && this.cursor > 0) {
			this.select(this.cursor - 1);
		}
		if (Device.consume(Device.DOWN) && this.cursor < this.rows.length - 1) {
			this.select(this.cursor + 1);
		}
		if (Device.consume(Device.FIRE) && this.rows.length > 0) {
			return this.cursor;
		}
		return -1;
	}

	private static void band(int x, int y, int w, int h, int rgb) {
		int argb = 0xC0000000 | rgb & 0xFFFFFF;
		if (buffer == null || buffer.length < w || bufferColor != argb) {
			buffer = new int[Math.max(w, 240)];
			fill(buffer, argb, 0, buffer.length);
			bufferColor = argb;
		}
		for (int i = 0; i < h; ++i) {
			graphics.drawRGB(buffer, 0, w, x, y + i, w, 1, true);
		}
	}

	public final void paint() {
		if (font == null) {
			return;
		}
		Rect area = this.bounds;
		int width = area.right - area.left;
		int left = this.contentWidth < width ? area.left + (width - this.contentWidth >> 1) : area.left;
		area.applyClip(graphics);
		band(area.left, area.top, width, headerHeight - 1, darkColors != null ? darkColors[0] : 0);
		this.paintRow(this.headers, this.headerAnchors, left, area.top, headerHeight, 1);
		int y = area.top + headerHeight;
		int last = Math.min(this.top + this.visibleRows, this.rows.length);
		for (int r = this.top; r < last; ++r) {
			int style = r < this.rowStyles.length ? this.rowStyles[r] >> 1 : 3;
			if (lightColors != null && style < lightColors.length) {
				band(area.left, y, width, rowHeight - 1, r == this.cursor ? lightColors[style] : darkColors[style]);
			}
			this.paintRow(this.rows[r], this.anchors, left, y, rowHeight, this.marked[r] ? 1 : 0);
			y += rowHeight;
		}
	}

	private void paintRow(String[] cells, int[] anchors, int x, int y, int h, int style) {
		for (int c = 0; c < this.columnWidths.length; ++c) {
			int w = this.columnWidths[c];
			if (c < cells.length && cells[c] != null) {
				int anchor = anchors[c];
				int textX = (anchor & Graphics.LEFT) != 0 ? x + 2 : (anchor & Graphics.RIGHT) != 0 ? x + w - 2 : x + (w >> 1);
				font.draw(cells[c], textX, y + (h >> 1), anchor & ~(Graphics.TOP | Graphics.BOTTOM) | Graphics.VCENTER, true, graphics, style);
			}
			x += w;
		}
	}
}
