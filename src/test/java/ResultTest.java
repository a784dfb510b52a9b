/*
 * Fills two MatchStats by hand, hands them to MainScreen as a finished match would, and follows
 * the menu from there. The result screen (state 16) opens on fire to the statistics table (state
 * 15), whose cells are checked against those hand-set numbers. The left soft key goes back to the
 * result, the second entry replays into a new match (state 13), and the right soft key after
 * another result leaves for the main menu (state 0).
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The friendly's result (state 16) and statistics (state 15), from the statistics the match hands back. */
public class ResultTest {
	/** As the match ends: its two statistics in MainScreen, then the menu screen back at its state. */
	private static void matchEnds(MainScreen menu, MatchStats home, MatchStats away) {
		menu.homeStats = home;
		menu.awayStats = away;
		menu.subState = 0;
		Screen.restoreState();
	}

	/**
	 * Each goal adds one to the score and appends three events in a fixed order: player index,
	 * minute, own-goal flag.
	 */
	private static void goal(MatchStats side, int player, int minute, boolean ownGoal) {
		side.score++;
		side.events.addElement(new Integer(player));
		side.events.addElement(new Integer(minute));
		side.events.addElement(new Boolean(ownGoal));
	}

	@Test
	public void resultShowsStatisticsReplaysAndReturns() throws Exception {
		MainScreen menu = FriendlyTest.pickClubs();
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.key(Device.SOFT_RIGHT_CODE);
		FriendlyTest.startMatch();
		MatchStats home = new MatchStats();
		MatchStats away = new MatchStats();
		goal(home, 9, 12, false);
		goal(home, 2, 70, true);
		goal(away, 10, 33, false);
		home.possession = 55;
		away.possession = 45;
		home.shots = 8;
		away.fouls = 4;
		home.substitutions = 2;
		matchEnds(menu, home, away);
		assertEquals(16, menu.currentChoice);
		assertEquals(2, menu.formationPanel.items.length);

		Phone.action(Canvas.FIRE);
		assertEquals(15, menu.currentChoice);
		String[][] table = (String[][]) FriendlyTest.field(menu.dialogWindow, "rows");
		Hand mine = Screen.gameData.playerTeam;
		Hand other = Screen.gameData.teams[3];
		assertEquals(mine.name, table[0][1]);
		assertEquals(other.name, table[0][2]);
		// Row 1 holds the scores: home scored two goals here (the 12th and the 70th minute), away
		// scored one.
		assertEquals("2", table[1][1]);
		assertEquals("1", table[1][2]);
		assertEquals(BattleView.fmt_log(mine.getPlayer(9), 12, false), table[2][1]);
		// An own goal names the other side's player.
		assertEquals(other.getPlayer(2).name + " 70'" + Engine.lookupText(34), table[3][1]);
		assertEquals(BattleView.fmt_log(other.getPlayer(10), 33, false), table[2][2]);
		// Two goal rows, then the nine statistics.
		assertEquals(Engine.lookupText(54), table[4][0]);
		assertEquals("55%", table[4][1]);
		assertEquals("8", table[5][1]);
		// Fouls are the fourth statistic, so they land in row 4 + 3 = 7, and column 2 is the away
		// side.
		assertEquals("4", table[7][2]);
		assertEquals(Engine.lookupText(8), table[12][0]);
		assertEquals("2", table[12][1]);

		Phone.key(Device.SOFT_LEFT_CODE);
		assertEquals(16, menu.currentChoice);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		assertEquals(13, menu.currentChoice);
		FriendlyTest.startMatch();
		// A match with no goals and empty statistics still ends on the result screen.
		matchEnds(menu, new MatchStats(), new MatchStats());
		assertEquals(16, menu.currentChoice);
		Phone.key(Device.SOFT_RIGHT_CODE);
		assertEquals(0, menu.currentChoice);
	}
}
