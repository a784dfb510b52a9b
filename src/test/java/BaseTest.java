import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules of the helper base that every job rests on. */
public class BaseTest {
	@Test
	public void settingsSurviveALeagueSave() throws Exception {
		GameApp app = Phone.start();
		((MainScreen) app.screens[3]).selectedCity = 2;
		GameMidlet.instance.destroyApp(false);
		// The league save is written under its own record name.
		assertTrue(Engine.writeRecord("", new byte[]{9, 9, 9, 9}));
		assertEquals(2, new MainScreen().selectedCity);
	}

	@Test
	public void aKeyPressIsConsumedOnce() throws Exception {
		Phone.start();
		Device.clear();
		Phone.press(Canvas.KEY_NUM5);
		assertTrue(Device.consume(Device.FIRE));
		assertFalse(Device.consume(Device.FIRE));
		assertTrue(Device.skipPressed());
		assertFalse(Device.skipPressed());
		assertFalse(Device.isHeld(Device.FIRE));
	}
}
