import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The animated tree menu. The tree (TreeNode) is numbered in pre-order, the root being -1; each
 * node has a sprite (MoveSprite) that flies to the place the layout gives it, and each level a
 * frame (Pointer). The current level is selectedNode: its children are browsed with up/down (a
 * vertical level) or left/right (a horizontal one); fire enters a branch or picks a leaf, the left
 * soft key goes back up. update() returns the index of the leaf picked, and hides the menu until
 * refresh().
 */
public final class Context extends MotionClock {
	/** Ticks a move takes. */
	private static final int PASS_TICKS = 6;
	private static final int ALL_KEYS = Device.UP | Device.DOWN | Device.LEFT | Device.RIGHT | Device.FIRE;
	int nodeCounter;
	int maxDepth;
	Vector nodes = new Vector();
	/** The icons; null when the sheet is missing, and then the menu is drawn as text. */
	SpriteSet icons;
	/** Icon frame of each node. */
	byte[] nodeImage;
	MoveSprite[] sprites;
	/** The frame of the children of node i is markers[i + 1]. */
	Pointer[] markers;
	TreeNode selectedNode;
	int rootX;
	int rootY;
	/** Scale of the nodes other than the focused one. */
	float scale;
	/** 0: the top level is vertical, 1: horizontal; the levels below alternate. */
	int turn;
	boolean showMarkers;
	int[] drawOrder;
	int drawCount;
	int[] spriteOrder;
	int spriteCount;
	/** The root of the tree; its text is the title of the top level. */
	TreeNode root;
	/** Whether update reads the keys. */
	boolean active;
	private TextPanel title;
	private boolean[] placed;

	/**
	 * slot is the sprite resource of the icons; items the tree (items[0] the root's text, a String
	 * a leaf, an Object[] a branch: its text and children); ids the icon frame of each node (0 for
	 * the nodes past its end); (y, x) the point of the focused node, where the nodes fly out from;
	 * title the panel whose item 1 shows the text of the current level.
	 */
	public Context(Screen screen, int slot, Object[] items, byte[] ids, float scale, boolean showMarkers, int turn, int y, int x, TextPanel title) {
		super(screen);
		this.setBounds(0, 31, 240, 267);
		this.icons = (SpriteSet) SpriteResource.resources[slot];
		this.scale = scale;
		this.showMarkers = showMarkers;
		this.turn = turn;
		this.rootX = x;
		this.rootY = y;
		this.title = title;
		this.root = new TreeNode(this, items);
		int count = this.nodes.size();
		this.nodeImage = new byte[count];
		System.arraycopy(ids, 0, this.nodeImage, 0, Math.min(ids.length, count));
		this.sprites = new MoveSprite[count];
		for (int i = 0; i < count; ++i) {
			this.sprites[i] = new MoveSprite(this);
		}
		this.markers = new Pointer[count + 1];
		for (int i = 0; i <= count; ++i) {
			this.markers[i] = new Pointer(this);
		}
		this.drawOrder = new int[count + 1];
		this.spriteOrder = new int[count];
		this.placed = new boolean[count];
		this.selectedNode = this.root;
	}

	/** Starts the menu afresh: the nodes fly out from the root point. */
	public final void activate() {
		this.active = true;
		this.gather();
	}

	/** Focuses child index of the current level. */
	public final void select(int index) {
		int count = this.selectedNode.children.length;
		this.selectedNode.childIndex = Math.max(0, Math.min(index, count - 1));
	}

	/** Dims node index. */
	public final void mark(int index) {
		((TreeNode) this.nodes.elementAt(index)).expanded = false;
	}

	/** Shows the menu again, reads the keys again, lays it out and shows the title of the level. */
	public final void refresh() {
		this.visible = true;
		this.active = true;
		Device.consume(ALL_KEYS);
		this.layoutPass();
	}

	/** Reads the keys and moves the menu on; the index of the leaf picked, else -1. */
	public final int update() {
		int picked = -1;
		TreeNode level = this.selectedNode;
		boolean vertical = level.isVertical();
		int index = level.childIndex;
		if (Device.consume(vertical ? Device.UP : Device.LEFT)) {
			index = Math.max(index - 1, 0);
		}
		if (Device.consume(vertical ? Device.DOWN : Device.RIGHT)) {
			index = Math.min(index + 1, level.children.length - 1);
		}
		// The other direction keys do nothing here.
		Device.consume(vertical ? Device.LEFT | Device.RIGHT : Device.UP | Device.DOWN);
		if (index != level.childIndex) {
			level.childIndex = index;
			this.layoutPass();
			this.screen.widgetChanged(this, 0);
		} else if (Device.consume(Device.FIRE)) {
			TreeNode focus = level.getCurrentChild();
			if (focus.children != null) {
				this.selectedNode = level.enterChild();
				this.layoutPass();
			} else {
				picked = focus.index;
				this.active = false;
				this.visible = false;
				this.gather();
				this.changed();
				return picked;
			}
		} else if (level != this.root && Device.consume(Device.SOFT_LEFT)) {
			this.selectedNode = level.getParent();
			this.layoutPass();
		}

		if (this.advance()) {
			for (int i = this.sprites.length - 1; i >= 0; --i) {
				if (!this.sprites[i].idle) {
					this.sprites[i].step();
				}
			}
			for (int i = 0; i < this.drawCount; ++i) {
				this.markers[this.drawOrder[i]].step();
			}
			this.changed();
		}
		return picked;
	}

	/** Puts every node back at the root point, so the next layout flies them out again. */
	private void gather() {
		for (int i = this.sprites.length - 1; i >= 0; --i) {
			this.sprites[i].idle = true;
		}
		for (int i = this.markers.length - 1; i >= 0; --i) {
			this.markers[i].pending = true;
			this.markers[i].visible = false;
		}
		this.spriteCount = 0;
		this.drawCount = 0;
	}

	/**
	 * Lays the tree out around the focused node of the current level and starts the moves; the
	 * nodes left out fly back into their parents and fade.
	 */
	private void layoutPass() {
		this.spriteCount = 0;
		this.drawCount = 0;
		boolean[] drawn = new boolean[this.markers.length];
		this.selectedNode.getCurrentChild().draw((float) this.rootX, (float) this.rootY, 1.0F, 255.0F, true, true);
		for (int i = this.placed.length - 1; i >= 0; --i) {
			this.placed[i] = false;
		}
		for (int i = 0; i < this.spriteCount; ++i) {
			this.placed[this.spriteOrder[i]] = true;
		}
		for (int i = 0; i < this.drawCount; ++i) {
			drawn[this.drawOrder[i]] = true;
		}
		for (int i = this.sprites.length - 1; i >= 0; --i) {
			MoveSprite sprite = this.sprites[i];
			if (!this.placed[i] && !sprite.idle) {
				TreeNode parent = ((TreeNode) this.nodes.elementAt(i)).parent;
				if (parent.index >= 0) {
					MoveSprite home = this.sprites[parent.index];
					sprite.startMove(2, home.endX, home.endY, 0.5F, 0.0F);
				} else {
					sprite.startMove(2, (float) this.rootX, (float) this.rootY, 0.5F, 0.0F);
				}
			}
		}
		for (int i = this.markers.length - 1; i >= 0; --i) {
			if (!drawn[i]) {
				this.markers[i].pending = true;
				this.markers[i].visible = false;
			}
		}
		if (this.title != null && this.selectedNode.text != null) {
			this.title.setItem(1, this.selectedNode.text);
		}
		this.restart(PASS_TICKS);
		this.changed();
	}

	public final void paint() {
		Graphics g = graphics;
		this.bounds.applyClip(g);
		for (int i = this.sprites.length - 1; i >= 0; --i) {
			if (!this.placed[i] && !this.sprites[i].idle) {
				this.paintNode(g, i);
			}
		}
		for (int i = 0; i < this.drawCount; ++i) {
			this.markers[this.drawOrder[i]].paint(g, this.icons.width >> 1);
		}
		for (int i = 0; i < this.spriteCount; ++i) {
			this.paintNode(g, this.spriteOrder[i]);
		}
	}

	private void paintNode(Graphics g, int index) {
		MoveSprite sprite = this.sprites[index];
		int alpha = (int) sprite.alpha;
		float size = sprite.scale;
		int frame = this.nodeImage[index];
		int region = this.icons.frameSprites[frame];
		int x = (int) (sprite.posX - this.icons.width * size / 2.0F);
		int y = (int) (sprite.posY - this.icons.height * size / 2.0F);
		this.icons.drawIcon(x, y, size, frame, region, alpha, g);
		TreeNode node = (TreeNode) this.nodes.elementAt(index);
		if (node.text == null || alpha < 128 || baseFont == null) {
			return;
		}
		boolean focus = node.parent == this.selectedNode && node.parent.getCurrentChild() == node;
		if (node.parent.isVertical()) {
			baseFont.draw(node.text, (int) sprite.posX, (int) sprite.posY, Graphics.HCENTER | Graphics.VCENTER, true, g, focus ? 1 : 0);
		} else if (focus) {
			baseFont.draw(node.text, (int) sprite.posX, (int) (sprite.posY + this.icons.height * size / 2.0F) + 12, Graphics.HCENTER | Graphics.VCENTER, true, g, 1);
		}
	}
}
