/*
 * Drives the league through MainScreen with Phone's key helpers, checking the menu state in
 * currentChoice after each step and reading private fields through FriendlyTest.field. A match is
 * started for real and then ended either by matchEnds or by ticking it until another screen takes
 * over. Other tests call League and LeagueData directly: recordResult, save and load, the fixture
 * table and the season-end screen. Tests that use the save store delete it first, and changed
 * shared text and objective are put back afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A league started, played, saved, continued and finished, and the league's rules. */
public class LeagueTest {
	/** New league with the second club; the intro read; returns the menu at the league menu. */
	private static MainScreen startLeague() throws Exception {
		MainScreen menu = Phone.toMainMenu();
		Phone.pick(1);
		// Menu entry 1 opens the club list (state 5); right then fire picks the second club and
		// enters the league menu, state 8.
		assertEquals(5, menu.currentChoice);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(8, menu.currentChoice);
		assertSame(Screen.gameData.teams[1], Screen.gameData.playerTeam);
		// The right soft key closes the intro without leaving state 8.
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(8, menu.currentChoice);
		return menu;
	}

	/** From the league menu's top level, downs entries above the match: to its instructions (state 13). */
	private static void toInstructions(MainScreen menu, int downs) {
		for (int i = 0; i < downs; ++i) {
			Phone.action(Canvas.DOWN);
		}
		Phone.action(Canvas.FIRE);
		assertEquals(12, menu.currentChoice);
		// Each left press moves the first setting back one step; at most five presses, stopping
		// once its value is 0.
		for (int i = 0; i < 5 && menu.formationPanel.getValue(0) != 0; ++i) {
			Phone.action(Canvas.LEFT);
		}
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(13, menu.currentChoice);
	}

	/** As the match ends (see ResultTest): its statistics handed back, the menu screen shown again. */
	private static void matchEnds(MainScreen menu, int homeGoals, int awayGoals) {
		// Fresh statistics with only the score set; subState 0 and restoreState bring the menu
		// back, where the round is recorded and state 14 shown.
		menu.homeStats = new MatchStats();
		menu.awayStats = new MatchStats();
		menu.homeStats.score = homeGoals;
		menu.awayStats.score = awayGoals;
		menu.subState = 0;
		Screen.restoreState();
	}

	private static League league(MainScreen menu) throws Exception {
		return (League) FriendlyTest.field(menu, "league");
	}

	private static void deleteSave() {
		try {
			// Deleting a store that does not exist throws; that case is ignored, so this also
			// works when nothing was saved.
			RecordStore.deleteRecordStore("");
		} catch (Exception e) {
		}
	}

	@Test
	public void leagueMenuAndFirstRound() throws Exception {
		MainScreen menu = startLeague();
		League league = league(menu);
		assertEquals(0, league.round);
		// Schedule, then the first round's fixtures.
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		// Fire on the schedule's first entry stays in state 9 and sets slotAction to 1; two left
		// soft keys return to the league menu.
		assertEquals(9, menu.currentChoice);
		Phone.action(Canvas.FIRE);
		assertEquals(9, menu.currentChoice);
		assertEquals(new Integer(1), FriendlyTest.field(menu, "slotAction"));
		Phone.key(Device.SOFT_LEFT_CODE);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(8, menu.currentChoice);
		// Standings, then the last round: none yet.
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(10, menu.currentChoice);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(8, menu.currentChoice);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		// With no round played yet, the last-round entry shows state 26, which the right soft key
		// dismisses.
		assertEquals(26, menu.currentChoice);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(8, menu.currentChoice);
		// Squad and formation.
		Phone.key(Device.SOFT_LEFT_CODE);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		assertEquals(6, menu.currentChoice);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(8, menu.currentChoice);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(7, menu.currentChoice);
		Phone.action(Canvas.FIRE);
		assertEquals(8, menu.currentChoice);
		// The round's match, won 2:1; the round recorded and advanced.
		Phone.key(Device.SOFT_LEFT_CODE);
		toInstructions(menu, 1);
		FriendlyTest.startMatch();
		assertSame(Phone.app.screens[4], Phone.app.current());
		matchEnds(menu, 2, 1);
		assertEquals(14, menu.currentChoice);
		assertEquals(1, league.round);
		int played = 0;
		for (int t = 0; t < league.standings.length; ++t) {
			played += league.standings[t].played;
		}
		// Each club plays once in round 0, and each match adds 1 to two clubs: with 8 clubs, 4
		// matches give a sum of 8.
		assertEquals(Screen.gameData.teamCount, played);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(11, menu.currentChoice);
		String[][] last = (String[][]) FriendlyTest.field(menu.dialogWindow, "rows");
		// Row matchIndex of the last-round table is the match just ended; columns 1 and 2 hold its
		// home and away goals.
		String[] mine = last[league.matchIndex];
		assertEquals("2", mine[1]);
		assertEquals("1", mine[2]);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(14, menu.currentChoice);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(8, menu.currentChoice);
	}

	@Test
	public void saveAndContinue() throws Exception {
		deleteSave();
		MainScreen menu = startLeague();
		toInstructions(menu, 2);
		FriendlyTest.startMatch();
		matchEnds(menu, 1, 1);
		// The right soft key leaves the round results (state 14) for the league menu.
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(8, menu.currentChoice);
		// Kept to compare with the table after the save is loaded back.
		String[][] standings = league(menu).standingsTable();
		// Left soft key: cancel, then save.
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(19, menu.currentChoice);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		// The third entry of the state-19 menu returns to the league menu and keeps the league.
		Phone.action(Canvas.FIRE);
		assertEquals(8, menu.currentChoice);
		Phone.key(Device.SOFT_LEFT_CODE);
		Phone.action(Canvas.FIRE);
		// The first entry saves, then leaves for the main menu with the league dropped.
		assertEquals(0, menu.currentChoice);
		assertEquals(null, league(menu));
		// Continue.
		Phone.pick(2);
		assertEquals(8, menu.currentChoice);
		assertEquals(1, league(menu).round);
		assertSame(Screen.gameData.teams[1], Screen.gameData.playerTeam);
		assertArrayEquals(standings, league(menu).standingsTable());
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(8, menu.currentChoice);
		// Removed so later tests start with no save.
		deleteSave();
	}

	@Test
	public void continueWithoutSaveShowsError154() throws Exception {
		deleteSave();
		MainScreen menu = Phone.toMainMenu();
		Phone.pick(2);
		// With nothing saved, continue shows state 26 instead of the league menu.
		assertEquals(26, menu.currentChoice);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(0, menu.currentChoice);
	}

	@Test
	public void lastRoundEndsTheSeason() throws Exception {
		MainScreen menu = startLeague();
		League league = league(menu);
		// The last round, as if the others had been played.
		league.round = league.roundCount - 1;
		toInstructions(menu, 2);
		FriendlyTest.startMatch();
		GameScreen match = (GameScreen) Phone.app.screens[4];
		assertSame(match, Phone.app.current());
		// Key 5 is pressed every 23 ticks; the loop ends when another screen becomes current, or
		// after 30000 ticks, and then the next assertion fails.
		for (int tick = 0; tick < 30000 && Phone.app.current() == match; ++tick) {
			if (tick % 23 == 0) {
				Phone.press(Canvas.KEY_NUM5);
			}
			Phone.ticks(1);
		}
		assertSame(menu, Phone.app.current());
		assertEquals(14, menu.currentChoice);
		// The final round's result lifts round to roundCount, the value that seasonEndTitle also
		// sets to reach state 18.
		assertEquals(league.roundCount, league.round);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(18, menu.currentChoice);
		// At the season end the right soft key stays in state 18 and steps infoStep to 1; fire
		// then opens the standings and the left soft key returns.
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(18, menu.currentChoice);
		assertEquals(new Integer(1), FriendlyTest.field(menu, "infoStep"));
		Phone.action(Canvas.FIRE);
		assertEquals(10, menu.currentChoice);
		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(18, menu.currentChoice);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(20, menu.currentChoice);
		// The squad view (state 20) has one row per squad member.
		assertEquals(Screen.gameData.squadSize, ((String[][]) FriendlyTest.field(menu.dialogWindow, "rows")).length);
		Phone.key(Device.SOFT_LEFT_CODE);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(0, menu.currentChoice);
	}

	@Test
	public void standingsCountPointsThenGoalDifference() throws Exception {
		MainScreen menu = startLeague();
		League league = league(menu);
		MatchStats home = new MatchStats();
		MatchStats away = new MatchStats();
		home.score = 3;
		away.score = 0;
		league.recordResult(home, away);
		byte[] fixture = league.fixtures[0][league.matchIndex];
		// The fixture recorded is the one at matchIndex in round 0: home won 3:0, so 3 points
		// against none.
		assertEquals(3, league.standings[fixture[0]].points);
		assertEquals(0, league.standings[fixture[1]].points);
		for (int t = 0; t < league.standings.length; ++t) {
			League.Standing s = league.standings[t];
			// After one recorded round each club has exactly one result, worth 3 for a win and 1
			// for a draw.
			assertEquals(3 * s.won + s.drawn, s.points);
			assertEquals(1, s.won + s.drawn + s.lost);
			for (int o = 0; o < league.standings.length; ++o) {
				League.Standing other = league.standings[o];
				// A larger rank is a lower place: a club below s has fewer points, or equal points
				// and no better goal difference; two 0:0 and 2:2 drawers tie on both, so either
				// order passes.
				if (other.rank > s.rank) {
					assertTrue(s.points > other.points || s.points == other.points
						&& s.scored - s.conceded >= other.scored - other.conceded);
				}
			}
		}
	}

	@Test
	public void saveAndLoadRoundTrip() throws Exception {
		MainScreen menu = startLeague();
		League league = league(menu);
		MatchStats home = new MatchStats();
		MatchStats away = new MatchStats();
		home.score = 1;
		away.score = 2;
		league.recordResult(home, away);
		++league.round;
		LeagueData data = Screen.gameData;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Saved and loaded through the same LeagueData: load must build a new League and point
		// playerTeam at the loaded teams[1].
		data.save(new DataOutputStream(buffer));
		data.load(new DataInputStream(new ByteArrayInputStream(buffer.toByteArray())));
		assertNotSame(league, data.competition);
		assertEquals(1, data.competition.round);
		assertArrayEquals(league.standingsTable(), data.competition.standingsTable());
		assertArrayEquals(league.lastRoundTable(), data.competition.lastRoundTable());
		assertSame(data.teams[1], data.playerTeam);
	}
	@Test
	public void fixturesPairEveryTwoClubsOnceHomeAndOnceAway() throws Exception {
		League league = league(startLeague());
		int teams = Screen.gameData.teamCount;
		int[][] met = new int[teams][teams];
		for (int r = 0; r < league.roundCount; ++r) {
			int[] plays = new int[teams];
			for (int m = 0; m < league.matchesPerRound; ++m) {
				int home = league.fixtures[r][m][0];
				int away = league.fixtures[r][m][1];
				++plays[home];
				++plays[away];
				// Over the season each ordered pair meets once, one home and one away; with 4
				// clubs all 12 off-diagonal cells must be 1 and the diagonal 0.
				++met[home][away];
			}
			for (int t = 0; t < teams; ++t) {
				assertEquals("round " + r + ", club " + t, 1, plays[t]);
			}
		}
		for (int h = 0; h < teams; ++h) {
			for (int a = 0; a < teams; ++a) {
				assertEquals(h + " at home to " + a, h == a ? 0 : 1, met[h][a]);
			}
		}
	}

	/** The season's end (state 18) entered with the club's rank and objective; the box title's pixels. */
	private static int[] seasonEndTitle(MainScreen menu, League league, int rank, int objective) throws Exception {
		// Round equal to roundCount sends the league menu to the season end; selecting state 8,
		// showing screen 3 and one tick let it get there and paint.
		league.round = league.roundCount;
		league.standings[Screen.gameData.teamIndex].rank = (byte) rank;
		Screen.gameData.playerTeam.objective = (byte) objective;
		menu.selectChoice(8);
		Phone.app.showScreen(3);
		Phone.ticks(1);
		assertEquals(18, menu.currentChoice);
		java.lang.reflect.Field field = Screen.class.getDeclaredField("offscreenImage");
		field.setAccessible(true);
		int[] pixels = new int[206 * 35];
		((javax.microedition.lcdui.Image) field.get(null)).getRGB(pixels, 0, 206, 17, 48, 206, 35);
		return pixels;
	}

	@Test
	public void seasonEndTellsWhetherTheObjectiveWasMet() throws Exception {
		MainScreen menu = startLeague();
		League league = league(menu);
		byte objective = Screen.gameData.playerTeam.objective;
		java.lang.reflect.Field field = Engine.class.getDeclaredField("strings");
		field.setAccessible(true);
		// strings is private to Engine; entry 76 is the text the missed title uses, as the last
		// check shows.
		String[] strings = (String[]) field.get(null);
		String missed = strings[76];
		try {
			// The rank equal to the objective meets it, one place lower misses it.
			int[] met = seasonEndTitle(menu, league, 2, 2);
			// Rank 2 against objective 2 meets it, rank 3 misses; the two titles must differ.
			int[] notMet = seasonEndTitle(menu, league, 3, 2);
			assertTrue(!java.util.Arrays.equals(met, notMet));
			// With text 76 reading as text 75, the missed objective's title looks like the met one.
			strings[76] = strings[75];
			assertArrayEquals(met, seasonEndTitle(menu, league, 3, 2));
		} finally {
			// strings and the objective are shared by later tests, so they are restored even when
			// an assertion fails.
			strings[76] = missed;
			Screen.gameData.playerTeam.objective = objective;
		}
	}
}
