import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A friendly of the shortest length played to full time by keys, and the result it hands back. */
public class MatchTest {
	/** Friendly with the shortest match length, started; returns the match screen. */
	static GameScreen startShortMatch(MainScreen menu) throws Exception {
		// As in ResultTest: the second entry is the match settings.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(12, menu.currentChoice);
		for (int i = 0; i < 5 && menu.formationPanel.getValue(0) != 0; ++i) {
			Phone.action(Canvas.LEFT);
		}
		assertEquals(0, menu.formationPanel.getValue(0));
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(13, menu.currentChoice);
		FriendlyTest.startMatch();
		GameScreen match = (GameScreen) Phone.app.screens[4];
		assertSame(match, Phone.app.current());
		assertEquals(3, FriendlyTest.field(match, "matchLength"));
		return match;
	}

	private static void hold(int keyCode, boolean down) {
		if (down) {
			Phone.app.keyPressed(keyCode);
		} else {
			Phone.app.keyReleased(keyCode);
		}
	}

	@Test
	public void shortFriendlyIsPlayedToTheResult() throws Exception {
		MainScreen menu = FriendlyTest.pickClubs();
		GameScreen match = startShortMatch(menu);
		Phone.ticks(5);
		// Any key skips the intro to the kickoff.
		Phone.key(Canvas.KEY_NUM5);
		Phone.ticks(2);
		assertEquals(11, match.phase);

		int up = Phone.app.getKeyCode(Canvas.UP);
		int down = Phone.app.getKeyCode(Canvas.DOWN);
		int left = Phone.app.getKeyCode(Canvas.LEFT);
		int held = 0;
		int maxElapsed = 0;
		boolean played = false;
		for (int tick = 0; tick < 30000 && Phone.app.current() == match; ++tick) {
			// Every 60 ticks: run towards the goal the user's team attacks (up on the screen leads
			// towards -z) for 40 ticks, now and then drifting left; fire every 23 ticks.
			if (tick % 60 == 0) {
				held = match.playerLane.side > 0.0F ? up : down;
				hold(held, true);
				if (tick % 180 == 0) {
					hold(left, true);
				}
			} else if (tick % 60 == 40) {
				hold(held, false);
				hold(left, false);
			}
			if (tick % 23 == 0) {
				Phone.press(Canvas.KEY_NUM5);
			}
			Phone.ticks(1);
			if (match.state == -1) {
				played = true;
			}
			maxElapsed = Math.max(maxElapsed, match.elapsed);
		}
		hold(held, false);
		hold(left, false);

		assertTrue(played);
		assertTrue(maxElapsed >= 90);
		assertSame(menu, Phone.app.current());
		assertEquals(16, menu.currentChoice);
		assertEquals(menu.homeStats.events.size() / 3, menu.homeStats.score);
		assertEquals(menu.awayStats.events.size() / 3, menu.awayStats.score);
		assertEquals(100, menu.homeStats.possession + menu.awayStats.possession);
		// The menus' text bank is back: 95 is the home column again, not the match's substitution.
		assertEquals("\u4e3b\u961f", Engine.lookupText(95));
		System.out.println("result " + menu.homeStats.score + ":" + menu.awayStats.score
			+ " shots " + menu.homeStats.shots + "/" + menu.awayStats.shots
			+ " fouls " + menu.homeStats.fouls + "/" + menu.awayStats.fouls
			+ " possession " + menu.homeStats.possession + "%");
	}

	/** The ball, last touched by note, crosses a line at (x, z) on the ground. */
	private static void out(GameScreen match, Note note, float x, float z) {
		Track ball = match.ball;
		ball.giveTo(note);
		ball.possessor = null;
		ball.x = x;
		ball.y = 0.0F;
		ball.z = z;
		ball.postUpdate();
	}

	/** Ticks until open play again; fails after 200 ticks. */
	private static void resumes(GameScreen match) {
		for (int i = 0; i < 200 && match.state != -1; ++i) {
			Phone.ticks(1);
		}
		assertEquals(-1, match.state);
	}

	@Test
	public void ballOutOfPlayGivesCornerGoalKickThrowInAndGoal() throws Exception {
		MainScreen menu = FriendlyTest.pickClubs();
		GameScreen match = startShortMatch(menu);
		Phone.ticks(5);
		Phone.key(Canvas.KEY_NUM5);
		resumes(match);
		Lane home = match.lanes[0];
		Lane away = match.lanes[1];
		// Home defends +z. A home defender puts it over his own goal line: corner for away.
		out(match, home.players[2], 1000.0F, 4030.0F);
		assertEquals(7, match.state);
		assertEquals(2515.0F, match.aimX, 0.0F);
		assertEquals(4015.0F, match.aimY, 0.0F);
		assertSame(away, match.ball.possessor.team);
		assertEquals(1, away.stats.corners);
		resumes(match);
		// An away attacker puts it wide of the +z goal: goal kick, taken by the home keeper.
		out(match, away.players[10], -1000.0F, 4030.0F);
		assertEquals(6, match.state);
		assertEquals(-680.0F, match.aimX, 0.0F);
		assertEquals(3578.0F, match.aimY, 0.0F);
		assertSame(home.players[0], match.ball.possessor);
		resumes(match);
		// Over the touchline off a home player: throw-in for away, taken just inside the line.
		out(match, home.players[5], 2600.0F, -1200.0F);
		assertEquals(5, match.state);
		assertSame(away, match.ball.possessor.team);
		assertEquals(2480.0F, match.ball.x, 0.0F);
		resumes(match);
		assertEquals(-1200.0F, match.ball.restZ, 0.0F);
		// Between the +z posts off an away forward: away scores, logged with him, home kicks off.
		Note scorer = away.players[10];
		out(match, scorer, 100.0F, 4030.0F);
		assertEquals(8, match.state);
		assertEquals(1, away.stats.score);
		assertEquals(3, away.stats.events.size());
		assertEquals(new Integer(scorer.squadIndex), away.stats.events.elementAt(0));
		assertEquals(Boolean.FALSE, away.stats.events.elementAt(2));
		for (int i = 0; i < 200 && match.state == 8; ++i) {
			Phone.ticks(1);
		}
		assertEquals(9, match.state);
		assertSame(home.players[home.count - 1], match.ball.possessor);
		resumes(match);
	}
}
