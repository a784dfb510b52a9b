import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules the friendly setup rests on: the squad swap, the formation kept in the team, the clubs file. */
public class TeamRulesTest {
	private static int cursor;

	/** Moves the squad list's cursor to row and presses fire. */
	private static void fireOn(int row) {
		for (; cursor < row; ++cursor) {
			Phone.action(Canvas.DOWN);
		}
		for (; cursor > row; --cursor) {
			Phone.action(Canvas.UP);
		}
		Phone.action(Canvas.FIRE);
	}

	/** Two picks swap two players only where swapAllowed allows their positions: a goalkeeper only with a goalkeeper. */
	@Test
	public void squadSwapFollowsSlotMask() throws Exception {
		FriendlyTest.pickClubs();
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.FIRE);
		Hand team = Screen.gameData.playerTeam;
		int[][] pairs = {{0, 1}, {0, 11}, {1, 17}, {5, 9}};
		for (int i = 0; i < pairs.length; ++i) {
			int a = pairs[i][0];
			int b = pairs[i][1];
			Line first = team.getPlayer(a);
			Line second = team.getPlayer(b);
			boolean allowed = (first.position == 0) == (second.position == 0);
			fireOn(a);
			fireOn(b);
			assertSame(allowed ? second : first, team.getPlayer(a));
			assertSame(allowed ? first : second, team.getPlayer(b));
			if (!allowed) {
				// The first pick stays marked; picking it again lets it go.
				fireOn(a);
			}
		}
	}

	@Test
	public void formationPickIsKeptInTheTeam() throws Exception {
		MainScreen menu = FriendlyTest.pickClubs();
		Hand team = Screen.gameData.playerTeam;
		int formation = team.formation + 4;
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		for (int i = 0; i < 4; ++i) {
			Phone.action(Canvas.DOWN);
		}
		assertEquals(formation, team.formation);
		Phone.action(Canvas.FIRE);
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.FIRE);
		Phone.key(Device.SOFT_RIGHT_CODE);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.FIRE);
		assertEquals(7, menu.currentChoice);
		assertEquals(formation, menu.formationPanel.selectedRow);
		assertEquals(formation, team.formation);
	}

	@Test
	public void clubsFileGivesTeamsWithFullSquads() throws Exception {
		Phone.start();
		LeagueData data = new LeagueData();
		data.load("_clubs.bin", "");
		assertTrue(data.teamCount >= 2 && data.teamCount % 2 == 0);
		assertTrue(data.squadSize >= 11);
		for (int t = 0; t < data.teamCount; ++t) {
			Hand team = data.teams[t];
			assertEquals(t, team.index);
			assertTrue(team.name.length() > 0 && team.tag.length() > 0);
			assertTrue(team.formation >= 0 && team.formation < 9);
			int keepers = 0;
			for (int c = 0; c < data.squadSize; ++c) {
				Line player = team.getPlayer(c);
				assertSame(data.players[t * data.squadSize + c], player);
				assertTrue(player.name.length() > 0 && player.position >= 0 && player.position < 4);
				if (c < 11 && player.position == 0) {
					++keepers;
				}
			}
			assertEquals(1, keepers);
		}
	}
}
