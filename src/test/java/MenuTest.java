/*
 * Drives the main menu through the Phone key helpers and checks what MainScreen ends up with. Each
 * entry picked must reach its own choice number and come back to choice 0. Option changes act at
 * once and outlive a destroyApp followed by a new MainScreen. Help and about must show a panel
 * holding their text, and the exit box's two soft keys lead back or on. Settings are compared as
 * the five ints that saveSettings writes, read back by settingsOf.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu, options, help, about and the exit box, keys in, state and records out. */
public class MenuTest {
	@Test
	public void menuEntriesLeadToTheirStates() throws Exception {
		MainScreen menu = Phone.toMainMenu();
		// Each pair is the entry given to Phone.pick and the currentChoice it must reach; for
		// example entry 8 opens the exit box at 28.
		int[][] entries = {{5, 2}, {6, 3}, {7, 4}, {8, 28}};
		for (int i = 0; i < entries.length; ++i) {
			Phone.pick(entries[i][0]);
			assertEquals(entries[i][1], menu.currentChoice);
			// Going back to the main menu between picks makes every entry start from choice 0.
			menu = Phone.toMainMenu();
			assertEquals(0, menu.currentChoice);
		}
	}

	@Test
	public void optionsActAtOnceAndAreKeptAfterARestart() throws Exception {
		MainScreen menu = Phone.toMainMenu();
		Phone.pick(5);
		boolean soundOn = GameMidlet.music.enabled;
		// Right on the first options row flips the sound at once, before the options screen is
		// left.
		Phone.action(Canvas.RIGHT);
		assertEquals(!soundOn, GameMidlet.music.enabled);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.RIGHT);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(0, menu.currentChoice);
		int[] chosen = settingsOf(menu);
		// The settings are taken before destroyApp; a fresh MainScreen must then write the same
		// five values.
		GameMidlet.instance.destroyApp(false);
		int[] restarted = settingsOf(new MainScreen());
		for (int i = 0; i < chosen.length; ++i) {
			assertEquals(chosen[i], restarted[i]);
		}
		assertEquals(soundOn ? 1 : 0, restarted[0]);
		// Leaves the sound as it was for the other tests.
		GameMidlet.music.enabled = soundOn;
	}

	@Test
	public void helpAndAboutShowTheirTextAndReturn() throws Exception {
		int[][] entries = {{6, 157}, {7, 126}};
		for (int i = 0; i < entries.length; ++i) {
			MainScreen menu = Phone.toMainMenu();
			Phone.pick(entries[i][0]);
			TextPanel panel = null;
			for (int w = 0; w < menu.widgets.size(); ++w) {
				Object widget = menu.widgets.elementAt(w);
				// A panel counts when the text is one of its items or a line inside a String[]
				// item.
				if (widget instanceof TextPanel && contains(((TextPanel) widget).items, Engine.lookupText(entries[i][1]))) {
					panel = (TextPanel) widget;
				}
			}
			assertNotNull(panel);
			// Down, then the right soft key, must leave help or about and return to choice 0.
			Phone.action(Canvas.DOWN);
			Phone.key(Device.SOFT_RIGHT_CODE);
			assertEquals(0, menu.currentChoice);
		}
	}

	@Test
	public void exitBoxGoesBackOrOnToMoreGames() throws Exception {
		MainScreen menu = Phone.toMainMenu();
		Phone.pick(8);
		assertEquals(28, menu.currentChoice);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(0, menu.currentChoice);
		Phone.pick(8);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(29, menu.currentChoice);
		// Its soft keys end the MIDlet, which ends the headless emulator's JVM: not pressed here.
	}

	/** The five settings as MainScreen.saveSettings writes them. */
	private static int[] settingsOf(MainScreen screen) throws Exception {
		// Reads exactly five ints back, so saveSettings must write at least five or readInt fails
		// at the end of the stream.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		screen.saveSettings(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		int[] values = new int[5];
		for (int i = 0; i < 5; ++i) {
			values[i] = in.readInt();
		}
		return values;
	}

	/**
	 * Looks only at top-level items and one level of String[] lines.
	 */
	private static boolean contains(Object[] items, String text) {
		for (int i = 0; i < items.length; ++i) {
			if (text.equals(items[i])) {
				return true;
			}
			if (items[i] instanceof String[]) {
				String[] lines = (String[]) items[i];
				for (int j = 0; j < lines.length; ++j) {
					if (text.equals(lines[j])) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
