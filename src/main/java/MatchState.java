// 比赛场景背景：球场和看台（3D，renderMode 2）
public final
class MatchState
	extends SceneNode
{
	// The three style values picked from the home team (GameScreen.hide), the stage option and
	// the crowd level (0 or 1).
	private int styleA, styleB, styleC;
	private int stage;
	private int crowd;
	// Crowd animation runs while active (it is off in practice).
	private boolean active;

	public
	MatchState()
	{
		// paintAll binds the 3D target before the background is drawn.
		renderMode = 2;
	}

	public final
	void setup(int styleA, int styleB, int styleC, int stage, int crowd)
	{
		this.styleA = styleA;
		this.styleB = styleB;
		this.styleC = styleC;
		this.stage = stage;
		this.crowd = crowd;
	}

	/** Builds the pitch and stadium. Belongs to the match issue: nothing is built yet. */
	public final
	void build()
	{
	}

	public final
	void setActive(boolean active)
	{
		this.active = active;
	}

	/** The background's reaction to a goal. Belongs to the match issue: nothing happens yet. */
	public final
	void resetPlay()
	{
	}

	/** Releases what build() made. Nothing is built yet, so nothing is released. */
	public final
	void dispose()
	{
	}

	/** Draws the pitch and stadium. Belongs to the match issue: nothing is drawn yet. */
	final
	void render()
	{
	}

}
