/**
 * A part of the match HUD that slides in and out of the bottom strip (y 240..298). Directions:
 * 0 left, 1 right, 2 up, 3 down. update() moves it and adds the areas it left and entered to the
 * dirty rectangle; commit() adds its inner area when its content changed.
 */
public final class Panel {
	float x;
	float y;
	float width;
	float height;
	/** The x offset of right-aligned text in the panel: its width. */
	float offset;
	boolean visible;
	/** Set when the content changed and the inner area must be drawn again. */
	boolean changed;
	/** Set when the panel has slid out; reset() then parks it. */
	boolean slidOut;
	private float homeX;
	private float homeY;
	private float targetX;
	private float targetY;
	private boolean moving;
	private boolean leaving;
	private Rect dirty;
	private int innerX;
	private int innerY;
	private int innerW;
	private int innerH;

	public Panel(float x, float y, float w, float h, Rect dirty, int innerX, int innerY, int innerW, int innerH) {
		this.homeX = this.x = x;
		this.homeY = this.y = y;
		this.width = w;
		this.height = h;
		this.offset = w;
		this.dirty = dirty;
		this.innerX = innerX;
		this.innerY = innerY;
		this.innerW = innerW;
		this.innerH = innerH;
	}

	/** The x of the panel outside the strip in direction dir. */
	private float outX(int dir) {
		switch (dir) {
			case 0:
				return -this.width;
			case 1:
				return 240.0F;
			default:
				return this.homeX;
		}
	}

	private float outY(int dir) {
		switch (dir) {
			case 2:
				return 240.0F - this.height;
			case 3:
				return 298.0F;
			default:
				return this.homeY;
		}
	}

	/** Slides the panel out in direction dir; speed 1 is the only one used. */
	public final void moveTo(int speed, int dir) {
		if (this.visible) {
			this.targetX = this.outX(dir);
			this.targetY = this.outY(dir);
			this.moving = true;
			this.leaving = true;
		}
	}

	/** Slides the panel in from direction dir to its place. */
	public final void setEnd(int dir) {
		this.x = this.outX(dir);
		this.y = this.outY(dir);
		this.targetX = this.homeX;
		this.targetY = this.homeY;
		this.visible = true;
		this.moving = true;
		this.leaving = false;
		this.slidOut = false;
	}

	/** Parks a panel that has slid out: hidden, back at its place. */
	public final void reset() {
		this.visible = false;
		this.slidOut = false;
		this.moving = false;
		this.x = this.homeX;
		this.y = this.homeY;
	}

	/** Marks the content as changed. */
	public final void refresh() {
		this.changed = true;
	}

	private void addArea() {
		this.dirty.expandTo((int) this.x, (int) this.y, (int) (this.x + this.width) + 1, (int) (this.y + this.height) + 1);
	}

	/** One step of the slide, a third of the way left; true when the panel moved. */
	public final boolean update() {
		if (!this.moving) {
			return false;
		}
		this.addArea();
		float dx = this.targetX - this.x;
		float dy = this.targetY - this.y;
		if (Math.abs(dx) <= 1.0F && Math.abs(dy) <= 1.0F) {
			this.x = this.targetX;
			this.y = this.targetY;
			this.moving = false;
			if (this.leaving) {
				this.slidOut = true;
			}
		} else {
			this.x += dx / 3.0F;
			this.y += dy / 3.0F;
		}
		this.addArea();
		return true;
	}

	/** Adds the inner area to the dirty rectangle if the content changed; true if it did. */
	public final boolean commit() {
		if (!this.changed) {
			return false;
		}
		this.changed = false;
		if (this.visible) {
			int left = (int) this.x + this.innerX;
			int top = (int) this.y + this.innerY;
			this.dirty.expandTo(left, top, left + this.innerW, top + this.innerH);
		}
		return true;
	}
}
