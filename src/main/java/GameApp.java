import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The app object: a full-screen canvas that runs the game loop, holds every screen, switches
 * between them and flushes what they draw into its screen buffer.
 */
public final class GameApp extends Canvas implements Runnable {
	/** Milliseconds a tick. */
	static final int TICK = 50;
	/** Slots 0 SplashScreen, 3 MainScreen, 4 GameScreen. */
	Screen[] screens = new Screen[5];
	/** Images by index, loaded on demand (Engine.loadImage). */
	Image[] images = new Image[64];
	/** Set when the whole screen must be painted again; read and cleared before each paintAll. */
	boolean dirty;
	long lastTick;
	private Screen current;
	private final Rect area = new Rect();
	private final Image buffer = Image.createImage(240, 320);
	private int loads;
	private volatile boolean running;
	private volatile boolean paused;
	private Thread thread;

	public GameApp() throws IOException {
		Engine.engine = this;
		Engine.graphics = buffer.getGraphics();
		setFullScreenMode(true);
		Engine.loadStrings(1);
		screens[0] = new SplashScreen();
		screens[3] = new MainScreen();
		screens[4] = new GameScreen();
		for (int i = 0; i < screens.length; ++i) {
			if (screens[i] != null) {
				screens[i].screenIndex = i;
			}
		}
		area.clear();
		current = screens[0];
		current.enter();
		dirty = true;
	}

	/** Leaves the current screen, then enters screen i. */
	void showScreen(int i) {
		if (current != null) {
			current.leave();
		}
		Device.clear();
		current = screens[i];
		current.enter();
		dirty = true;
	}

	Screen current() {
		return current;
	}

	/** Marks an area, given by its edges, to be flushed to the display. */
	void flush(int left, int top, int right, int bottom) {
		area.expandTo(left, top, right, bottom);
	}

	void flush(Rect rect) {
		flush(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** Opens a load; loads nest. Key presses made while loading are dropped when the last one ends. */
	void beginLoad() {
		++loads;
	}

	void endLoad() {
		if (--loads <= 0) {
			loads = 0;
			Device.clear();
			lastTick = System.currentTimeMillis();
		}
	}

	/** One tick of the current screen, then its paint and the flush of what changed. */
	void step() {
		current.tick();
		if (!Engine.clockPaused) {
			++Engine.frame;
		}
		// The tick may have switched screens.
		Screen screen = current;
		boolean full = dirty;
		dirty = false;
		screen.paintAll(full);
		// Once the MIDlet has left, the display takes no more repaints.
		if (isShown()) {
			if (full) {
				repaint();
			} else if (area.right > area.left && area.bottom > area.top) {
				repaint(area.left, area.top, area.right - area.left, area.bottom - area.top);
			}
			serviceRepaints();
		}
		area.clear();
	}

	void start() {
		paused = false;
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	void pause() {
		paused = true;
	}

	void stop() {
		running = false;
		thread = null;
	}

	public void run() {
		lastTick = System.currentTimeMillis();
		while (running) {
			if (!paused) {
				step();
			}
			long wait = lastTick + TICK - System.currentTimeMillis();
			lastTick = System.currentTimeMillis() + Math.max(wait, 0);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void showNotify() {
		dirty = true;
	}

	protected void keyPressed(int keyCode) {
		Device.keyPressed(keyCode, gameActionOf(keyCode));
	}

	protected void keyReleased(int keyCode) {
		Device.keyReleased(keyCode, gameActionOf(keyCode));
	}

	private int gameActionOf(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
