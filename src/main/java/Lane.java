// 球队：场上的一方；球员名单、进攻方向、定位球与换人
// One team on the pitch. side is +1 or -1: the team defends the goal at z = side * 4016 (team 0
// starts with +1). altKit 1 means the team wears its second kit (Hand.offsetD).
public final
class Lane
{
	// Match-wide context, set by GameScreen when the match screen is entered.
	static GameScreen screen;
	static Layout layout;
	static Track ball;
	static BattleView view;

	// Outfield lines of the nine formations, defence to attack: 4-3-3, 4-5-1, 3-4-3, 3-5-2,
	// 5-4-1, 5-2-3, 4-2-4, 5-3-2, 4-4-2 (the names listed by GameScreen2.createFormation).
	private static final byte[][] formationLines = {
		{ 4, 3, 3 }, { 4, 5, 1 }, { 3, 4, 3 }, { 3, 5, 2 }, { 5, 4, 1 },
		{ 5, 2, 3 }, { 4, 2, 4 }, { 5, 3, 2 }, { 4, 4, 2 }
	};
	// Depth of the goalkeeper and of each line, in world units from the centre towards the
	// team's own goal; the lines are spread evenly across the pitch.
	private static final float[] lineDepths = { 3600.0F, 2200.0F, 400.0F, -1600.0F };

	Hand hand;
	MatchStats stats;
	Lane partner;
	Note[] players;
	int count;
	Note aimTarget;
	Note pendingTarget;
	// The taker while the team has a set piece set up, else null.
	Note setPiece;
	float side;
	float goalZ;
	// Attack angle for the free-kick taker's team, in degrees.
	float facing;
	int teamIndex;
	int altKit;
	// 1 while the team defends the +z end (side +1), else 0.
	int half;

	// 0 = the user's team, 1 = the computer's.
	private int cpu;
	private int controlScheme;
	private int clock;
	private int stance;
	private int direction;
	private short[] zone;

	public
	Lane(int cpu, Hand hand, float side, int teamIndex)
	{
		this.cpu = cpu;
		this.hand = hand;
		this.teamIndex = teamIndex;
		this.side = side;
		this.goalZ = side * 4016.0F;
		this.half = side > 0.0F ? 1 : 0;
	}

	// Loading the team tables belongs to the match engine.
	static void loadAssets()
	{
	}

	static void releaseAssets()
	{
		screen = null;
		layout = null;
		ball = null;
		view = null;
	}

	/** Drops the match context left from an earlier match. */
	static void reset()
	{
		releaseAssets();
	}

	/**
	 * Writes n (x, y) pairs of the formation into out: x across, y along the pitch with the
	 * team's own goal at +y, in world units / 30 multiplied by scale. anchor is a Graphics anchor;
	 * with HCENTER and VCENTER (3) the pairs are relative to the centre of the pitch, otherwise to
	 * its top left corner.
	 */
	static void computeFormation(int n, byte formation, int anchor, short[] out, float scale)
	{
		float[] points = formationPoints(formation);
		float offsetX = (anchor & 1) != 0 ? 0.0F : 2516.0F;
		float offsetY = (anchor & 2) != 0 ? 0.0F : 4016.0F;
		for (int i = 0; i < n; i++)
		{
			out[i << 1] = (short)((points[i << 1] + offsetX) / 30.0F * scale);
			out[(i << 1) + 1] = (short)((points[(i << 1) + 1] + offsetY) / 30.0F * scale);
		}
	}

	// World positions (x, depth towards the own goal) of the 11 formation slots.
	private static float[] formationPoints(int formation)
	{
		byte[] lines = formationLines[formation];
		float[] points = new float[22];
		points[1] = lineDepths[0];
		int slot = 1;
		for (int line = 0; line < lines.length; line++)
		{
			int size = lines[line];
			for (int j = 0; j < size; j++, slot++)
			{
				points[slot << 1] = (j + 1) * 5032.0F / (size + 1) - 2516.0F;
				points[(slot << 1) + 1] = lineDepths[line + 1];
			}
		}
		return points;
	}

	// Role kind (0 keeper, 1..3 defence to attack) of each formation slot.
	private static int[] formationKinds(int formation)
	{
		byte[] lines = formationLines[formation];
		int[] kinds = new int[11];
		int slot = 1;
		for (int line = 0; line < lines.length; line++)
		{
			for (int j = 0; j < lines[line]; j++)
			{
				kinds[slot++] = line + 1;
			}
		}
		return kinds;
	}

	final
	void setOpponent(Lane opponent)
	{
		partner = opponent;
	}

	/** Creates the eleven players (slot 0 is the goalkeeper) and puts them in formation. */
	final
	void init()
	{
		count = 11;
		players = new Note[count];
		int[] kinds = formationKinds(hand.mode);
		for (int i = 0; i < count; i++)
		{
			Note note = i == 0 ? new Target(this, i, i) : new Note(this, i, i, kinds[i]);
			players[i] = note;
			layout.layer(0).add(note);
			layout.add(note);
		}
		placeFormation();
	}

	// Puts every player at his formation spot in the team's own half.
	private void placeFormation()
	{
		float[] points = formationPoints(hand.mode);
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			note.x = points[i << 1] * side;
			note.y = 0.0F;
			note.z = (points[(i << 1) + 1] * 0.5F + 1800.0F) * side;
		}
	}

	final
	void setKickoffSlot(int scheme)
	{
		controlScheme = scheme;
	}

	/** Swaps the players of two slots; each slot keeps its formation role. */
	final
	void swapSlots(int a, int b)
	{
		Note first = players[a];
		Note second = players[b];
		Note.Role role = first.role;
		first.role = second.role;
		second.role = role;
		first.index = b;
		second.index = a;
		players[a] = second;
		players[b] = first;
	}

	/**
	 * Replaces the player in slot with the squad player screen.order[slot], then lets the screen
	 * go on with the next queued substitution.
	 */
	final
	void substitute(int slot, boolean resetView)
	{
		Note old = players[slot];
		int squadIndex = screen.order[slot];
		Note note = slot == 0 ? new Target(this, slot, squadIndex) : new Note(this, slot, squadIndex, old.role.kind);
		note.role = old.role;
		note.x = old.x;
		note.y = old.y;
		note.z = old.z;
		layout.layer(0).remove(old);
		layout.remove(old);
		layout.layer(0).add(note);
		layout.add(note);
		players[slot] = note;
		if (Note.controlled == old)
		{
			Note.controlled = note;
		}
		screen.replaceBody(old, note);
		stats.substitutions += 1;
		screen.resolvePending(resetView);
	}

	// Tidying up after the substitutions (players walking back into shape) belongs to the match
	// engine.
	final
	void finishSubstitutions()
	{
	}

	/** Re-reads the team's tactic and gives every slot the role of the new formation. */
	final
	void applyFormation()
	{
		int[] kinds = formationKinds(hand.mode);
		for (int i = 0; i < count; i++)
		{
			players[i].role.kind = kinds[i];
		}
	}

	/** Practice: the team stands in formation and the last forward has the ball. */
	final
	void startPractice()
	{
		placeFormation();
		Note.controlled = players[count - 1];
		ball.giveTo(Note.controlled);
	}

	/** Moves the players and checks each of them against the pitch bounds. */
	final
	void update()
	{
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			note.update();
			screen.checkBounds(note);
		}
	}

	// Stamina belongs to the match engine.
	final
	void updateFatigue()
	{
	}

	final
	void setClock(int minute)
	{
		clock = minute;
	}

	/**
	 * Sets the team's mode for a restart or a scripted moment (codes 0..19, see GameScreen) and
	 * returns its length in 50-per-second units. Positioning the players for each stance and the
	 * lengths belong to the match engine; the length is 0 for now.
	 */
	final
	int setStance(int code)
	{
		stance = code;
		return 0;
	}

	// The line-up walk of the intro belongs to the match engine.
	final
	void showLineup()
	{
	}

	/** 11 for the team kicking off, 12 for the other one. */
	final
	void setDirection(int direction)
	{
		this.direction = direction;
	}

	/** (x, z) pairs; 32767 marks no limit. */
	final
	void setZone(short[] zone)
	{
		this.zone = zone;
	}

	/** Changes ends at half time. */
	final
	void switchSides()
	{
		side = -side;
		goalZ = side * 4016.0F;
		half ^= 1;
	}

	/** The outfield team-mate of keeper nearest to (x, z), who takes the kick in his place. */
	final
	Note pickTaker(Note keeper, float x, float z)
	{
		Note best = keeper;
		float bestDistance = Float.MAX_VALUE;
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			if (note != keeper && note.role.kind != 0)
			{
				float dx = note.x - x;
				float dz = note.z - z;
				float distance = dx * dx + dz * dz;
				if (distance < bestDistance)
				{
					bestDistance = distance;
					best = note;
				}
			}
		}
		return best;
	}

	/** The outfield player nearest to the ball, who takes a restart. */
	final
	Note nearestTaker()
	{
		return pickTaker(null, ball.x, ball.z);
	}

	/**
	 * dir 1: the player nearest to the goal the team attacks; dir -1: the outfield player nearest
	 * to the goal it defends (the last defender). Every player's depth is set to his distance
	 * from that goal.
	 */
	final
	Note deepestPlayer(float dir)
	{
		float goal = -dir * goalZ;
		Note best = null;
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			note.depth = Math.abs(goal - note.z);
			if ((dir > 0.0F || note.role.kind != 0) && (best == null || note.depth < best.depth))
			{
				best = note;
			}
		}
		return best;
	}

}
