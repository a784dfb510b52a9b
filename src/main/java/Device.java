import javax.microedition.lcdui.Canvas;

/**
 * The phone's keys as the game reads them: each press is kept until it is consumed once, and the
 * keys held down are kept until they are released.
 */
public final class Device {
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int FIRE = 16;
	public static final int SOFT_LEFT = 32;
	public static final int SOFT_RIGHT = 64;
	/** Key codes of the soft keys on the emulated phone. */
	public static final int SOFT_LEFT_CODE = -6;
	public static final int SOFT_RIGHT_CODE = -7;

	/** Set by the left (menu) soft key; the match toggles its pause menu and clears it. */
	static boolean menuToggled;
	private static int pressed;
	private static int held;
	private static boolean anyPressed;

	private Device() {
	}

	/** The key bit of a key code, given the canvas' game action for it; 0 for other keys. */
	static int keyOf(int keyCode, int gameAction) {
		if (keyCode == SOFT_LEFT_CODE) {
			return SOFT_LEFT;
		}
		if (keyCode == SOFT_RIGHT_CODE) {
			return SOFT_RIGHT;
		}
		switch (gameAction) {
			case Canvas.UP:
				return UP;
			case Canvas.DOWN:
				return DOWN;
			case Canvas.LEFT:
				return LEFT;
			case Canvas.RIGHT:
				return RIGHT;
			case Canvas.FIRE:
				return FIRE;
			default:
				return keyCode == Canvas.KEY_NUM5 ? FIRE : 0;
		}
	}

	static void keyPressed(int keyCode, int gameAction) {
		int key = keyOf(keyCode, gameAction);
		pressed |= key;
		held |= key;
		anyPressed = true;
		if (key == SOFT_LEFT) {
			menuToggled = true;
		}
	}

	static void keyReleased(int keyCode, int gameAction) {
		held &= ~keyOf(keyCode, gameAction);
	}

	/** True once for each key press since the last call. */
	static boolean skipPressed() {
		boolean was = anyPressed;
		anyPressed = false;
		return was;
	}

	/** True once if one of the keys was pressed since they were last consumed; consumes them. */
	static boolean consume(int keys) {
		boolean was = (pressed & keys) != 0;
		pressed &= ~keys;
		return was;
	}

	static boolean isHeld(int keys) {
		return (held & keys) != 0;
	}

	/** Forgets every press, as when the screen changes. */
	static void clear() {
		pressed = 0;
		anyPressed = false;
		menuToggled = false;
	}
}
