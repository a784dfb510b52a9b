import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Brings MicroEmulator's device up headless inside the test JVM and starts the game's MIDlet in
 * it, then stops the game loop so that a test drives the ticks itself.
 */
final class Phone {
	static GameApp app;

	private Phone() {
	}

	static synchronized GameApp start() throws Exception {
		if (app == null) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"});
			for (int i = 0; i < 200 && Engine.engine == null; ++i) {
				Thread.sleep(50);
			}
			app = Engine.engine;
			app.stop();
			// Waits for the loop to finish the tick it may be running.
			java.util.Iterator threads = Thread.getAllStackTraces().entrySet().iterator();
			while (threads.hasNext()) {
				java.util.Map.Entry entry = (java.util.Map.Entry) threads.next();
				StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
				for (int i = 0; i < stack.length; ++i) {
					if ("GameApp".equals(stack[i].getClassName()) && "run".equals(stack[i].getMethodName())) {
						((Thread) entry.getKey()).join();
						break;
					}
				}
			}
		}
		return app;
	}

	static void press(int keyCode) {
		app.keyPressed(keyCode);
		app.keyReleased(keyCode);
	}

	/** Presses a key and runs the tick that reads it. */
	static void key(int keyCode) {
		press(keyCode);
		ticks(1);
	}

	/** Presses the key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
	static void action(int gameAction) {
		key(app.getKeyCode(gameAction));
	}

	/** Brings the game to the main menu (MainScreen state 0), skipping the splash. */
	static MainScreen toMainMenu() throws Exception {
		start();
		for (int i = 0; i < 10 && app.current() != app.screens[3]; ++i) {
			key(Canvas.KEY_NUM5);
		}
		MainScreen menu = (MainScreen) app.screens[3];
		if (menu.currentChoice != 0) {
			// As Screen.restoreState does: the menu screen entered again at state 0.
			menu.selectChoice(0);
			app.showScreen(3);
		}
		ticks(3);
		return menu;
	}

	/** Moves the main menu's cursor to entry n and picks it. */
	static void pick(int entry) {
		for (int i = 0; i < 10; ++i) {
			action(Canvas.UP);
		}
		for (int i = 0; i < entry; ++i) {
			action(Canvas.DOWN);
		}
		action(Canvas.FIRE);
	}

	static void ticks(int count) {
		for (int i = 0; i < count; ++i) {
			app.step();
		}
	}
}
