/*
 * Base for screens that keep a list of widgets, painted either completely or only where dirty,
 * over a shared 240x320 offscreen image holding a background. A screen can add a list panel inside
 * its box and a formation option list. Static helpers load and release save-specific club data and
 * icon sheets, set up particles, layers and the camera for a match, and build popups and their
 * layouts. A stack of (choice, screen) pairs lets saveState open screen 4 and restoreState return
 * to the saved screen with its choice.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen extends Engine {
	/**
	 * Widgets in paint order; paintAll and paintDirty walk them front to back by index.
	 */
	Vector widgets = new Vector();
	OptionList formationPanel;
	/**
	 * swapAllowed[a][b]: whether players of positions a and b may swap; a goalkeeper (position 0)
	 * only with a goalkeeper.
	 */
	public static final boolean[][] swapAllowed = new boolean[][]{{true, false, false, false}, {false, true, true, true}, {false, true, true, true}, {false, true, true, true}};
	ListPanel dialogWindow;
	int markedRow;
	int boxX;
	int boxY;
	int boxW;
	int boxH;
	static int[] colorsLight = new int[]{15503748, 16757043, 16768627, 16777215, 13695198, 14150143, 16049919, 16376269, 16251341};
	static int[] colorsDark = new int[]{0, 12289861, 12755566, 11382189, 10073763, 10136770, 11839678, 12692119, 12040596};
	private static Image backgroundImage;
	private static Image offscreenImage;
	static Graphics offscreenGraphics;
	int screenIndex;
	boolean paused;
	int previousChoice;
	/**
	 * Starts at -1 until selectChoice runs, so previousChoice is -1 after the first selection.
	 */
	int currentChoice = -1;
	int pendingChoice;
	/**
	 * Holds pairs pushed by saveState: the choice below, the screen index on top.
	 */
	private static Stack stateStack = new Stack();
	private static String saveName;
	static LeagueData gameData;

	/**
	 * Marks the engine dirty so the new box is repainted.
	 */
	protected final void setBounds(int x, int y, int w, int h) {
		this.boxX = x;
		this.boxY = y;
		this.boxW = w;
		this.boxH = h;
		engine.dirty = true;
	}

	protected final void createPanel() {
		// The panel is inset 16 pixels at the sides and bottom and 51 at the top. Example: a box
		// at 0,0 of 240x320 gives a panel at 16,51 of 208x253.
		this.dialogWindow = new ListPanel(this, this.boxX + 16, this.boxY + 51, this.boxW - 16 - 16, this.boxH - 51 - 16);
	}

	protected final void destroyPanel() {
		if (this.dialogWindow != null) {
			this.dialogWindow.dispose();
			this.dialogWindow = null;
		}

	}

	protected final void destroyFormation() {
		if (this.formationPanel != null) {
			this.formationPanel.dispose();
			this.formationPanel = null;
		}

	}

	/**
	 * The offscreen buffer is created even when the image fails to load; a failure is ignored and
	 * leaves backgroundImage as it was.
	 */
	public static void loadBackground(String name) {
		offscreenImage = Image.createImage(240, 320);
		offscreenGraphics = offscreenImage.getGraphics();

		try {
			backgroundImage = loadImage(name + ".png");
		} catch (Exception ignored) {
		}

	}

	public static void releaseImages() {
		offscreenImage = null;
		offscreenGraphics = null;
		backgroundImage = null;
		// Requests a collection right after dropping the references so the image memory can be
		// reclaimed.
		System.gc();
	}

	public static void drawBackground(boolean repaint) {
		if (backgroundImage != null) {
			resetClip(offscreenGraphics);
			// Anchor 20 is top-left in MIDP Graphics, so the background covers the buffer from its
			// origin.
			offscreenGraphics.drawImage(backgroundImage, 0, 0, 20);
			engine.dirty |= repaint;
		}

	}

	/**
	 * Copies only the given area of the offscreen buffer to the screen by clipping the screen
	 * graphics first.
	 */
	public static void drawClipped(Rect area) {
		area.applyClip(graphics);
		flushOffscreen();
	}

	private static void flushOffscreen() {
		if (offscreenImage != null) {
			graphics.drawImage(offscreenImage, 0, 0, 20);
		}

	}

	/**
	 * A full paint copies the whole buffer and repaints every visible widget. Otherwise the first
	 * pass erases and flushes each dirty widget's bounds and keeps it dirty only if visible, so
	 * hidden widgets are erased but not repainted. The second pass paints the visible dirty
	 * widgets.
	 */
	public void paintAll(boolean full) {
		int count = this.widgets.size();

		int i;
		Widget widget;
		if (full) {
			resetClip(graphics);
			flushOffscreen();
			this.paintDirty();
		} else {
			for (i = 0; i < count; ++i) {
				if ((widget = (Widget) this.widgets.elementAt(i)).dirty) {
					widget.eraseBackground();
					engine.flush(widget.bounds);
					widget.dirty = widget.visible;
				}
			}

			// Read again, so widgets added during the first pass are also considered for painting.
			count = this.widgets.size();

			for (int j = 0; j < count; ++j) {
				if ((widget = (Widget) this.widgets.elementAt(j)).visible && widget.dirty) {
					widget.paint();
					widget.dirty = false;
				}
			}
		}

	}

	/**
	 * Paints every visible widget regardless of its dirty flag, preparing each first.
	 */
	protected final void paintDirty() {
		int count = this.widgets.size();

		for (int i = 0; i < count; ++i) {
			Widget widget;
			if ((widget = (Widget) this.widgets.elementAt(i)).visible) {
				widget.prepare();
				widget.paint();
				widget.dirty = false;
			}
		}

	}

	private static void pushState(int state) {
		stateStack.push(new Integer(state));
	}

	private static int popState() {
		// Unboxes the Integer stored by pushState; an empty stack throws EmptyStackException.
		return (Integer) stateStack.pop();
	}

	/**
	 * The choice is pushed before the screen index because restoreState pops in reverse order.
	 */
	public final void saveState(int choice) {
		pushState(choice);
		pushState(this.screenIndex);
		engine.showScreen(4);
	}

	/**
	 * Needs a preceding saveState. The saved choice is applied before the screen is shown, so the
	 * screen opens with that selection.
	 */
	public static void restoreState() {
		int screen = popState();
		int choice = popState();
		engine.screens[screen].selectChoice(choice);
		engine.showScreen(screen);
		engine.dirty = true;
	}

	/**
	 * Choice -1 is kept as is; currentChoice and pendingChoice both take the new value.
	 */
	public final void selectChoice(int choice) {
		this.previousChoice = this.currentChoice;
		this.pendingChoice = choice;
		this.currentChoice = choice;
	}

	public void enter() {
		this.paused = false;
	}

	public void leave() {
		this.paused = true;
	}

	public abstract void tick();

	public abstract void widgetChanged(Widget source, int event);

	/**
	 * saveName must be set before loadDataFiles, which builds its file names from it. Example:
	 * name "a" loads "a_clubs.bin", then "a_ls.bin" and "a_ss.bin".
	 */
	public static void loadSave(String name) throws IOException {
		saveName = name;
		gameData.load(name + "_clubs.bin", "ch_LFP2010_INDIVIDUAL");
		loadDataFiles();
	}

	public static void loadDataFiles() {
		// Slot 5 holds the large icon set and slot 4 the small sheet; releaseData clears the same
		// two slots.
		SpriteSet.load(5, saveName + "_ls.bin", 1.1F);
		SpriteSet.finishLoading();
		SpriteSet large;
		// The size is read only after finishLoading has run.
		largeIconWidth = (large = (SpriteSet) SpriteResource.resources[5]).width;
		largeIconHeight = large.height;
		SpriteSheet.loadInto(4, saveName + "_ss.bin");
		SpriteSheet small;
		smallIconWidth = (small = (SpriteSheet) SpriteResource.resources[4]).width;
		smallIconHeight = small.height;
	}

	public static void releaseData() {
		SpriteResource.resources[5] = null;
		SpriteResource.resources[4] = null;
	}

	/**
	 * The pitch image is drawn centred at (x, y) by anchor 3, and positions receives 11 x/y pairs
	 * that are read in order as offsets from that point. The scale passed on is the pitch width
	 * times 0.006.
	 */
	protected static void drawRoster(int x, int y, Graphics graphics) {
		resetClip(graphics);
		graphics.drawImage(loadImage(16), x, y, 3);
		short[] positions = new short[22];
		Lane.computeFormation(11, gameData.playerTeam.formation, 3, positions, (float) loadImage(16).getWidth() * 0.006F);
		Image marker = loadImage(17);
		int index = 0;

		for (int player = 0; player < 11; ++player) {
			graphics.drawImage(marker, x + positions[index++], y + positions[index++], 3);
		}

		engine.dirty = true;
	}

	protected final void createFormation(int kind, int x, int y, int gap, int style) {
		// The row order of these names must match the indices stored in the team's formation,
		// since that value becomes the selected row.
		this.formationPanel = new OptionList(this, kind, gap, new String[]{"4-3-3", "4-5-1", "3-4-3", "3-5-2", "5-4-1", "5-2-3", "4-2-4", "5-3-2", "4-4-2"}, loadImage(14));
		this.formationPanel.style = style;
		this.formationPanel.selectedRow = gameData.playerTeam.formation;
		this.formationPanel.setPosition(x, y, 3);
		this.formationPanel.refresh();
	}

	protected final void createTacticsList() {
		int[] columns;
		ListPanel.fill(columns = new int[gameData.squadSize], 6, 0, 11);
		ListPanel.fill(columns, 10, 11, gameData.squadSize);
		// The header list, the two int arrays and the seven texts each have seven entries, one per
		// column.
		this.dialogWindow.setTable(gameData.buildRows(gameData.playerTeam, false, null), new String[]{lookupText(23), lookupText(24), lookupText(25), lookupText(26), lookupText(27), lookupText(28), lookupText(29)}, new int[]{3, 6, 3, 3, 3, 3, 3}, new int[]{24, 20, 20, 24, 24, 24, 24}, columns);
	}

	/**
	 * Allocates the particle arrays with 150 slots and a pool of 100, sets both counts to zero and
	 * gives Entity a fresh list. The layout gets two layers and four overlays.
	 */
	public static Layout initEntities() {
		Particle.active = new boolean[150];
		Particle.x = new float[150];
		Particle.y = new float[150];
		Particle.z = new float[150];
		Particle.vx = new float[150];
		Particle.vy = new float[150];
		Particle.vz = new float[150];
		Particle.life = new float[150];
		Particle.scale = new float[150];
		Particle.visible = new boolean[150];
		Particle.count = 0;
		Particle.pool = new Particle[100];
		Particle.poolSize = 0;
		Entity.entities = new Vector(150);
		Layout layout;
		(layout = new Layout()).addLayer(new Layer(25, 0));
		layout.addLayer(new Layer(1, 1));
		layout.addOverlay(new Layer(1, 2));
		layout.addOverlay(new Layer(1, 3));
		layout.addOverlay(new Layer(1, 4));
		layout.addOverlay(new Layer(1, 5));
		return layout;
	}

	public static Camera createCamera() {
		Camera model = new Camera(Camera.primaryPresets[0], Camera.secondaryPresets[0]);
		model.setLimits(13.0F, 32768.0F);
		return model;
	}

	public static MatchState createMatchState() {
		return new MatchState();
	}

	/**
	 * Builds the popup for a type; types without a case return null.
	 */
	public static Popup createPopup(int type) {
		switch (type) {
			case 0:
				return new Popup(199, 216, "\u63095\u786e\u8ba4,\u6309\u5de6\u8f6f\u952e\u8fd4\u56de", 177, -1207955448, 536875016);
			case 1: {
				GameScreen match;
				BattleView summary = (match = Lane.screen).battleView;
				Lane[] sides = match.lanes;
				// Icons are centred 25 pixels from each side of the 220-wide popup. Example:
				// largeIconWidth 40 gives leftX 45 and rightX 175.
				int halfWidth = largeIconWidth >> 1;
				int labelY = (largeIconHeight >> 1) + 72 + 3;
				int leftX = 25 + halfWidth;
				int rightX = 195 - halfWidth;
				Popup popup;
				ClippedPainter painter;
				drawDivider(painter = (popup = new Popup(220, 163, match.panel.preMatchTitle, 160, -1207955448, 536875016)).pieces[0].painter(), 98, 71, 24, 3);
				// Drawing is limited to the popup's own 220x163 area.
				painter.setClipRect(0, 0, 220, 163);
				painter.drawImage(summary.extraIcons[0], leftX, 72, 3);
				painter.drawImage(summary.extraIcons[1], rightX, 72, 3);
				// extraIcons is cleared after drawing, so each use of this case consumes the
				// icons.
				summary.extraIcons = null;
				font.draw(sides[0].hand.name, leftX, labelY, 17, false, painter, 0);
				font.draw(sides[1].hand.name, rightX, labelY, 17, false, painter, 0);
				return popup;
			}
			case 6: {
				GameScreen match;
				BattleView summary = (match = Lane.screen).battleView;
				Lane[] sides = match.lanes;
				int halfWidth;
				// The small icons are centred 38 pixels from each side of the 201-wide popup.
				// Example: smallIconWidth 20 gives leftX 48 and rightX 153.
				int leftX = (halfWidth = smallIconWidth >> 1) + 38;
				int rightX = 163 - halfWidth;
				int labelY = (smallIconHeight >> 1) + 60 + 6;
				Popup popup;
				ClippedPainter painter = (popup = new Popup(201, 120, lookupText(10), 160, -1207955448, 536875016)).pieces[0].painter();
				String[] scores = summary.scoreTexts;
				baseFont.draw(scores[0], 93, 50, 24, true, painter);
				baseFont.draw("-", 100, 50, 17, true, painter);
				baseFont.draw(scores[1], 107, 50, 20, true, painter);
				painter.setClipRect(0, 0, 201, 120);
				painter.drawImage(summary.icons[0], leftX, 60, 3);
				painter.drawImage(summary.icons[1], rightX, 60, 3);
				font.draw(sides[0].hand.name, leftX, labelY, 17, false, painter, 0);
				font.draw(sides[1].hand.name, rightX, labelY, 17, false, painter, 0);
				return popup;
			}
			case 7: {
				Image emblem;
				int emblemW = (emblem = loadImage(16)).getWidth();
				int emblemH = emblem.getHeight();
				// The 204x218 popup is centred on the screen. Example: a 240x320 screen gives left
				// 18 and top 51.
				int left = screenWidth - 204 >> 1;
				int top = screenHeight - 218 >> 1;
				// Sets GameScreen.formationY as a side effect; the emblem area is then placed so
				// its centre sits at x 151 and y formationY.
				GameScreen.formationY = 126;
				return new Popup(left, top, 204, 218, "\u63095\u786e\u8ba4,\u6309\u5de6\u8f6f\u952e\u8fd4\u56de", 156, -1207955448, 536875016, 151 - (emblemW >> 1) - left, GameScreen.formationY - (emblemH >> 1), emblemW, emblemH);
			}
			case 8:
				return new Popup(211, 192, "\u63095\u786e\u8ba4,\u6309\u5de6\u8f6f\u952e\u8fd4\u56de", 204, -1207955448, 536875016);
			default:
				return null;
		}
	}

	/**
	 * Popup types 1 and 2 share one layout; types without a case return null.
	 */
	public static short[] getPopupLayout(int type) {
		switch (type) {
			case 0:
				return new short[]{1, 126, 1, 127, 1, 128, 1, 129, 3, 1, 130, 1, 131};
			case 1:
			case 2:
				return new short[]{0, 0, 1, 156, 3, 1, 157, 3, 1, 158, 3, 1, 159, 3, 1, 160, 1, 161, 1, 162};
			case 3:
				return new short[]{0, 0, 1, 135, 3, 2, 18, 3, 1, 136, 3, 1, 137, 3, 1, 138, 3, 1, 139, 3, 1, 140};
			case 4:
				return new short[]{0, 0, 1, 141, 3, 2, 18, 3, 1, 136, 3, 1, 137, 3, 1, 138, 3, 1, 139, 3, 1, 140};
			case 5:
				return new short[]{1, 142, 3, 2, 19, 0, 1, 3, 1, 69};
			default:
				return null;
		}
	}
}
