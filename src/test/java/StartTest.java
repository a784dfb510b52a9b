import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The game starts, each key press skips one splash stage, then the main menu screen comes. */
public class StartTest {
	@Test
	public void splashStagesLeadToMainScreen() throws Exception {
		GameApp app = Phone.start();
		Screen splash = app.screens[0];
		assertSame(splash, app.current());
		Phone.ticks(1);
		assertEquals(0, splash.currentChoice);
		for (int stage = 1; stage <= 3; ++stage) {
			Phone.press(Canvas.KEY_NUM5);
			Phone.ticks(1);
			assertEquals(stage, splash.currentChoice);
		}
		Phone.press(Canvas.KEY_NUM5);
		Phone.ticks(1);
		assertSame(app.screens[3], app.current());
		assertEquals(0, app.screens[3].currentChoice);
		// The press that left the splash does not also pick a menu entry.
		Phone.ticks(5);
		assertEquals(0, app.screens[3].currentChoice);
	}
}
