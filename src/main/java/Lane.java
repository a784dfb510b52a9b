// 球队：场上的一方；球员名单、进攻方向、定位球与换人
// One team on the pitch. side is +1 or -1: the team defends the goal at z = side * 4016 (team 0
// starts with +1). altKit 1 means the team wears its second kit (Hand.awayKit).
public final
class Lane
{
	// Match-wide context, set by GameScreen when the match screen is entered.
	static GameScreen screen;
	static Layout layout;
	static Track ball;
	static BattleView view;

	Hand hand;
	MatchStats stats;
	Lane opponent;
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
	// The stance code (2..5, 13, 15) of the set piece setPiece takes.
	int setPieceKind;
	// Ticks the team had the ball in open play (its possession share).
	int possessionTicks;

	// 0 = the user's team, 1 = the computer's.
	private int cpu;
	// The user's control: 0 normal, 1 expert (Note.release); practice passes 0.
	int controlScheme;
	private int clock;
	private int stance;
	private int direction;
	private short[] zone;
	// The formation spots (x, depth towards the own goal) of the eleven slots.
	private float[] points;
	// nearestTaker's answer and the frame it was worked out in.
	Note cachedTaker;
	private int cachedTakerFrame;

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
		float[] points = AiTables.spots[formation];
		float offsetX = (anchor & 1) != 0 ? 0.0F : 2516.0F;
		float offsetY = (anchor & 2) != 0 ? 0.0F : 4016.0F;
		for (int i = 0; i < n; i++)
		{
			out[i << 1] = (short)((points[i << 1] + offsetX) / 30.0F * scale);
			out[(i << 1) + 1] = (short)((points[(i << 1) + 1] + offsetY) / 30.0F * scale);
		}
	}

	final
	void setOpponent(Lane opponent)
	{
		this.opponent = opponent;
	}

	/** Creates the eleven players (slot 0 is the goalkeeper) and puts them in formation. */
	final
	void init()
	{
		count = 11;
		players = new Note[count];
		points = AiTables.spots[hand.formation];
		int[] kinds = AiTables.kinds[hand.formation];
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
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			note.x = points[i << 1] * side;
			note.y = 0.0F;
			note.z = (points[(i << 1) + 1] * 0.5F + 1800.0F) * side;
		}
	}

	final
	void setControlScheme(int scheme)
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
		// A keeper's kit differs from the others': both kits are made again.
		first.dirty = true;
		second.dirty = true;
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

	/** After the last substitution the players (the new ones too) take their places again. */
	final
	void finishSubstitutions()
	{
		setStance(stance);
	}

	/** Re-reads the team's tactic and gives every slot the role of the new formation. */
	final
	void applyFormation()
	{
		points = AiTables.spots[hand.formation];
		int[] kinds = AiTables.kinds[hand.formation];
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

	/**
	 * Moves the players and checks each of them against the pitch bounds. The user's team first
	 * picks the player the user controls: the one on the ball, else the outfield player nearest
	 * to it (a new one only when clearly nearer, 200 units).
	 */
	final
	void update()
	{
		if (cpu == 0 && screen.state == -1)
		{
			Note holder = ball.possessor;
			if (holder != null && holder.team == this)
			{
				Note.controlled = holder;
			}
			else
			{
				Note nearest = nearestTaker();
				Note current = Note.controlled;
				if (current == null || current.team != this || current.role.kind == 0
					|| distance(nearest, ball.x, ball.z) + 200.0F < distance(current, ball.x, ball.z))
				{
					Note.controlled = nearest;
				}
			}
		}
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			note.update();
			screen.checkBounds(note);
		}
	}

	/**
	 * Called every 42 ticks of running play: each player loses stamina (down to 0.7 of his pace),
	 * about a quarter over a whole match of any length (speedScale is 1 / length).
	 */
	final
	void updateFatigue()
	{
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			note.stamina = Math.max(note.stamina - 0.01F * Note.speedScale, 0.7F);
		}
	}

	final
	void setClock(int minute)
	{
		clock = minute;
	}

	/**
	 * Sets the team's mode for a restart or a scripted moment and returns its length in
	 * 50-per-second units (only the goal celebration has one). Codes: 0 open play, 1/8 kickoff
	 * (kicking/receiving), 2/3/4 take a throw-in/goal kick/corner, 9/10/11 the other team of
	 * those, 5/13 take a free kick without/with a wall, 12 the offenders without a wall, 14 a wall
	 * of screen.wallSize, 15/16 take/face a penalty, 6 scored (logs the goal), 7 conceded, 17
	 * line up in the tunnel, 18 walk off, 19 practice. A taker gets the ball at the spot
	 * (screen.aimX/aimY) and play resumes 40 ticks later (screen.phaseEnd).
	 */
	final
	int setStance(int code)
	{
		stance = code;
		for (int i = 0; i < count; i++)
		{
			players[i].posted = false;
		}
		if (code == 0)
		{
			// Play resumed: a card shown at the restart is over (substitutions wait for this).
			screen.actionFlags = 0;
			screen.armed = false;
		}
		float ax = screen.aimX;
		float az = screen.aimY;
		switch (code)
		{
		case 1:
			placeKickoff(true);
			ready(players[count - 1], 1, 0.0F, 0.0F, 0.0F, -side);
			return 0;
		case 8:
			placeKickoff(true);
			return 0;
		case 2:
			ax = Math.max(Math.min(ax, 2480.0F), -2480.0F);
			ready(pickTaker(null, ax, az), 2, ax, az, ax > 0.0F ? -1.0F : 1.0F, 0.0F);
			return 0;
		case 3:
			ready(players[0], 3, ax, az, 0.0F, -side);
			return 0;
		case 4:
			stats.corners += 1;
			readyTowards(pickTaker(null, ax, az), 4, ax, az, 0.0F, -side * 3000.0F);
			return 0;
		case 5:
		case 13:
		case 15:
			Note taker = screen.taker;
			if (taker == null || taker.team != this)
			{
				taker = pickTaker(null, ax, az);
			}
			readyTowards(taker, code, ax, az, 0.0F, -goalZ);
			return 0;
		case 14:
			formWall(ax, az, screen.wallSize);
			return 0;
		case 16:
			post(players[0], 0.0F, goalZ - side * 20.0F);
			return 0;
		case 6:
			logGoal();
			return 100;
		case 17:
			for (int i = 0; i < count; i++)
			{
				Note note = players[i];
				post(note, -2700.0F, side * (150.0F + i * 130.0F));
				note.x = note.targetX;
				note.z = note.targetZ;
			}
			return 0;
		case 18:
			for (int i = 0; i < count; i++)
			{
				post(players[i], -2800.0F, side * (150.0F + i * 130.0F));
			}
			return 0;
		case 19:
			screen.phaseEnd = screen.frame + 20;
			return 0;
		}
		return 0;
	}

	// The scorer (screen.scorer) goes on the HUD log and the scoreboard (BattleView.addEntry
	// counts stats.score) and into the events of this, the scoring team.
	private void logGoal()
	{
		Note scorer = screen.scorer;
		boolean own = scorer.team != this;
		view.addEntry(scorer, own);
		stats.events.addElement(new Integer(scorer.squadIndex));
		stats.events.addElement(new Integer(screen.elapsed));
		stats.events.addElement(new Boolean(own));
	}

	// Everybody's kickoff place in his own half in formation, the other team outside the centre
	// circle (700); jump there at once or walk.
	private void placeKickoff(boolean jump)
	{
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			float x = points[i << 1] * side;
			float z = i == 0 ? goalZ - side * 120.0F : side * (points[(i << 1) + 1] * 0.35F + 800.0F);
			float d = (float) Math.sqrt(x * x + z * z);
			if (d < 700.0F)
			{
				x = x * 700.0F / Math.max(d, 1.0F);
				z = side * 700.0F;
			}
			post(note, x, z);
			if (jump)
			{
				note.x = x;
				note.z = z;
				note.dirX = 0.0F;
				note.dirZ = -side;
			}
		}
	}

	private void readyTowards(Note taker, int kind, float bx, float bz, float tx, float tz)
	{
		float dx = tx - bx;
		float dz = tz - bz;
		float d = (float) Math.sqrt(dx * dx + dz * dz);
		ready(taker, kind, bx, bz, dx / d, dz / d);
	}

	// The taker stands behind the ball at (bx, bz) facing (dx, dz) and has it; play resumes in 40
	// ticks. A card (screen.actionFlags) stopped the frame clock to show it: it runs again, and
	// play waits 40 ticks more.
	private void ready(Note taker, int kind, float bx, float bz, float dx, float dz)
	{
		post(taker, bx - dx * 40.0F, bz - dz * 40.0F);
		taker.x = taker.targetX;
		taker.z = taker.targetZ;
		taker.dirX = dx;
		taker.dirZ = dz;
		ball.giveTo(taker);
		ball.x = bx;
		ball.z = bz;
		taker.holdTicks = 0;
		setPiece = kind == 1 ? null : taker;
		setPieceKind = kind;
		if (cpu == 0)
		{
			Note.controlled = taker;
		}
		// A stoppage: queued substitutions may come on now (GameScreen.tick).
		screen.armed = true;
		int wait = 40;
		if (screen.actionFlags != 0)
		{
			Engine.resumeClock();
			wait = 80;
		}
		screen.phaseEnd = screen.frame + wait;
	}

	// The n outfield players nearest the spot stand 700 from it towards the own goal, side by side.
	private void formWall(float ax, float az, int n)
	{
		float dx = -ax;
		float dz = goalZ - az;
		float d = (float) Math.sqrt(dx * dx + dz * dz);
		dx /= d;
		dz /= d;
		for (int k = 0; k < n; k++)
		{
			Note best = null;
			for (int i = 1; i < count; i++)
			{
				Note note = players[i];
				if (!note.posted && (best == null || distance(note, ax, az) < distance(best, ax, az)))
				{
					best = note;
				}
			}
			float offset = (k - (n - 1) * 0.5F) * 70.0F;
			post(best, ax + dx * 700.0F - dz * offset, az + dz * 700.0F + dx * offset);
		}
	}

	private static void post(Note note, float x, float z)
	{
		note.posted = true;
		note.targetX = x;
		note.targetZ = z;
	}

	private static float distance(Note note, float x, float z)
	{
		float dx = note.x - x;
		float dz = note.z - z;
		return (float) Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * Where note goes when nothing fixed his place: the keeper in front of his goal following the
	 * ball across; the others at their formation spot, shifted along with the ball and up the
	 * pitch while the team has the ball (also when behind late in the match). At a restart they
	 * stay 700 from the spot, and out of the areas at a penalty.
	 */
	final
	void aim(Note note)
	{
		if (note.posted)
		{
			return;
		}
		int slot = note.index;
		float tx;
		float tz;
		if (note.role.kind == 0)
		{
			tx = Math.max(Math.min(ball.x * 0.12F, 300.0F), -300.0F);
			tz = goalZ - side * 120.0F;
		}
		else
		{
			boolean attacking = ball.lastToucher != null && ball.lastToucher.team == this;
			tx = points[slot << 1] * side * 0.8F + ball.x * 0.3F;
			tz = points[(slot << 1) + 1] * side * 0.55F + ball.z * 0.45F;
			if (attacking)
			{
				tz -= side * 700.0F;
			}
			if (clock >= 75 && opponent != null && stats.score < opponent.stats.score)
			{
				tz -= side * 500.0F;
			}
			if (stance != 0)
			{
				float dx = tx - screen.aimX;
				float dz = tz - screen.aimY;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (d < 700.0F)
				{
					tx = screen.aimX + dx * 700.0F / Math.max(d, 1.0F);
					tz = screen.aimY + (d < 1.0F ? goalZ * 0.2F : dz * 700.0F / d);
				}
				if ((stance == 15 || stance == 16) && tx > -1476.0F && tx < 1476.0F && Math.abs(tz) > 2700.0F)
				{
					tz = tz > 0.0F ? 2700.0F : -2700.0F;
				}
			}
		}
		note.targetX = Math.max(Math.min(tx, 2450.0F), -2450.0F);
		note.targetZ = Math.max(Math.min(tz, 3950.0F), -3950.0F);
	}

	/** The intro's line-up: the players step out of the tunnel onto the touchline. */
	final
	void showLineup()
	{
		for (int i = 0; i < count; i++)
		{
			post(players[i], -2416.0F, side * (150.0F + i * 130.0F));
		}
	}

	/**
	 * 11 for the team kicking off, 12 for the other one: the players walk to their kickoff
	 * places.
	 */
	final
	void setDirection(int direction)
	{
		this.direction = direction;
		placeKickoff(false);
		for (int i = 0; i < count; i++)
		{
			Note note = players[i];
			if (direction == 11 && i == count - 1)
			{
				note.targetX = 0.0F;
				note.targetZ = side * 40.0F;
			}
		}
	}

	/**
	 * (x, z) pairs; 32767 marks none. A point is where the team lines up before walking on: the
	 * players walk to a line from it along the touchline.
	 */
	final
	void setZone(short[] zone)
	{
		this.zone = zone;
		if (zone[0] != 32767)
		{
			for (int i = 0; i < count; i++)
			{
				post(players[i], zone[0], zone[1] + side * i * 130.0F);
			}
		}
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

	/**
	 * The outfield player nearest to the ball, who takes a restart or goes for the ball: worked
	 * out once a frame and kept until Note.invalidateAll drops it.
	 */
	final
	Note nearestTaker()
	{
		if (cachedTaker == null || cachedTakerFrame != screen.frame)
		{
			cachedTaker = pickTaker(null, ball.x, ball.z);
			cachedTakerFrame = screen.frame;
		}
		return cachedTaker;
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
