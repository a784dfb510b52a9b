import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules open play rests on: fouls and cards, offside, players off the pitch, goals, the clock. */
public class MatchRulesTest {
	/** A short friendly started through MainScreen, in open play after the kickoff. */
	private static GameScreen openPlay() throws Exception {
		GameScreen match = MatchTest.startShortMatch(FriendlyTest.pickClubs());
		Phone.ticks(5);
		Phone.key(Canvas.KEY_NUM5);
		resumes(match);
		return match;
	}

	private static void resumes(GameScreen match) {
		for (int i = 0; i < 300 && match.state != -1; ++i) {
			Phone.ticks(1);
		}
		assertEquals(-1, match.state);
	}

	private static void place(Note note, float x, float z) {
		note.x = x;
		note.z = z;
	}

	private static void setField(Object owner, String name, int value) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(owner, value);
	}

	@Test
	public void foulsGiveFreeKicksAndCards() throws Exception {
		GameScreen match = openPlay();
		Lane home = match.lanes[0];
		Lane away = match.lanes[1];
		// A booked tackle (kind 2) in midfield: direct free kick for the victim's side at his spot.
		Note offender = away.players[5];
		Note victim = home.players[6];
		place(victim, 500.0F, 0.0F);
		match.onFoul(offender, victim, 2);
		assertEquals(2, match.state);
		assertEquals(65536, match.actionFlags);
		assertEquals(500.0F, match.aimX, 0.0F);
		assertEquals(0.0F, match.aimY, 0.0F);
		assertSame(offender, match.offender);
		assertSame(victim, match.taker);
		assertEquals(1, away.stats.fouls);
		assertEquals(1, away.stats.yellowCards);

		// An indirect free kick inside the offender's own area (home defends +z) moves to its edge.
		Note defender = home.players[3];
		match.startShot(defender, offender, 1000.0F, 3500.0F, 3, -1);
		assertEquals(3, match.state);
		assertEquals(1476.0F, match.aimX, 0.0F);
		assertEquals(3500.0F, match.aimY, 0.0F);

		// Every third foul of one player is booked; the second booking is a red card.
		int[] flags = new int[4];
		for (int i = 0; i < 3; ++i) {
			match.startShot(defender, offender, 0.0F, 0.0F, 3, 0);
			flags[i] = match.actionFlags;
		}
		match.startShot(defender, offender, 0.0F, 0.0F, 3, 65536);
		flags[3] = match.actionFlags;
		assertEquals("[0, 0, 65536, 131072]", java.util.Arrays.toString(flags));
		assertEquals(5, home.stats.fouls);
		assertEquals(1, home.stats.yellowCards);
		assertEquals(1, home.stats.redCards);
		assertTrue(home.stats.isSentOff(defender.squadIndex));
	}

	@Test
	public void attackerBeyondTheLastDefenderIsOffside() throws Exception {
		GameScreen match = openPlay();
		Lane home = match.lanes[0];
		Lane away = match.lanes[1];
		// Home attacks -z. Everybody in midfield; the passer at -500, the forward at -3000.
		for (int i = 0; i < home.count; ++i) {
			place(home.players[i], 0.0F, 1000.0F);
		}
		for (int i = 1; i < away.count; ++i) {
			place(away.players[i], 0.0F, -1000.0F);
		}
		Note passer = home.players[5];
		Note forward = home.players[home.count - 1];
		place(passer, 0.0F, -500.0F);
		place(forward, 300.0F, -3000.0F);
		// The user's own player is always checked (the others 40% of the time).
		Note.controlled = forward;
		Track ball = match.ball;
		ball.status = 0;
		ball.heading = 90.0F;
		// A defender deeper than the forward: play on.
		Note defender = away.players[2];
		place(defender, 0.0F, -3500.0F);
		match.checkOffside(passer);
		assertEquals(-1, match.state);
		assertEquals(0, home.stats.offsides);
		// The defender steps up: indirect free kick for away where the forward stood.
		place(defender, 0.0F, -1000.0F);
		match.checkOffside(passer);
		assertEquals(3, match.state);
		assertEquals(1, home.stats.offsides);
		assertSame(forward, match.offender);
		assertSame(away, match.taker.team);
		assertEquals(300.0F, match.aimX, 0.0F);
		assertEquals(-3000.0F, match.aimY, 0.0F);
	}

	@Test
	public void playerOffThePitchForEightChecksIsBooked() throws Exception {
		GameScreen match = openPlay();
		Lane away = match.lanes[1];
		Note wanderer = away.players[4];
		// Back inside before the eighth check: the count starts again.
		place(wanderer, 3000.0F, -100.0F);
		for (int i = 0; i < 5; ++i) {
			match.checkBounds(wanderer);
		}
		place(wanderer, 2000.0F, -100.0F);
		match.checkBounds(wanderer);
		place(wanderer, 3000.0F, -100.0F);
		for (int i = 0; i < 7; ++i) {
			match.checkBounds(wanderer);
		}
		assertEquals(-1, match.state);
		match.checkBounds(wanderer);
		assertEquals(3, match.state);
		assertEquals(65536, match.actionFlags);
		assertEquals(2416.0F, match.aimX, 0.0F);
		assertEquals(-100.0F, match.aimY, 0.0F);
		assertEquals(1, away.stats.yellowCards);
		assertEquals(0, wanderer.outTicks);
	}

	@Test
	public void ownGoalCountsForTheOtherSideOnTheScoreboard() throws Exception {
		GameScreen match = openPlay();
		Lane home = match.lanes[0];
		Lane away = match.lanes[1];
		// A home defender puts the ball between his own (+z) posts.
		Note scorer = home.players[3];
		Track ball = match.ball;
		ball.giveTo(scorer);
		ball.possessor = null;
		ball.x = 100.0F;
		ball.y = 0.0F;
		ball.z = 4030.0F;
		ball.postUpdate();
		assertEquals(8, match.state);
		assertEquals(0, home.stats.score);
		assertEquals(1, away.stats.score);
		assertEquals(new Integer(scorer.squadIndex), away.stats.events.elementAt(0));
		assertEquals(Boolean.TRUE, away.stats.events.elementAt(2));
		assertEquals("0", match.battleView.scoreTexts[0]);
		assertEquals("1", match.battleView.scoreTexts[1]);
		// Logged on the side it counts for, marked as an own goal.
		assertEquals(null, logLines(match, 0));
		assertEquals(scorer.line.name + " " + match.elapsed + "'" + Engine.lookupText(34), logLines(match, 1)[0]);
	}

	private static String[] logLines(GameScreen match, int side) throws Exception {
		return ((String[][]) FriendlyTest.field(match.battleView, "logLines"))[side];
	}

	@Test
	public void homeGoalPutsScorerAndMinuteOnTheHomeLog() throws Exception {
		GameScreen match = openPlay();
		Lane home = match.lanes[0];
		Lane away = match.lanes[1];
		// A home forward puts the ball between the away (-z) posts.
		Note scorer = home.players[home.count - 1];
		Track ball = match.ball;
		ball.giveTo(scorer);
		ball.possessor = null;
		ball.x = 100.0F;
		ball.y = 0.0F;
		ball.z = -4030.0F;
		match.elapsed = 37;
		ball.postUpdate();
		assertEquals(8, match.state);
		assertEquals(1, home.stats.score);
		assertEquals(0, away.stats.score);
		assertEquals("1", match.battleView.scoreTexts[0]);
		assertEquals("0", match.battleView.scoreTexts[1]);
		String[] log = logLines(match, 0);
		assertEquals(1, log.length);
		assertEquals(scorer.line.name + " 37'", log[0]);
		assertEquals(null, logLines(match, 1));
	}

	@Test
	public void messageLeavesTheBarWhenItsQueueEnds() throws Exception {
		GameScreen match = openPlay();
		match.battleView.queueMessage("x", 1, 1);
		assertEquals("x", FriendlyTest.field(match.battleView, "messageText"));
		for (int i = 0; i < 100 && FriendlyTest.field(match.battleView, "messages") != null; ++i) {
			Phone.ticks(1);
		}
		assertEquals(null, FriendlyTest.field(match.battleView, "messages"));
		assertEquals(null, FriendlyTest.field(match.battleView, "messageText"));
	}

	@Test
	public void clockGivesHalfTimeAndFullTimeAfterStoppage() throws Exception {
		GameScreen match = openPlay();
		float scale = ((Float) FriendlyTest.field(match, "timeScale")).floatValue();
		// Restarts so far weigh 2000: int(2000 * scale * 0.04) minutes of stoppage.
		int stoppage = (int) (2000 * scale * 0.04F);
		assertTrue(stoppage > 0);
		setField(match, "stoppageWeight", 2000);
		match.tick = 45.0F / scale;
		Phone.ticks(1);
		assertEquals(45, match.elapsed);
		assertEquals(12, match.phase);
		assertEquals(45 + stoppage, FriendlyTest.field(match, "nextPhaseAt"));
		Phone.ticks(1);
		assertEquals(12, match.phase);
		match.tick = (45.0F + stoppage) / scale;
		Phone.ticks(1);
		assertEquals(13, match.phase);
		assertEquals(10, match.state);

		// The interval, skipped; the second half kicks off with ends changed.
		for (int i = 0; i < 600 && match.phase != 22; ++i) {
			Phone.key(Canvas.KEY_NUM5);
		}
		assertEquals(22, match.phase);
		assertEquals(-1.0F, match.lanes[0].side, 0.0F);
		resumes(match);
		setField(match, "stoppageWeight", 2000);
		match.tick = 45.0F / scale;
		Phone.ticks(1);
		assertEquals(90, match.elapsed);
		assertEquals(23, match.phase);
		Phone.ticks(1);
		assertEquals(23, match.phase);
		match.tick = (45.0F + stoppage) / scale;
		Phone.ticks(1);
		assertEquals(24, match.phase);
		assertEquals(10, match.state);
	}

	@Test
	public void upKeyRunsTheWayTheCameraLooks() throws Exception {
		GameScreen match = openPlay();
		Note player = Note.controlled;
		match.ball.giveTo(player);
		float x = player.x;
		float z = player.z;
		int up = Phone.app.getKeyCode(Canvas.UP);
		Phone.app.keyPressed(up);
		Phone.ticks(3);
		Phone.app.keyReleased(up);
		// The play camera looks along the pitch's diagonal, so up is no axis of the pitch.
		float forwardX = -Projection.sinYaw;
		float forwardZ = Projection.cosYaw;
		assertTrue(Math.abs(forwardX) > 0.5F && Math.abs(forwardZ) > 0.5F);
		float dx = player.x - x;
		float dz = player.z - z;
		float length = (float) Math.sqrt(dx * dx + dz * dz);
		assertTrue(length > 30.0F);
		assertEquals(1.0F, (dx * forwardX + dz * forwardZ) / length, 0.01F);
	}

	@Test
	public void expertShotGoesTheWayHeFaces() throws Exception {
		GameScreen match = openPlay();
		Lane lane = match.playerLane;
		lane.setControlScheme(1);
		Note player = Note.controlled;
		Track ball = match.ball;
		// 1000 from the goal he attacks, facing 45 degrees away from its middle.
		place(player, 0.0F, -lane.goalZ * 0.75F);
		player.dirX = 0.7071F;
		player.dirZ = -lane.side * 0.7071F;
		ball.giveTo(player);
		Phone.key(Canvas.KEY_NUM5);
		float x = ball.x;
		float z = ball.z;
		Phone.ticks(1);
		assertEquals(1, lane.stats.shots);
		assertEquals(0, lane.stats.shotsOnTarget);
		assertEquals(ball.x - x, (ball.z - z) * -lane.side, 1.0F);
	}

	@Test
	public void fiveSlidesInFromFurtherThanAPlainTackle() throws Exception {
		GameScreen match = openPlay();
		Note player = Note.controlled;
		Note holder = match.lanes[1].players[5];
		match.ball.giveTo(holder);
		place(holder, 0.0F, 0.0F);
		place(player, 120.0F, 0.0F);
		Phone.ticks(1);
		assertTrue(player.protectedUntil <= match.frame);
		place(holder, 0.0F, 0.0F);
		place(player, 120.0F, 0.0F);
		Phone.key(Canvas.KEY_NUM5);
		assertTrue(player.protectedUntil > match.frame);
	}

	@Test
	public void keeperHandlingABackPassAndFoulsInTheAreaGiveRestarts() throws Exception {
		GameScreen match = openPlay();
		Lane home = match.lanes[0];
		Lane away = match.lanes[1];
		Track ball = match.ball;
		// The keeper handles a team-mate's ball in his area: allowed from a throw-in (status 2),
		// else an indirect free kick, moved out to the edge of the area.
		Note keeper = home.players[0];
		place(keeper, 0.0F, home.side * 3816.0F);
		ball.giveTo(home.players[4]);
		ball.status = 2;
		match.onTargetTouched((Target) keeper);
		assertEquals(-1, match.state);
		ball.status = 0;
		match.onTargetTouched((Target) keeper);
		assertEquals(3, match.state);
		assertEquals(home.side * 2816.0F, match.aimY, 0.0F);
		resumes(match);
		// Shot straight into the net from that indirect free kick: a goal kick to the keeper's side.
		match.onSetPieceKicked(0);
		ball.giveTo(away.players[9]);
		ball.possessor = null;
		ball.x = 0.0F;
		ball.y = 0.0F;
		ball.z = home.side * 4030.0F;
		ball.postUpdate();
		assertEquals(6, match.state);
		assertEquals(0, away.stats.score);
		resumes(match);
		assertSame(home, ball.lastTouchedBy().team);

		// A foul in the area is a penalty half the time (else play goes on): the taker has the
		// ball on the spot when play resumes.
		Note attacker = away.players[9];
		for (int i = 0; i < 60 && match.state != 4; ++i) {
			match.startShot(home.players[3], attacker, 200.0F, home.side * 3500.0F, 0, -1);
		}
		assertEquals(4, match.state);
		assertEquals(1, home.stats.penalties);
		assertEquals(0.0F, match.aimX, 0.0F);
		assertEquals(home.side * 3191.0F, match.aimY, 0.0F);
		resumes(match);
		assertSame(attacker, ball.possessor);
		// The camera, on the taker for the kick, is back on the ball in play.
		assertSame(ball, match.camera.subject);
	}
}
