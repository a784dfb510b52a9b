// 球：速度、触球记录、出界位置；由 GameScreen 每帧推进
// The ball. GameScreen calls update() before the lanes move and postUpdate() after them. The
// ball is a node of scene layer 0 and the camera follows it during play.
//
// Touch records: possessor is the current possessor (null = loose ball), lastToucher the last
// player to touch the ball and previousToucher the one before. restX/restZ are the x/z where the
// ball last left play (throw-ins restart from restZ).
public final
class Track
	extends Payload
	implements Animatable
{
	private GameScreen screen;

	// True while the ball is live, including while a player possesses it.
	boolean moving;
	Note possessor;
	Note lastToucher;
	Note previousToucher;
	float restX;
	float restZ;
	// Ball state: 1 = no offside possible, 2 = not kicked (no back-pass).
	int status;
	// Direction of travel in degrees.
	float heading;

	private float vx;
	private float vy;
	private float vz;
	// The last kicker cannot take the ball back before this frame.
	private int kickFrame;

	public
	Track(GameScreen screen)
	{
		this.screen = screen;
	}

	// The ball and its shadow: the sprites of SpriteSheet slots 7 (ball.bin) and 8 (sball.bin),
	// which GameScreen loads before loadAssets is called.
	private static AnimatedSlot ballSprite;
	private static AnimatedSlot shadowSprite;

	// A sprite of the ball: it turns on a frame for every 40 units the ball rolls on the ground
	// (ball.bin has four frames, the shadow one).
	private static final
	class Rolling
		extends AnimatedSlot
	{
		Rolling(int slot)
		{
			super(slot, 0.0F);
		}

		public void animate()
		{
			stepCount = (int)(Note.ball.rolled / 40.0F) % sprite.frameSprites.length;
		}
	}

	// The distance the ball has rolled on the ground, and where it was at the last tick.
	private float rolled;
	private float lastX;
	private float lastZ;

	static void loadAssets()
	{
		ballSprite = new Rolling(7);
		shadowSprite = new Rolling(8);
	}

	static void releaseAssets()
	{
		ballSprite = null;
		shadowSprite = null;
	}

	public final
	void setVelocity(float vx, float vy, float vz)
	{
		this.vx = vx;
		this.vy = vy;
		this.vz = vz;
	}

	/** The last player to touch the ball. */
	public final
	Note lastTouchedBy()
	{
		return lastToucher;
	}

	/** Puts the ball at the feet of note, who possesses it; the ball is live from then on. */
	final
	void giveTo(Note note)
	{
		if (possessor != null)
		{
			possessor.holding = false;
		}
		x = note.x;
		y = 0.0F;
		z = note.z;
		setVelocity(0.0F, 0.0F, 0.0F);
		previousToucher = lastToucher;
		lastToucher = note;
		possessor = note;
		moving = true;
	}

	/**
	 * Moves a loose ball one tick: gravity of 3 units per tick, a bounce that keeps half of the
	 * fall speed, and rolling friction on the ground. A possessed ball is placed in postUpdate.
	 */
	public final
	void update()
	{
		if (possessor != null)
		{
			return;
		}
		x += vx;
		y += vy;
		z += vz;
		if (y > 0.0F)
		{
			vy -= 3.0F;
		}
		else
		{
			y = 0.0F;
			vy = vy < -6.0F ? -vy * 0.5F : 0.0F;
			vx *= 0.95F;
			vz *= 0.95F;
		}
		if (vx != 0.0F || vz != 0.0F)
		{
			heading = angleOf(vx, vz);
		}
	}

	/**
	 * After the players moved: a possessed ball stays at its holder's feet and a loose one goes to
	 * the nearest player who reaches it. In open play a ball over a line is a restart or a goal for
	 * the screen (in practice it ends the attempt), and the time on the ball is counted into each
	 * team's possession share.
	 */
	public final
	void postUpdate()
	{
		if (possessor != null)
		{
			x = possessor.x + possessor.dirX * 40.0F;
			y = 0.0F;
			z = possessor.z + possessor.dirZ * 40.0F;
		}
		if (screen.state != -1 || !moving)
		{
			return;
		}
		if (x < -2516.0F || x > 2516.0F || z < -4016.0F || z > 4016.0F)
		{
			leavePlay();
			return;
		}
		if (possessor == null && y < 150.0F)
		{
			Note nearest = nearestPlayer();
			if (nearest != null)
			{
				take(nearest);
			}
		}
		if (possessor != null && possessor.team.opponent != null)
		{
			Lane lane = possessor.team;
			lane.possessionTicks += 1;
			int total = lane.possessionTicks + lane.opponent.possessionTicks;
			lane.stats.possession = (lane.possessionTicks * 100 + total / 2) / total;
			lane.opponent.stats.possession = 100 - lane.stats.possession;
		}
	}

	// The ball crossed a line: 1/2 the -z/+z goal line, 3 a touchline, 4/5 into the -z/+z goal
	// (between the posts at x ±275 and under the bar at 183).
	private void leavePlay()
	{
		restX = x;
		restZ = z;
		possessor = null;
		moving = false;
		int where = 3;
		if (z < -4016.0F || z > 4016.0F)
		{
			boolean goal = x > -275.0F && x < 275.0F && y < 183.0F;
			where = z < 0.0F ? (goal ? 4 : 1) : (goal ? 5 : 2);
		}
		setVelocity(0.0F, 0.0F, 0.0F);
		screen.onBallOut(where);
	}

	// The player nearest the loose ball within his reach (120 for a goalkeeper in his area, 60
	// otherwise); the last kicker only after his kick has left him.
	private Note nearestPlayer()
	{
		Note best = null;
		float bestDistance = Float.MAX_VALUE;
		for (int k = 0; k < screen.lanes.length; k++)
		{
			Lane lane = screen.lanes[k];
			for (int i = 0; i < lane.count; i++)
			{
				Note note = lane.players[i];
				if (note == lastToucher && Engine.frame < kickFrame)
				{
					continue;
				}
				float dx = note.x - x;
				float dz = note.z - z;
				float distance = dx * dx + dz * dz;
				float reach = note.role.kind == 0 && note.inPenaltyArea(x, z) ? 120.0F : 60.0F;
				if (distance < reach * reach && distance < bestDistance)
				{
					bestDistance = distance;
					best = note;
				}
			}
		}
		return best;
	}

	/**
	 * note touches the ball and keeps it, unless the touch itself is an offence: the screen hears
	 * of it first (onReleased; a goalkeeper handling it in his area also onTargetTouched, and then
	 * holds it). A tackle takes the ball this way too.
	 */
	final
	void take(Note note)
	{
		screen.onReleased(note);
		if (screen.state != -1)
		{
			return;
		}
		if (note.role.kind == 0 && note.inPenaltyArea(x, z) && note.team.opponent != null)
		{
			screen.onTargetTouched((Target) note);
			if (screen.state != -1)
			{
				return;
			}
			screen.attachTarget((Target) note);
			note.holding = true;
			// He turns up the pitch to throw it out.
			note.dirX = 0.0F;
			note.dirZ = -note.team.side;
		}
		previousToucher = lastToucher;
		lastToucher = note;
		possessor = note;
		status = 0;
		note.holdTicks = 0;
		setVelocity(0.0F, 0.0F, 0.0F);
		y = 0.0F;
	}

	/**
	 * The holder kicks the ball towards (tx, tz) at speed units per tick with lift upwards. A
	 * set piece's taker striking it tells the screen (kick 0 for a shot at goal, see
	 * GameScreen.onSetPieceKicked).
	 */
	final
	void kick(Note kicker, float tx, float tz, float speed, float lift, boolean shot)
	{
		float dx = tx - x;
		float dz = tz - z;
		float length = (float) Math.sqrt(dx * dx + dz * dz);
		if (length < 1.0F)
		{
			dx = kicker.dirX;
			dz = kicker.dirZ;
			length = 1.0F;
		}
		possessor = null;
		kickFrame = Engine.frame + 8;
		if (kicker.holding)
		{
			kicker.holding = false;
			screen.detachTarget();
		}
		setVelocity(dx * speed / length, lift, dz * speed / length);
		heading = angleOf(vx, vz);
		Lane lane = kicker.team;
		status = 0;
		if (lane.setPiece == kicker)
		{
			// No offside from a throw-in, a goal kick or a corner.
			status = lane.setPieceKind <= 4 ? 1 : 0;
			lane.setPiece = null;
			screen.onSetPieceKicked(shot ? 0 : 1);
		}
	}

	// Registers the ball's centre with Projection, and the point under it on the ground (the
	// shadow) right after it; the sprites roll on with the ball.
	public final
	void animate()
	{
		vertex = Projection.addVertex(x, y, z);
		Projection.addVertex(x, 0.0F, z);
		if (y <= 0.0F)
		{
			rolled += (float) Math.sqrt((x - lastX) * (x - lastX) + (z - lastZ) * (z - lastZ));
		}
		lastX = x;
		lastZ = z;
		ballSprite.animate();
		shadowSprite.animate();
	}

	/** Draws the shadow centred on the ground under the ball, then the ball resting on its point. */
	final
	void render()
	{
		javax.microedition.lcdui.Graphics g = Engine.graphics;
		if (Projection.isVisible(vertex + 1))
		{
			draw(shadowSprite, Projection.projectX(vertex + 1), Projection.projectY(vertex + 1) + (shadowSprite.sprite.height >> 1), g);
		}
		draw(ballSprite, Projection.projectX(vertex), Projection.projectY(vertex), g);
	}

	/** Draws the sprite of slot with its bottom centre at x, y, placed through Orientation. */
	private static
	void draw(AnimatedSlot slot, int x, int y, javax.microedition.lcdui.Graphics g)
	{
		slot.drawSegment(x, y, 0, false);
		Orientation at = slot.renderer;
		slot.sprite.drawFrame(at.x - (slot.sprite.width >> 1), at.y - slot.sprite.height, slot.stepCount, 0, g);
	}

}
