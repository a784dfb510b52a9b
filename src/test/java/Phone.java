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
			// Lets the loop finish the tick it may be running.
			Thread.sleep(3 * GameApp.TICK);
		}
		return app;
	}

	static void press(int keyCode) {
		app.keyPressed(keyCode);
		app.keyReleased(keyCode);
	}

	static void ticks(int count) {
		for (int i = 0; i < count; ++i) {
			app.step();
		}
	}
}
