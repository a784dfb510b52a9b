import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The team database: every team (Hand) and every player (Line), the user's team and the running
 * competition. The players of all teams are one table, row-major by team: team t's player c is
 * players[t * squadSize + c].
 *
 * Club file layout: u8 team count, u8 squad size, u8 reputation scale, then each team as a Hand
 * record, then every player as a Line record in the order of players.
 */
public final class LeagueData extends Engine {
	/** Player position labels (goalkeeper, defender, midfielder, forward). */
	private static final String[] positionNames = {"\u95e8\u5c06", "\u540e\u536b", "\u4e2d\u573a", "\u524d\u950b"};

	Hand[] teams;
	int teamCount;
	/** Players per team. */
	int squadSize;
	Line[] players;
	/** Divisor of the two teams' objectives when a match picks its setup. */
	int reputationScale;
	/** The user's team, teams[teamIndex]. */
	Hand playerTeam;
	int teamIndex = -1;
	/** 0 when the user's team plays at home in the current fixture, 1 away. */
	int side;
	League competition;

	/** Loads the clubs. key names the data set; it is not checked. */
	public final void load(String file, String key) throws IOException {
		DataInputStream in = open(file);
		teamCount = in.readUnsignedByte();
		squadSize = in.readUnsignedByte();
		reputationScale = in.readUnsignedByte();
		teams = new Hand[teamCount];
		for (int t = 0; t < teamCount; t++) {
			teams[t] = new Hand(this, (byte) t, in);
		}

		players = new Line[teamCount * squadSize];
		for (int i = 0; i < players.length; i++) {
			players[i] = new Line(in);
		}
		in.close();

		if (teamIndex >= 0) {
			playerTeam = teams[teamIndex];
		}
	}

	public final void loadCompetition(String file, String key) throws IOException {
		DataInputStream in = open(file);
		competition = new League(this, in);
		in.close();
	}

	public final void chooseTeam(int index) {
		teamIndex = index;
		playerTeam = teams[index];
	}

	public final void reset() {
		teamIndex = -1;
		playerTeam = null;
		competition = null;
		side = 0;
	}

	/** Writes the saved game: the user's team, each team's formation and order, the league. */
	public final void save(DataOutputStream out) throws IOException {
		out.writeByte(teamIndex);
		for (int t = 0; t < teamCount; t++) {
			teams[t].writeTo(out);
		}
		competition.save(out);
	}

	/** Reads what save wrote; the clubs must have been loaded. */
	public final void load(DataInputStream in) throws IOException {
		chooseTeam(in.readByte());
		for (int t = 0; t < teamCount; t++) {
			teams[t].readFrom(in);
		}
		loadCompetition("id_league.bin", "");
		competition.load(in);
	}

	/**
	 * One row per squad member of team, row r showing player order[r] (r when order is null):
	 * shirt number, name, position, and unless compact the four skills.
	 */
	public final String[][] buildRows(Hand team, boolean compact, int[] order) {
		String[][] rows = new String[squadSize][compact ? 3 : 7];
		for (int r = 0; r < squadSize; r++) {
			Line player = team.getPlayer(order == null ? r : order[r]);
			String[] row = rows[r];
			row[0] = String.valueOf(player.shirtNumber);
			row[1] = player.name;
			row[2] = positionNames[player.position];
			if (!compact) {
				for (int i = 0; i < 4; i++) {
					row[3 + i] = String.valueOf(player.skills[i]);
				}
			}
		}
		return rows;
	}

	static String positionName(int position) {
		return positionNames[position];
	}

	/** The jar resource name as a data stream; IOException when it does not exist. */
	private static DataInputStream open(String name) throws IOException {
		InputStream in = openResource(name);
		if (in == null) {
			throw new IOException(name);
		}
		return new DataInputStream(in);
	}
}
