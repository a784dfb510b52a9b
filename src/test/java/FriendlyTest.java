import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A friendly set up by keys, from the main menu to the start of the match. */
public class FriendlyTest {
	/** Friendly; the second club, then the club two places to its right (the list opens one past the first pick). */
	static MainScreen pickClubs() throws Exception {
		MainScreen menu = Phone.toMainMenu();
		Phone.pick(0);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		return menu;
	}

	/** From the instructions: the second page, then the match. */
	static void startMatch() {
		Phone.key(Device.SOFT_RIGHT_CODE);
		Phone.key(Device.SOFT_RIGHT_CODE);
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void friendlyStartsWithTheChosenClubsAndSettings() throws Exception {
		MainScreen menu = pickClubs();
		assertEquals(1, menu.currentChoice);
		assertSame(Screen.gameData.teams[1], Screen.gameData.playerTeam);
		// Squad: two defenders change places.
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertEquals(6, menu.currentChoice);
		Hand team = Screen.gameData.playerTeam;
		Line first = team.getPlayer(1);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertSame(first, team.getPlayer(2));
		Phone.key(Device.SOFT_RIGHT_CODE);
		// Formation: the third one.
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(7, menu.currentChoice);
		int formation = team.formation + 2;
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(1, menu.currentChoice);
		// Play: match settings, each row one step on.
		Phone.key(Device.SOFT_LEFT_CODE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(12, menu.currentChoice);
		int[] chosen = new int[3];
		for (int row = 0; row < 3; ++row) {
			Phone.action(Canvas.RIGHT);
			chosen[row] = menu.formationPanel.getValue(row);
			Phone.action(Canvas.DOWN);
		}
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(13, menu.currentChoice);
		startMatch();
		GameScreen match = (GameScreen) Phone.app.screens[4];
		assertSame(match, Phone.app.current());
		assertEquals(formation, team.formation);
		assertEquals(1, field(match, "homeTeam"));
		assertEquals(3, field(match, "awayTeam"));
		assertEquals(0, field(match, "homeCpu"));
		assertEquals(new int[] {3, 5, 7, 10, 15}[chosen[0]], field(match, "matchLength"));
		assertEquals(chosen[1], match.mode);
		assertEquals(chosen[2], field(match, "stage"));
	}
}
