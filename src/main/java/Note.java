// 球员：场上的一名队员；位置、所属球队、犯规与红黄牌计数
// A player on the pitch. x is across the pitch (±2516), z along it (±4016); the lane's side
// tells which end the team defends. Players are nodes of scene layer 0.
public
class Note
	extends Payload
	implements Animatable
{
	// Match-wide context, set by GameScreen when the match screen is entered.
	static GameScreen screen;
	static Track ball;
	static BattleView view;
	// Tempo scale: 1 / match length, 0.5 in practice.
	static float speedScale;
	// Kit colours: 57 fixed entries, then 5 shades for each of the 32 colour indices that
	// Hand.kitColorEntry reads.
	static int[] kitTable;
	// The player the user controls.
	static Note controlled;

	/** A player's place in the formation; kind 0 is the goalkeeper, 1..3 defence to attack. */
	static final
	class Role
	{
		int kind;

		Role(int kind)
		{
			this.kind = kind;
		}
	}

	Lane team;
	Line line;
	Role role;
	// Slot on the pitch, 0..team.count-1.
	int index;
	// Squad index of the player (the same numbers as GameScreen.order and MatchStats.events).
	int squadIndex;
	// Distance to the goal in question, set by Lane.deepestPlayer (offside line). It is not the
	// camera depth of SceneNode.
	float depth;
	int outTicks;
	int cards;
	int fouls;
	// A tackle made before this frame is not considered a foul.
	int protectedUntil;
	// The goalkeeper has the ball in his hands.
	boolean holding;
	// Where the player runs to; posted means his lane fixed it (a restart or a scripted walk),
	// else the lane works it out each tick (Lane.aim).
	float targetX;
	float targetZ;
	boolean posted;
	// The unit direction the player faces; the ball sits 40 units ahead of its holder.
	float dirX;
	float dirZ;
	// 1.0 when fresh; the pace is multiplied by it (Lane.updateFatigue).
	float stamina = 1.0F;
	// Ticks since the player got the ball.
	int holdTicks;
	// No new tackle before this frame.
	private int tackleFrame;
	// He moved this tick (runTo).
	private boolean running;

	Note(Lane team, int index, int squadIndex, int kind)
	{
		this.team = team;
		this.index = index;
		this.squadIndex = squadIndex;
		this.line = team.hand.getPlayer(squadIndex);
		this.role = new Role(kind);
		this.dirZ = -team.side;
		this.dirty = true;
		this.facing = new PolygonWidget(8, 0.0F, 0.0F)
		{
			// The run cycle (Animations) goes on a frame a tick while the player runs; standing, he
			// rests at frame 0.
			public void animate()
			{
				stepCount = running ? (stepCount + 1) % Animations.frameCount : 0;
			}
		};
	}

	// The marker over his shadow that shows the way the player faces: 8 directions, frames 2..9 of
	// the slot-0 sprite set pl_spr.bin (frame 2 + k faces k * 45 degrees on screen).
	private PolygonWidget facing;

	// The 32 kit colours by the index the clubs' kit words use (tools/make_data.py picks them by
	// these numbers): 0 white, 1 black, 2 green, 4 red, 6 blue, 9 gold, 12 grey, 14 sky blue,
	// 16 purple, 20-27 the goalkeepers' colours, the rest spare.
	private static final int[] KIT_COLORS = {
		0xF0F0F0, 0x282828, 0x1E8C3C, 0x145A28, 0xC82828, 0x781E28, 0x2050B4, 0x1E2850,
		0x3C78DC, 0xE6B41E, 0xF0DC3C, 0xF08C1E, 0x787878, 0xB4B4B4, 0x78B4E6, 0x28A0A0,
		0x8C3CB4, 0xDC78B4, 0x8C5A32, 0xE6D2AA, 0xFF8C00, 0xB4E628, 0x32C8C8, 0xFFE600,
		0xE63C96, 0x50DC50, 0xFFB450, 0x9696FF, 0x5A5A5A, 0xA01E1E, 0x1E6464, 0xDCDCDC
	};
	// Brightness of the 5 shades of a colour in percent, light to dark.
	private static final int[] SHADES = { 130, 115, 100, 80, 60 };

	// The player sprites are drawn as figures in their kit colours, so only the colour table is
	// made: entry 57 + 5 * colour + shade (Hand.kitColorEntry). Entries below 57 are read by no caller.
	static void loadAssets()
	{
		kitTable = new int[57 + 5 * KIT_COLORS.length];
		for (int c = 0; c < KIT_COLORS.length; c++)
		{
			for (int k = 0; k < 5; k++)
			{
				int color = 0;
				for (int shift = 0; shift <= 16; shift += 8)
				{
					int channel = (KIT_COLORS[c] >> shift & 0xFF) * SHADES[k] / 100;
					color |= (channel > 255 ? 255 : channel) << shift;
				}
				kitTable[57 + 5 * c + k] = color;
			}
		}
	}

	static void releaseAssets()
	{
		controlled = null;
		screen = null;
		ball = null;
		view = null;
		kitTable = null;
	}

	// Drops each lane's nearest player to the ball (Lane.nearestTaker), which may have left the
	// pitch (a substitution) or be far from it now (the kickoff places).
	static void invalidateAll()
	{
		for (int k = 0; k < screen.lanes.length; k++)
		{
			screen.lanes[k].cachedTaker = null;
		}
	}

	/** True if (x, z) lies inside the penalty area this player's team defends. */
	final
	boolean inPenaltyArea(float x, float z)
	{
		return (x > -1476.0F) && (x < 1476.0F) && (z * team.side > 2816.0F);
	}

	final
	boolean isHolding()
	{
		return holding;
	}

	/**
	 * One tick of the player. In open play the controlled player runs by the direction keys held
	 * (as they point on the screen) and passes or shoots on 5/fire; the others chase a loose
	 * ball near them (the team's nearest one always, while the team is without the ball), hold
	 * and pass or shoot it, or run to the place their lane gives them; a player reaching an
	 * opponent on the ball tackles (the user's man on 5 from further). Outside open play
	 * everybody walks to his place.
	 */
	void update()
	{
		running = false;
		boolean play = screen.state == -1;
		Note holder = ball.possessor;
		if (play && holder == this)
		{
			holdTicks += 1;
			if (this == controlled)
			{
				steer();
				// A keeper may hold the ball for 6 seconds (100 ticks), then it goes anyway.
				if (Device.consume(Device.FIRE) || (holding && holdTicks > 100))
				{
					release(goalDistance() < 2000.0F);
				}
			}
			else if (holding || team.setPiece == this)
			{
				// A keeper holding the ball or the taker of a set piece kicks it without moving.
				if (holdTicks > 30 || (!holding && holdTicks > 10))
				{
					release(!holding && goalDistance() < 2200.0F);
				}
			}
			else
			{
				float goalDistance = goalDistance();
				if (goalDistance < 1700.0F && holdTicks > 3)
				{
					release(true);
				}
				else if (holdTicks > 45 || (holdTicks > 8 && pressure() < 250.0F && chance(30, 100)))
				{
					release(false);
				}
				else
				{
					runTo(x * 0.7F, -team.goalZ, 0.85F);
				}
			}
			return;
		}
		// Without the ball 5 makes the user's man slide in, from up to 150 away.
		boolean slide = false;
		if (play && this == controlled)
		{
			steer();
			slide = Device.consume(Device.FIRE);
		}
		else if (play && chases(holder))
		{
			runTo(ball.x, ball.z, 1.0F);
		}
		else
		{
			team.aim(this);
			runTo(targetX, targetZ, play ? 1.0F : 0.6F);
		}
		if (play && holder != null && holder.team != team && !holder.holding && screen.frame >= tackleFrame)
		{
			float dx = x - holder.x;
			float dz = z - holder.z;
			float reach = slide ? 150.0F : 70.0F;
			if (dx * dx + dz * dz < reach * reach)
			{
				tackle(holder, dx, dz);
			}
		}
	}

	// The player's pace in units per tick: 16 to 26 by his first skill, times his stamina.
	private float speed()
	{
		return (16.0F + line.skills[0] / 25.0F) * stamina;
	}

	// Moves straight towards (tx, tz) at rate times the pace, facing the way he runs.
	private void runTo(float tx, float tz, float rate)
	{
		float dx = tx - x;
		float dz = tz - z;
		float d = (float) Math.sqrt(dx * dx + dz * dz);
		if (d < 8.0F)
		{
			return;
		}
		float step = Math.min(speed() * rate, d);
		running = true;
		dirX = dx / d;
		dirZ = dz / d;
		x += dirX * step;
		z += dirZ * step;
	}

	// The direction keys held move the controlled player the way they point on the screen: up is
	// the camera's forward direction on the ground (-sinYaw, cosYaw in Projection), right is
	// (-cosYaw, -sinYaw). A goalkeeper holding the ball stays.
	private void steer()
	{
		float right = (Device.isHeld(Device.RIGHT) ? 1.0F : 0.0F) - (Device.isHeld(Device.LEFT) ? 1.0F : 0.0F);
		float up = (Device.isHeld(Device.UP) ? 1.0F : 0.0F) - (Device.isHeld(Device.DOWN) ? 1.0F : 0.0F);
		float dx = -right * Projection.cosYaw - up * Projection.sinYaw;
		float dz = -right * Projection.sinYaw + up * Projection.cosYaw;
		if ((right != 0.0F || up != 0.0F) && !holding)
		{
			runTo(x + dx * 100.0F, z + dz * 100.0F, ball.possessor == this ? 0.85F : 1.0F);
		}
	}

	// While the team is without the ball: its outfield player nearest to the ball, or anybody
	// within 400 of a loose ball, the keeper only in his area.
	private boolean chases(Note holder)
	{
		if (holder != null && (holder.team == team || holder.holding))
		{
			return false;
		}
		if (role.kind == 0)
		{
			return holder == null && inPenaltyArea(ball.x, ball.z);
		}
		float dx = ball.x - x;
		float dz = ball.z - z;
		return (holder == null && dx * dx + dz * dz < 400.0F * 400.0F) || team.nearestTaker() == this;
	}

	// Distance to the middle of the goal the team attacks.
	private float goalDistance()
	{
		float dz = -team.goalZ - z;
		return (float) Math.sqrt(x * x + dz * dz);
	}

	// Distance to the nearest opponent (far away when there are none).
	private float pressure()
	{
		Lane other = team.opponent;
		float best = 10000.0F;
		for (int i = 0; other != null && i < other.count; i++)
		{
			float dx = other.players[i].x - x;
			float dz = other.players[i].z - z;
			best = Math.min(best, (float) Math.sqrt(dx * dx + dz * dz));
		}
		return best;
	}

	/**
	 * The holder lets the ball go: a shot at the goal he attacks (aimed within ±400 of its middle,
	 * so wide now and then), or a pass to the best team-mate (for the user: the one most in the
	 * facing direction; for the computer: ahead and free of opponents), struck to reach him still
	 * rolling (in the air beyond 1800, BallPhysics), else a long ball ahead. With expert control
	 * (Lane.controlScheme 1) the user's shot goes the way he faces, and his pass is the ball ahead.
	 */
	private void release(boolean shot)
	{
		Lane lane = team;
		float gz = -lane.goalZ;
		boolean aimed = this == controlled && lane.controlScheme == 1;
		if (shot)
		{
			float tx = random(801) - 400.0F;
			if (aimed)
			{
				// Where the way he faces meets the goal line; facing away from it, wide to his side.
				float t = (gz * 1.02F - z) / dirZ;
				tx = Math.max(Math.min(t > 0.0F ? x + dirX * t : dirX * 10000.0F, 10000.0F), -10000.0F);
			}
			ball.kick(this, tx, gz * 1.02F, 100.0F, random(12), true);
			if (screen.phase != 33)
			{
				lane.stats.shots += 1;
				if (tx > -275.0F && tx < 275.0F)
				{
					lane.stats.shotsOnTarget += 1;
				}
			}
		}
		else
		{
			Note mate = null;
			float best = -Float.MAX_VALUE;
			for (int i = 1; !aimed && i < lane.count; i++)
			{
				Note note = lane.players[i];
				float dx = note.x - x;
				float dz = note.z - z;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (note == this || d < 200.0F || d > 3200.0F)
				{
					continue;
				}
				float score;
				if (this == controlled)
				{
					float facing = (dx * dirX + dz * dirZ) / d;
					score = facing < 0.5F ? -Float.MAX_VALUE : facing * 1000.0F - d * 0.3F;
				}
				else
				{
					score = (note.z - z) * -lane.side * 0.5F + Math.min(note.pressure(), 600.0F) - d * 0.2F;
				}
				if (score > best)
				{
					best = score;
					mate = note;
				}
			}
			if (mate != null)
			{
				float dx = mate.x - x;
				float dz = mate.z - z;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				boolean lifted = d > 1800.0F;
				ball.kick(this, mate.x, mate.z, Math.min(BallPhysics.speedFor(d, lifted), 75.0F), lifted ? BallPhysics.LIFT : 0.0F, false);
			}
			else
			{
				ball.kick(this, x + dirX * 1200.0F, z + dirZ * 1200.0F, 60.0F, 10.0F, false);
			}
		}
		if (screen.state == -1 && screen.phase != 33)
		{
			screen.checkOffside(this);
		}
	}

	/**
	 * A tackle on holder from (dx, dz) away: 35% win the ball, 12% catch the man (a foul for the
	 * screen to judge: from behind kind 1, now and then reckless kind 2, else 0), the rest miss.
	 */
	private void tackle(Note holder, float dx, float dz)
	{
		tackleFrame = screen.frame + 20;
		protectedUntil = screen.frame + 20;
		int roll = random(100);
		if (roll < 35)
		{
			ball.take(this);
		}
		else if (roll < 47)
		{
			int kind = dx * holder.dirX + dz * holder.dirZ < 0.0F ? 1 : 0;
			if (chance(8, 100))
			{
				kind = 2;
			}
			screen.onFoul(this, holder, kind);
		}
	}

	// Registers the player's feet with Projection, and a point ahead of them (the way he faces)
	// right after it; the run cycle moves on.
	public
	void animate()
	{
		vertex = Projection.addVertex(x, 0.0F, z);
		Projection.addVertex(x + 100.0F * dirX, 0.0F, z + 100.0F * dirZ);
		facing.animate();
	}

	// This player's kit colours, made by rebuild before he is first drawn (the constructor marks
	// him dirty): Hand.copyKitColors puts part p of the kit word (goalkeeper or outfield, home or
	// away kit) at kit[44 - 5 * p], 5 shades each.
	private int[] kit;

	void rebuild()
	{
		kit = new int[49];
		team.hand.copyKitColors((byte)(role.kind == 0 ? 0 : 1), team.altKit, kitTable, kit);
	}

	/**
	 * Draws the player as a simple figure standing at his feet: the shadow with the facing marker,
	 * legs in socks (kit part 5) that run, shorts (part 3), shirt (part 1) and head, twice life
	 * size like the sprite sets (scale 2.0), and the indicator (slot 2, india.bin) over the player
	 * the user controls.
	 */
	void render()
	{
		javax.microedition.lcdui.Graphics g = Engine.graphics;
		int feetX = Projection.projectX(vertex);
		int feetY = Projection.projectY(vertex);
		// 1.8 m is 135 units.
		int height = (int)(270.0F * Projection.scaleAt(vertex));
		if (height < 5)
		{
			height = 5;
		}
		int width = height * 2 / 5;
		if (width < 2)
		{
			width = 2;
		}
		int left = feetX - (width >> 1);
		int legs = height / 4;
		int shorts = height / 5;
		int shirt = height * 7 / 20;
		int head = height - legs - shorts - shirt;
		drawFacing(feetX, feetY, width << 1, g);
		// The legs, each lifted as the run cycle's frame says (Animations).
		g.setColor(kit[21]);
		int half = width >> 1;
		int frame = 2 * facing.stepCount;
		g.fillRect(left, feetY - legs, half, legs - legs * Animations.lifts[frame] / 16);
		g.fillRect(left + half, feetY - legs, width - half, legs - legs * Animations.lifts[frame + 1] / 16);
		g.setColor(kit[31]);
		g.fillRect(left, feetY - legs - shorts, width, shorts);
		int top = feetY - legs - shorts - shirt;
		g.setColor(kit[41]);
		g.fillRect(left - (width >> 2), top, width + (width >> 2) * 2, shirt);
		g.setColor(0xE0B090);
		g.fillArc(feetX - (head >> 1), top - head, head, head, 0, 360);
		if (this == controlled)
		{
			SpriteSet pointer = (SpriteSet)SpriteResource.resources[2];
			pointer.drawIcon(feetX - (pointer.width >> 1), top - head - 2 - pointer.height, 1.0F, 0, 0, 255, g);
		}
	}

	/**
	 * Draws the shadow (slot 1, sj.bin, the size of the markers) centred on the feet, span pixels
	 * wide, and the facing marker over it: the direction on screen from the feet to the point
	 * ahead picks the segment, and Orientation places it.
	 */
	private
	void drawFacing(int feetX, int feetY, int span, javax.microedition.lcdui.Graphics g)
	{
		SpriteSet set = (SpriteSet)SpriteResource.resources[0];
		facing.setAngle(angleOf(Projection.projectX(vertex + 1) - feetX, Projection.projectY(vertex + 1) - feetY));
		int segment = (int)((facing.currentAngle + facing.halfAngle) / facing.sweepAngle) % facing.segmentCount;
		facing.drawSegment(feetX, feetY, (int)(segment * facing.sweepAngle), false);
		Orientation at = facing.renderer;
		int frame = 2 + (int)(at.direction / facing.sweepAngle);
		int region = set.frameSprites[frame];
		float scale = at.scale * span / set.widths[region];
		int left = at.x - (span >> 1);
		int top = at.y - (int)(set.heights[region] * scale) / 2;
		((SpriteSet)SpriteResource.resources[1]).drawIcon(left, top, scale, 0, 0, 255, g);
		set.drawIcon(left, top, scale, frame, region, 255, g);
	}

}
