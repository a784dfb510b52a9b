import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A double round-robin season of all teams of the database: fixtures, results, standings and the
 * league goals of the user's squad.
 *
 * League file layout: title, description (readString each). The fixtures are generated from the
 * team count by the circle method, so they are the same every time and need not be saved.
 */
public final class League extends Engine {
	/** One team's line of the table. */
	static final class Standing {
		/** Position in the table, 0 = first. */
		byte rank;
		int played;
		int won;
		int drawn;
		int lost;
		int scored;
		int conceded;
		int points;
	}

	LeagueData data;
	String title;
	String description;
	/** The current round, 0-based; the season is over when it reaches roundCount. */
	public int round;
	int roundCount;
	int matchesPerRound;
	/** fixtures[round][match][0] home team, [1] away team. */
	byte[][][] fixtures;
	/** results[round][match][0] home goals, [1] away goals, for the rounds played. */
	private byte[][][] results;
	/** By team index. */
	Standing[] standings;
	/** League goals by player, indexed like data.players. */
	private int[] goals;
	/** The user's match of the current round and the opponent's team index (set by the menu). */
	int matchIndex;
	int opponent;

	League(LeagueData data, DataInputStream in) throws IOException {
		this.data = data;
		title = readString(in);
		description = readString(in);
		int teams = data.teamCount;
		roundCount = 2 * (teams - 1);
		matchesPerRound = teams / 2;
		fixtures = new byte[roundCount][matchesPerRound][2];
		results = new byte[roundCount][matchesPerRound][2];
		int half = teams - 1;
		for (int r = 0; r < half; r++) {
			for (int m = 0; m < matchesPerRound; m++) {
				int home = (r + m) % half;
				int away = m == 0 ? half : (half - m + r) % half;
				if (m == 0 && (r & 1) == 1) {
					int swap = home;
					home = away;
					away = swap;
				}
				fixtures[r][m][0] = (byte) home;
				fixtures[r][m][1] = (byte) away;
				fixtures[r + half][m][0] = (byte) away;
				fixtures[r + half][m][1] = (byte) home;
			}
		}

		goals = new int[data.players.length];
		computeStandings();
	}

	/** The match of round that team plays in, -1 when it has none. */
	public final int findMatch(int round, byte team) {
		for (int m = 0; m < matchesPerRound; m++) {
			if (fixtures[round][m][0] == team || fixtures[round][m][1] == team) {
				return m;
			}
		}
		return -1;
	}

	/** One row per round: the round and the user's opponent. */
	public final String[][] scheduleTable() {
		String[][] table = new String[roundCount][2];
		byte team = (byte) data.teamIndex;
		for (int r = 0; r < roundCount; r++) {
			byte[] match = fixtures[r][findMatch(r, team)];
			table[r][0] = formatText(6, String.valueOf(r + 1));
			table[r][1] = data.teams[match[0] == team ? match[1] : match[0]].name;
		}
		return table;
	}

	/** The home and away team of each match of round r. */
	public final String[][] roundTable(int r) {
		String[][] table = new String[matchesPerRound][2];
		for (int m = 0; m < matchesPerRound; m++) {
			table[m][0] = data.teams[fixtures[r][m][0]].name;
			table[m][1] = data.teams[fixtures[r][m][1]].name;
		}
		return table;
	}

	/** The results of the last round played: home team, home goals, away goals, away team. */
	public final String[][] lastRoundTable() {
		int r = round - 1;
		String[][] table = new String[matchesPerRound][4];
		for (int m = 0; m < matchesPerRound; m++) {
			table[m][0] = data.teams[fixtures[r][m][0]].name;
			table[m][1] = String.valueOf(results[r][m][0]);
			table[m][2] = String.valueOf(results[r][m][1]);
			table[m][3] = data.teams[fixtures[r][m][1]].name;
		}
		return table;
	}

	/** The table in rank order: position, team, played, won, drawn, lost, for, against, points. */
	public final String[][] standingsTable() {
		String[][] table = new String[data.teamCount][];
		for (int t = 0; t < data.teamCount; t++) {
			Standing s = standings[t];
			table[s.rank] = new String[]{String.valueOf(s.rank + 1), data.teams[t].name, String.valueOf(s.played),
					String.valueOf(s.won), String.valueOf(s.drawn), String.valueOf(s.lost),
					String.valueOf(s.scored), String.valueOf(s.conceded), String.valueOf(s.points)};
		}
		return table;
	}

	/** The user's squad: row, shirt number, name, league goals, position. */
	public final String[][] squadTable() {
		Hand team = data.playerTeam;
		String[][] table = new String[data.squadSize][];
		for (int r = 0; r < data.squadSize; r++) {
			Line player = team.getPlayer(r);
			table[r] = new String[]{String.valueOf(r + 1), String.valueOf(player.shirtNumber), player.name,
					String.valueOf(goals[playerIndexOf(team, r)]), LeagueData.positionName(player.position)};
		}
		return table;
	}

	/**
	 * Records the current round: the user's match (matchIndex) from the two sides' statistics,
	 * home first, every other match simulated. Does not advance round.
	 */
	public final void recordResult(MatchStats home, MatchStats away) {
		for (int m = 0; m < matchesPerRound; m++) {
			MatchStats homeStats = home;
			MatchStats awayStats = away;
			if (m != matchIndex) {
				homeStats = new MatchStats();
				awayStats = new MatchStats();
				GameScreen.simulateResult(fixtures[round][m][0], fixtures[round][m][1], homeStats, awayStats);
			}
			results[round][m][0] = (byte) homeStats.score;
			results[round][m][1] = (byte) awayStats.score;
			addResult(fixtures[round][m][0], fixtures[round][m][1], homeStats.score, awayStats.score);
		}

		// Goals of the user's players; own goals are the other team's players and are not counted.
		Vector events = (data.side == 0 ? home : away).events;
		Hand team = data.playerTeam;
		for (int i = 0; i + 2 < events.size(); i += 3) {
			if (!((Boolean) events.elementAt(i + 2)).booleanValue()) {
				goals[playerIndexOf(team, ((Integer) events.elementAt(i)).intValue())]++;
			}
		}
		rank();
	}

	/** Writes the rounds played, their results and the user's squad goals. */
	final void save(DataOutputStream out) throws IOException {
		out.writeByte(round);
		for (int r = 0; r < round; r++) {
			for (int m = 0; m < matchesPerRound; m++) {
				out.writeByte(results[r][m][0]);
				out.writeByte(results[r][m][1]);
			}
		}
		Hand team = data.playerTeam;
		for (int c = 0; c < data.squadSize; c++) {
			out.writeShort(goals[team.index * data.squadSize + c]);
		}
	}

	/** Reads what save wrote; the user's team must have been chosen. */
	final void load(DataInputStream in) throws IOException {
		round = in.readByte();
		for (int r = 0; r < round; r++) {
			for (int m = 0; m < matchesPerRound; m++) {
				results[r][m][0] = in.readByte();
				results[r][m][1] = in.readByte();
			}
		}
		Hand team = data.playerTeam;
		for (int c = 0; c < data.squadSize; c++) {
			goals[team.index * data.squadSize + c] = in.readShort();
		}
		computeStandings();
	}

	/** The players index of the player at squad-order slot of team. */
	private int playerIndexOf(Hand team, int slot) {
		return team.index * data.squadSize + team.order[slot];
	}

	private void computeStandings() {
		standings = new Standing[data.teamCount];
		for (int t = 0; t < standings.length; t++) {
			standings[t] = new Standing();
		}
		for (int r = 0; r < round; r++) {
			for (int m = 0; m < matchesPerRound; m++) {
				addResult(fixtures[r][m][0], fixtures[r][m][1], results[r][m][0], results[r][m][1]);
			}
		}
		rank();
	}

	private void addResult(int home, int away, int homeGoals, int awayGoals) {
		Standing h = standings[home];
		Standing a = standings[away];
		h.played++;
		a.played++;
		h.scored += homeGoals;
		h.conceded += awayGoals;
		a.scored += awayGoals;
		a.conceded += homeGoals;
		if (homeGoals > awayGoals) {
			h.won++;
			a.lost++;
			h.points += 3;
		} else if (homeGoals < awayGoals) {
			a.won++;
			h.lost++;
			a.points += 3;
		} else {
			h.drawn++;
			a.drawn++;
			h.points++;
			a.points++;
		}
	}

	/** Ranks by points, then goal difference, then goals scored, then team index. */
	private void rank() {
		int count = standings.length;
		for (int t = 0; t < count; t++) {
			Standing s = standings[t];
			int rank = 0;
			for (int o = 0; o < count; o++) {
				if (o != t && ahead(standings[o], o, s, t)) {
					rank++;
				}
			}
			s.rank = (byte) rank;
		}
	}

	private static boolean ahead(Standing a, int teamA, Standing b, int teamB) {
		if (a.points != b.points) {
			return a.points > b.points;
		}
		int diffA = a.scored - a.conceded;
		int diffB = b.scored - b.conceded;
		if (diffA != diffB) {
			return diffA > diffB;
		}
		if (a.scored != b.scored) {
			return a.scored > b.scored;
		}
		return teamA < teamB;
	}
}
