import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The tree menu's rules: a pick returns the leaf's pre-order index, the left soft key goes back a level. */
public class TreeMenuTest {
	@Test
	public void picksReturnPreOrderIndexAndBackGoesUp() throws Exception {
		MainScreen screen = Phone.toMainMenu();
		TextPanel title = new TextPanel(screen, 67, 9, 168, 21, 20, 1, new Object[]{Engine.baseFont, ""});
		Context menu = new Context(screen, 6, new Object[]{"root", new Object[]{"A", "a1", "a2"}, "B"}, new byte[0], 0.5F, true, 0, 160, 51, title);
		menu.activate();
		assertEquals(-1, update(menu, Device.FIRE));
		assertEquals(-1, update(menu, Device.DOWN | Device.RIGHT));
		assertEquals(2, update(menu, Device.FIRE));
		menu.refresh();
		assertEquals(-1, update(menu, Device.SOFT_LEFT));
		assertEquals(-1, update(menu, Device.DOWN | Device.RIGHT));
		assertEquals(3, update(menu, Device.FIRE));
		menu.dispose();
		title.dispose();
	}

	/** Presses the keys, then lets the menu read them. */
	private static int update(Context menu, int keys) {
		if ((keys & Device.FIRE) != 0) {
			Device.keyPressed(Canvas.KEY_NUM5, Canvas.FIRE);
		}
		if ((keys & Device.DOWN) != 0) {
			Device.keyPressed(0, Canvas.DOWN);
		}
		if ((keys & Device.RIGHT) != 0) {
			Device.keyPressed(0, Canvas.RIGHT);
		}
		if ((keys & Device.SOFT_LEFT) != 0) {
			Device.keyPressed(Device.SOFT_LEFT_CODE, 0);
		}
		return menu.update();
	}
}
