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
	// Hand.offsetOf reads.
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
	int shirtNumber;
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

	Note(Lane team, int index, int shirtNumber, int kind)
	{
		this.team = team;
		this.index = index;
		this.shirtNumber = shirtNumber;
		this.line = team.hand.getCard(shirtNumber);
		this.role = new Role(kind);
	}

	// Loading the player sprites belongs to the match engine. The kit colour values are not
	// known yet: the table has its full size but holds only zeros.
	static void loadAssets()
	{
		kitTable = new int[217];
	}

	static void releaseAssets()
	{
		controlled = null;
		screen = null;
		ball = null;
		view = null;
	}

	// Cached AI decisions belong to the match engine; there is nothing to drop yet.
	static void invalidateAll()
	{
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

	// Running, tackling and the AI belong to the match engine.
	void update()
	{
	}

	// Registering the player's point with Projection belongs to the match engine.
	public
	void animate()
	{
	}

	void render()
	{
	}

}
