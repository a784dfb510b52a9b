import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the app object and the sound, and saves the settings when it ends. */
public final class GameMidlet extends MIDlet {
	static GameMidlet instance;
	static SoundPlayer music;
	static boolean promoPending;
	private GameApp app;

	public GameMidlet() {
		instance = this;
		music = new SoundPlayer();
	}

	protected void startApp() {
		if (app == null) {
			try {
				app = new GameApp();
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
			Display.getDisplay(this).setCurrent(app);
		}
		app.start();
	}

	protected void pauseApp() {
		if (app != null) {
			app.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (app != null) {
			app.stop();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				((MainScreen) app.screens[3]).saveSettings(new DataOutputStream(bytes));
				Engine.writeRecord("settings", bytes.toByteArray());
			} catch (Exception e) {
			}
		}
		if (music != null) {
			music.stop();
		}
	}

	/** Ends the game: saves the settings and leaves. */
	void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
