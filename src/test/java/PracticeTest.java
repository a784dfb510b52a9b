import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Practice from the main menu, a club, the instructions, running with the ball, quitting. */
public class PracticeTest {
	@Test
	public void practiceIsPlayedAndQuitFromThePauseMenu() throws Exception {
		MainScreen menu = Phone.toMainMenu();
		Phone.pick(3);
		assertEquals(5, menu.currentChoice);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(13, menu.currentChoice);
		assertSame(Screen.gameData.teams[1], Screen.gameData.playerTeam);
		// The two pages of instructions, then the pitch.
		FriendlyTest.startMatch();
		GameScreen match = (GameScreen) Phone.app.screens[4];
		assertSame(match, Phone.app.current());
		Phone.ticks(30);
		assertEquals(33, match.phase);
		assertEquals(-1, match.state);
		assertEquals(1, match.lanes.length);
		Note runner = Note.controlled;
		assertNotNull(runner);
		assertSame(match.lanes[0], runner.team);

		float z = runner.z;
		int up = Phone.app.getKeyCode(Canvas.UP);
		Phone.app.keyPressed(up);
		Phone.ticks(20);
		Phone.app.keyReleased(up);
		assertTrue(runner.z + " from " + z, Math.abs(runner.z - z) > 50.0F);
		// No clock in practice.
		assertEquals(0, match.elapsed);
		assertEquals(0.0F, match.tick, 0.0F);

		// Pause menu: substitutions and formation are off, the cursor starts on the view row.
		Phone.key(Device.SOFT_LEFT_CODE);
		for (int i = 0; i < 4; ++i) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
		Phone.ticks(3);
		assertSame(menu, Phone.app.current());
		assertEquals(0, menu.currentChoice);
	}
}
