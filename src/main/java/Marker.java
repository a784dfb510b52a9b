// 瞄准标记：球旁的箭头，进度在 from 与 to 之间，由 BattleView 的力量表显示
// The aim marker at the ball, shown by BattleView's gauge (panel 6) while it is active. It is a
// scene node of layer 0 and is advanced by Layout.update.
public final
class Marker
	extends SceneNode
	implements Animatable
{
	boolean active;
	float progress;
	float minProgress;
	float maxProgress;

	private float x;
	private float y;
	private float z;
	private int length;
	private int width;
	private int outline;
	private int colorFrom;
	private int colorTo;
	private int outlineColor;

	public
	Marker(float x, float y, float z, int length, int width, int outline, int colorFrom, int colorTo, int outlineColor, float from, float to)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.length = length;
		this.width = width;
		this.outline = outline;
		this.colorFrom = colorFrom;
		this.colorTo = colorTo;
		this.outlineColor = outlineColor;
		this.minProgress = from;
		this.maxProgress = to;
		this.progress = from;
		this.active = true;
	}

	// The swing of progress between minProgress and maxProgress belongs to the match engine.
	public final
	void animate()
	{
	}

	// Drawing the arrow (length, width, colours) belongs to the match engine.
	final
	void render()
	{
	}

}
