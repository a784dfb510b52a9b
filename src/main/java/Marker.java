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

	// Progress moves by this much per tick; its sign is the direction of the swing.
	private float step;

	/** Swings progress between minProgress and maxProgress (a full sweep in 20 ticks) and registers the spot. */
	public final
	void animate()
	{
		if (step == 0.0F)
		{
			step = (maxProgress - minProgress) / 20.0F;
		}
		progress += step;
		if (progress >= maxProgress || progress <= minProgress)
		{
			progress = progress >= maxProgress ? maxProgress : minProgress;
			step = -step;
		}
		vertex = Projection.addVertex(x, y, z);
	}

	/**
	 * Draws a ring on the ground around the spot, length units across, with a sector that fills
	 * it as progress goes from minProgress to maxProgress, its colour going from colorFrom to
	 * colorTo; the rim is drawn in the outline colour.
	 */
	final
	void render()
	{
		if (!active)
		{
			return;
		}
		javax.microedition.lcdui.Graphics g = Engine.graphics;
		float fraction = (progress - minProgress) / (maxProgress - minProgress);
		int across = (int)(length * Projection.scaleAt(vertex));
		if (across < width)
		{
			across = width;
		}
		// The ground is seen at about the camera's pitch, so the ring is flattened by its sine.
		int high = (int)(across * Math.abs(Projection.sinPitch));
		if (high < 4)
		{
			high = 4;
		}
		int left = Projection.projectX(vertex) - (across >> 1);
		int top = Projection.projectY(vertex) - (high >> 1);
		int color = 0;
		for (int shift = 0; shift <= 16; shift += 8)
		{
			int from = colorFrom >> shift & 0xFF;
			int to = colorTo >> shift & 0xFF;
			color |= (from + (int)((to - from) * fraction)) << shift;
		}
		g.setColor(color);
		g.fillArc(left, top, across, high, 90, -(int)(360.0F * fraction));
		g.setColor(outlineColor & 0xFFFFFF);
		for (int i = 0; i < outline && i < 2; i++)
		{
			g.drawArc(left - i, top - i, across + 2 * i, high + 2 * i, 0, 360);
		}
	}

}
