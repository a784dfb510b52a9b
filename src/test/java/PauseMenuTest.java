/*
 * Opens a friendly's pause menu with the left soft key and steers its rows through the Phone
 * helpers. Sound acts as soon as its value changes, while resume and any tactic pick restart the
 * clock. A roster swap between two players on the pitch is made at once, but a swap with the bench
 * waits for a stoppage, and a sent-off player cannot be swapped in. The view mode changes only
 * when the menu closes, and quit returns to the main menu. The three-substitution limit is tested
 * by calling the private tryOrder through reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The pause menu of a match, opened by the menu soft key. */
public class PauseMenuTest {
	/** A friendly in open play. */
	private static GameScreen openPlay() throws Exception {
		GameScreen match = MatchTest.startShortMatch(FriendlyTest.pickClubs());
		Phone.ticks(5);
		Phone.key(Canvas.KEY_NUM5);
		// Allows up to 300 ticks after the kickoff key for state -1, open play.
		for (int i = 0; i < 300 && match.state != -1; ++i) {
			Phone.ticks(1);
		}
		assertEquals(-1, match.state);
		return match;
	}

	/** Moves the pause menu's cursor from the top to row. */
	private static void row(GameScreen match, int row) {
		// Moves one step at a time, so row must be reachable or the loop never ends.
		while (match.formationPanel.selectedRow != row) {
			Phone.action(match.formationPanel.selectedRow < row ? Canvas.DOWN : Canvas.UP);
		}
	}

	private static Object call(GameScreen match, String name, int a, int b) throws Exception {
		// tryOrder is private and takes two ints; invoke boxes its result, which is why the test
		// compares it with Boolean.TRUE and FALSE.
		java.lang.reflect.Method method = GameScreen.class.getDeclaredMethod(name, new Class[]{int.class, int.class});
		method.setAccessible(true);
		return method.invoke(match, new Object[]{new Integer(a), new Integer(b)});
	}

	@Test
	public void menuKeyPausesAndTheMenuSwapsSetsTacticsSoundAndQuits() throws Exception {
		GameScreen match = openPlay();
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(0, match.formationPanel.kind);
		assertEquals(7, match.formationPanel.items.length);
		assertTrue(match.formationPanel.items[0].enabled);
		assertTrue(Engine.clockPaused);
		// Sound: a change of the value toggles the sound object.
		boolean sound = GameMidlet.music.enabled;
		// Rows as used here: 0 roster, 1 tactics, 2 view, 4 sound, 5 resume, 6 quit.
		row(match, 4);
		Phone.action(Canvas.RIGHT);
		assertEquals(!sound, GameMidlet.music.enabled);
		// Resume.
		row(match, 5);
		Phone.action(Canvas.FIRE);
		assertFalse(Engine.clockPaused);
		// Position swap between two on the pitch: made at once.
		Note second = match.playerLane.players[2];
		Note third = match.playerLane.players[3];
		// The swap is tried only when neither player is the lane's aim target.
		if (match.playerLane.aimTarget != second && match.playerLane.aimTarget != third) {
			Phone.key(Device.SOFT_LEFT_CODE);
			row(match, 0);
			// Fire on row 0 opens the roster; the tick lets it appear before rows 2 and 3 are
			// picked in turn.
			Phone.action(Canvas.FIRE);
			Phone.ticks(1);
			Phone.action(Canvas.DOWN);
			Phone.action(Canvas.DOWN);
			Phone.action(Canvas.FIRE);
			Phone.action(Canvas.DOWN);
			Phone.action(Canvas.FIRE);
			Phone.key(Device.SOFT_LEFT_CODE);
			assertSame(third, match.playerLane.players[2]);
			assertSame(second, match.playerLane.players[3]);
		}
		// Tactics: the cursor is the team's tactic.
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(sound ? 1 : 0, match.formationPanel.getValue(4));
		row(match, 1);
		Phone.action(Canvas.FIRE);
		Phone.ticks(1);
		// Row 1 replaces the panel with kind 1; one step down must put the cursor on the team's
		// formation.
		assertEquals(1, match.formationPanel.kind);
		Phone.action(Canvas.DOWN);
		assertEquals(match.formationPanel.selectedRow, match.playerLane.hand.formation);
		Phone.action(Canvas.FIRE);
		// Any pick resumes.
		assertFalse(Engine.clockPaused);
		// Quit: back to the main menu.
		MainScreen menu = (MainScreen) Phone.app.screens[3];
		Phone.key(Device.SOFT_LEFT_CODE);
		row(match, 6);
		Phone.action(Canvas.FIRE);
		// Three ticks let the switch back to the main menu happen.
		Phone.ticks(3);
		assertSame(menu, Phone.app.current());
		assertEquals(0, menu.currentChoice);
		assertEquals(sound ? 1 : 0, menu.soundSetting);
	}

	@Test
	public void atMostThreeSubstitutions() throws Exception {
		GameScreen match = openPlay();
		MatchStats stats = match.playerLane.stats;
		int count = match.playerLane.count;
		// With two substitutions used, one more is allowed: the first order is taken, a second is
		// refused and leaves order untouched, and repeating the first cancels it, so pendingCount
		// goes 1 then 0.
		stats.substitutions = 2;
		assertEquals(Boolean.TRUE, call(match, "tryOrder", 5, count));
		int before = match.order[count + 1];
		assertEquals(Boolean.FALSE, call(match, "tryOrder", 6, count + 1));
		assertEquals(before, match.order[count + 1]);
		assertEquals(1, match.pendingCount);
		assertEquals(Boolean.TRUE, call(match, "tryOrder", 5, count));
		assertEquals(0, match.pendingCount);
	}

	@Test
	public void viewModeChangesWhenTheMenuCloses() throws Exception {
		GameScreen match = openPlay();
		int mode = match.mode;
		Phone.key(Device.SOFT_LEFT_CODE);
		row(match, 2);
		// The view change is held while the menu is open; closing it gives (mode + 1) % 3, and the
		// panel follows.
		Phone.action(Canvas.RIGHT);
		assertEquals(mode, match.mode);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals((mode + 1) % 3, match.mode);
		assertEquals(match.mode, match.panel.viewMode);
		// The next kickoff keeps the view's angle.
		match.setAction(9, 0);
		Phone.ticks(1);
		assertEquals(new float[]{45.0F, 90.0F, 0.0F}[match.mode], ((Float) FriendlyTest.field(match.camera, "yaw")).floatValue(), 0.0F);
	}

	@Test
	public void quitHandsSubState1Back() throws Exception {
		GameScreen match = openPlay();
		MainScreen menu = (MainScreen) Phone.app.screens[3];
		Phone.key(Device.SOFT_LEFT_CODE);
		row(match, 6);
		// The fire key is pressed and a single tick is run by hand, without Phone.ticks.
		Phone.press(Phone.app.getKeyCode(Canvas.FIRE));
		match.tick();
		assertEquals(1, menu.subState);
	}

	/** Opens the roster from the pause menu and picks row first, then row second. */
	private static void pick(GameScreen match, int first, int second) {
		Phone.key(Device.SOFT_LEFT_CODE);
		row(match, 0);
		Phone.action(Canvas.FIRE);
		Phone.ticks(1);
		// Counts down from row 0 to first, then from first to second, so first must not exceed
		// second.
		for (int r = 0; r < first; ++r) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
		for (int r = first; r < second; ++r) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
	}

	@Test
	public void substitutionByKeysComesOnAtTheNextStoppage() throws Exception {
		GameScreen match = openPlay();
		Lane team = match.playerLane;
		int count = team.count;
		// order[count] is the first bench entry; picking row 0 and then row count queues it for
		// the keeper's slot.
		int bench = match.order[count];
		Note keeper = team.players[0];
		pick(match, 0, count);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertFalse(Engine.clockPaused);
		assertEquals(1, match.pendingCount);
		assertEquals(bench, match.order[0]);
		// Not in open play.
		Phone.ticks(5);
		assertEquals(0, team.stats.substitutions);
		assertSame(keeper, team.players[0]);
		// The ball goes over the side line: a throw-in stops play.
		Track ball = match.ball;
		ball.giveTo(team.players[2]);
		ball.possessor = null;
		ball.x = 2600.0F;
		ball.y = 0.0F;
		ball.z = 0.0F;
		ball.postUpdate();
		for (int i = 0; i < 200 && team.stats.substitutions == 0; ++i) {
			Phone.ticks(1);
		}
		assertEquals(1, team.stats.substitutions);
		assertEquals(bench, team.players[0].squadIndex);
		assertTrue(team.players[0] != keeper);
	}

	@Test
	public void aSentOffPlayerCannotBePicked() throws Exception {
		GameScreen match = openPlay();
		Lane team = match.playerLane;
		int count = team.count;
		// With order[0] sent off, nothing is queued and the order stays as it started.
		team.stats.sentOff.addElement(new Integer(match.order[0]));
		pick(match, 0, count);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertFalse(Engine.clockPaused);
		assertEquals(0, match.pendingCount);
		assertEquals(0, match.order[0]);
		assertEquals(count, match.order[count]);
	}
}
