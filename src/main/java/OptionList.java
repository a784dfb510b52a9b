import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of rows, each a label and optionally a value chosen from a few. Up and down move the
 * cursor over the enabled rows, left and right change the value of the cursor's row, fire picks
 * the row. The screen hears of a cursor move as widgetChanged(list, 0) and of a value change as
 * widgetChanged(list, 1).
 */
public final class OptionList extends Widget {
	/** A row: its label, its values (null when it has none), the value chosen, and whether it can be picked. */
	static final class Row {
		String label;
		String[] values;
		int value;
		boolean enabled = true;
	}

	/** -1 in the main screen, 0 the pause menu, 1 the formation list of the match. */
	int kind;
	/** The text colour of the cursor's row. */
	int style;
	int selectedRow;
	Row[] items;
	int height;
	private int width;
	private int labelWidth;
	private int pitch;
	private Image rowImage;
	private int x;
	private int y;
	private int anchor;

	public OptionList(Screen screen, String[] labels, String[][] values, Image rowImage, int labelWidth) {
		this(screen, 0, 0, labels, values, rowImage, labelWidth);
	}

	public OptionList(Screen screen, String[] labels, Image rowImage, int labelWidth) {
		this(screen, 0, 0, labels, null, rowImage, labelWidth);
	}

	/** gap is added to the height of a row image to give the distance between rows. */
	public OptionList(Screen screen, int kind, int gap, String[] labels, Image rowImage) {
		this(screen, kind, gap, labels, null, rowImage, rowImage.getWidth());
	}

	public OptionList(Screen screen, String[] labels, String[][] values, Image rowImage) {
		this(screen, 0, 0, labels, values, rowImage, rowImage.getWidth() >> 1);
	}

	private OptionList(Screen screen, int kind, int gap, String[] labels, String[][] values, Image rowImage, int labelWidth) {
		super(screen);
		this.kind = kind;
		this.rowImage = rowImage;
		this.labelWidth = labelWidth;
		this.items = new Row[labels.length];
		int valueWidth = 0;
		for (int i = 0; i < labels.length; ++i) {
			Row row = this.items[i] = new Row();
			row.label = labels[i];
			row.values = values != null ? values[i] : null;
			if (row.values != null && font != null) {
				for (int j = 0; j < row.values.length; ++j) {
					valueWidth = Math.max(valueWidth, font.stringWidth(row.values[j]) + 24);
				}
			}
		}
		this.width = Math.max(rowImage.getWidth(), labelWidth + valueWidth);
		this.pitch = rowImage.getHeight() + gap;
		this.height = this.pitch * labels.length - gap;
		this.setPosition(120, 160, Graphics.HCENTER | Graphics.VCENTER);
		// Presses made before the list was shown do not count.
		Device.consume(Device.UP | Device.DOWN | Device.LEFT | Device.RIGHT | Device.FIRE);
	}

	/** anchor 17: (x, y) is the middle of the top edge; 3: the centre. */
	public final void setPosition(int x, int y, int anchor) {
		this.x = x;
		this.y = y;
		this.anchor = anchor;
		this.refresh();
	}

	/** Sets the value of a row without telling the screen. */
	public final void setValue(int row, int value) {
		this.items[row].value = value;
		this.changed();
	}

	public final int getValue(int row) {
		return this.items[row].value;
	}

	/** Puts the cursor on an enabled row (the next one down if its row is disabled) and repaints. */
	public final void activate() {
		int count = this.items.length;
		for (int i = 0; i < count && !this.items[this.selectedRow].enabled; ++i) {
			this.selectedRow = (this.selectedRow + 1) % count;
		}
		this.refresh();
	}

	/** Places the list again after a change of position or cursor, and repaints. */
	public final void refresh() {
		this.selectedRow = Math.max(0, Math.min(this.selectedRow, this.items.length - 1));
		int left = this.x;
		int top = this.y;
		if ((this.anchor & Graphics.HCENTER) != 0) {
			left -= this.width >> 1;
		} else if ((this.anchor & Graphics.RIGHT) != 0) {
			left -= this.width;
		}
		if ((this.anchor & Graphics.VCENTER) != 0) {
			top -= this.height >> 1;
		} else if ((this.anchor & Graphics.BOTTOM) != 0) {
			top -= this.height;
		}
		this.setBounds(left, top, this.width, Math.max(this.height, this.rowImage.getHeight()));
		this.changed();
	}

	/** The row picked by fire, else -1. */
	public final int update() {
		int count = this.items.length;
		int step = 0;
		if (Device.consume(Device.UP)) {
			step = count - 1;
		} else if (Device.consume(Device.DOWN)) {
			step = 1;
		}
		if (step != 0) {
			int row = this.selectedRow;
			for (int i = 0; i < count; ++i) {
				row = (row + step) % count;
				if (this.items[row].enabled) {
					break;
				}
			}
			if (row != this.selectedRow) {
				this.selectedRow = row;
				this.changed();
				this.screen.widgetChanged(this, 0);
			}
		}

		Row current = this.items[this.selectedRow];
		if (current.values != null) {
			int change = 0;
			if (Device.consume(Device.LEFT)) {
				change = current.values.length - 1;
			} else if (Device.consume(Device.RIGHT)) {
				change = 1;
			}
			if (change != 0) {
				current.value = (current.value + change) % current.values.length;
				this.changed();
				this.screen.widgetChanged(this, 1);
			}
		}

		if (Device.consume(Device.FIRE) && current.enabled) {
			return this.selectedRow;
		}
		return -1;
	}

	public final void paint() {
		if (font == null) {
			return;
		}
		Rect area = this.bounds;
		area.applyClip(graphics);
		int centreX = area.left + area.right >> 1;
		int rowH = this.rowImage.getHeight();
		for (int i = 0; i < this.items.length; ++i) {
			Row row = this.items[i];
			int rowY = area.top + i * this.pitch + (rowH >> 1);
			boolean cursor = i == this.selectedRow;
			if (cursor) {
				graphics.drawImage(this.rowImage, centreX, rowY, Graphics.HCENTER | Graphics.VCENTER);
			}
			int textStyle = cursor ? this.style : 0;
			if (row.values == null) {
				font.draw(row.label, centreX, rowY, Graphics.HCENTER | Graphics.VCENTER, row.enabled, graphics, textStyle);
			} else {
				int valueX = area.left + this.labelWidth + (this.width - this.labelWidth >> 1);
				font.draw(row.label, area.left + 8, rowY, Graphics.LEFT | Graphics.VCENTER, row.enabled, graphics, textStyle);
				String value = row.values[row.value];
				if (cursor) {
					value = "< " + value + " >";
				}
				font.draw(value, valueX, rowY, Graphics.HCENTER | Graphics.VCENTER, row.enabled, graphics, textStyle);
			}
		}
	}
}
