// 球：速度、触球记录、出界位置；由 GameScreen 每帧推进
// The ball. GameScreen calls update() before the lanes move and postUpdate() after them. The
// ball is a node of scene layer 0 and the camera follows it during play.
//
// Touch records: lastTouch is the current possessor (null = loose ball), actionFlags the last
// player to touch the ball and pendingBody the one before. focusBody/restZ are the x/z where the
// ball last left play (throw-ins restart from restZ).
public final
class Track
	extends Payload
	implements Animatable
{
	private GameScreen screen;

	// True while the ball is live, including while a player possesses it.
	boolean moving;
	Note lastTouch;
	Note actionFlags;
	Note pendingBody;
	float focusBody;
	float restZ;
	// Ball state: 1 = no offside possible, 2 = not kicked (no back-pass).
	int status;
	// Direction of travel in degrees.
	float heading;

	private float vx;
	private float vy;
	private float vz;

	public
	Track(GameScreen screen)
	{
		this.screen = screen;
	}

	// Loading the ball sprites (slots 7 and 8) belongs to the match engine.
	static void loadAssets()
	{
	}

	static void releaseAssets()
	{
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
	Note holder()
	{
		return actionFlags;
	}

	/** Puts the ball at the feet of note, who possesses it; the ball is live from then on. */
	final
	void giveTo(Note note)
	{
		x = note.x;
		y = 0.0F;
		z = note.z;
		setVelocity(0.0F, 0.0F, 0.0F);
		pendingBody = actionFlags;
		actionFlags = note;
		lastTouch = note;
		moving = true;
	}

	// Ball physics (flight, bounce, friction) belongs to the match engine.
	public final
	void update()
	{
	}

	// Possession, goal and out-of-play detection belong to the match engine. They must call
	// screen.onReleased(note) on each touch, screen.handleInput(1..5) when the ball leaves play
	// and screen.markDragEnded(button) when a set piece is struck.
	public final
	void postUpdate()
	{
	}

	// Registering the ball's point with Projection belongs to the match engine.
	public final
	void animate()
	{
	}

	final
	void render()
	{
	}

}
