import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

// 比赛场景背景：球场和看台（3D，renderMode 2）
public final
class MatchState
	extends SceneNode
{
	// The three style values picked from the home team (GameScreen.enter), the stage option and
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

	/**
	 * Builds the pitch: its points (world units, y up), the lines between them and the quads that
	 * are filled (the ground around the pitch, then the mowing stripes).
	 */
	public final
	void build()
	{
		// The stands: frames 7 and 8 of csbgfxs.bin (Engine.frameTable), the two crowd frames,
		// one element each of an ImageSequence whose one frame shows either (CROWD), decoded
		// into the stands texture of the M3G stand-in. The stand-in draws nothing, so render()
		// tiles the stands with the same frame, dimmed by the stage's light (crowdTiles).
		stands = new TextureLoader(32, 16);
		ImageSequence sequence = new ImageSequence(new TextureSource[] { stands }, 1);
		sequence.addElement(new ImageFrames(new int[] { 7 }, new byte[][][] { frameTable[7] }));
		sequence.addElement(new ImageFrames(new int[] { 8 }, new byte[][][] { frameTable[8] }));
		int light = 256 - 32 * stage;
		ColorFilter dim = new ColorFilter(light, 0, 0, 0, light, 0, 0, 0, light);
		crowdTiles = new Image[CROWD.length];
		for (int k = 0; k < CROWD.length; k++)
		{
			sequence.setFrames(CROWD[k]);
			crowdTiles[k] = dim.apply(sequence.renderFrame(0));
		}
		stands.getTexture(Image2D.RGB, Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		showCrowd(0);
		pointCount = 0;
		lineCount = 0;
		quadCount = 0;
		points = new float[3 * 96];
		lines = new int[2 * 96];
		quads = new int[4 * 14];
		// The ground around the pitch.
		int around = point(-3400.0F, 0.0F, -4900.0F);
		point(3400.0F, 0.0F, -4900.0F);
		point(3400.0F, 0.0F, 4900.0F);
		point(-3400.0F, 0.0F, 4900.0F);
		quad(around, around + 1, around + 2, around + 3);
		// Stripes across the pitch; their outer edges are the touchlines, the first and last
		// edges the end lines and the middle edge the halfway line.
		int edges = point(-2516.0F, 0.0F, -4016.0F);
		point(2516.0F, 0.0F, -4016.0F);
		for (int i = 1; i <= STRIPES; i++)
		{
			float z = -4016.0F + 8032.0F * i / STRIPES;
			int left = point(-2516.0F, 0.0F, z);
			point(2516.0F, 0.0F, z);
			quad(left - 2, left - 1, left + 1, left);
		}
		int last = edges + 2 * STRIPES;
		line(edges, edges + 1);
		line(last, last + 1);
		line(edges, last);
		line(edges + 1, last + 1);
		line(edges + STRIPES, edges + STRIPES + 1);
		// The centre circle (9.15 m) and the centre spot.
		int circle = pointCount;
		for (int i = 0; i < 16; i++)
		{
			double angle = Math.PI * i / 8.0;
			point(686.0F * (float)Math.cos(angle), 0.0F, 686.0F * (float)Math.sin(angle));
			line(circle + i, circle + (i + 1) % 16);
		}
		spots[0] = point(0.0F, 0.0F, 0.0F);
		for (int end = -1; end <= 1; end += 2)
		{
			// The penalty area (16.5 m), the goal area (5.5 m) and the penalty spot (11 m).
			box(1476.0F, 4016.0F * end, 2816.0F * end);
			box(687.0F, 4016.0F * end, 3604.0F * end);
			spots[end < 0 ? 1 : 2] = point(0.0F, 0.0F, 3191.0F * end);
			// The goal: posts 7.32 m apart and 2.44 m high, the net 2 m deep. Points 0-3 are the
			// frame, 4-7 the back of the net.
			float mouth = 4016.0F * end;
			float back = 4166.0F * end;
			goals[end < 0 ? 0 : 1] = point(-275.0F, 0.0F, mouth);
			point(-275.0F, 183.0F, mouth);
			point(275.0F, 183.0F, mouth);
			point(275.0F, 0.0F, mouth);
			point(-275.0F, 0.0F, back);
			point(-275.0F, 183.0F, back);
			point(275.0F, 183.0F, back);
			point(275.0F, 0.0F, back);
		}
	}

	// The stands texture, the image render() tiles the stands with, and the two crowd frames'
	// images that it is one of.
	private TextureLoader stands;
	private Image standsTile;
	private Image[] crowdTiles;
	// The frame maps of the stands sequence: its frame shows crowd frame 0 (seated) or 1 (heads
	// raised). The crowd frame shown, the ticks since the last change, and the ticks the crowd
	// still cheers a goal.
	private static final byte[][][] CROWD = { { { 0 } }, { { 1 } } };
	private int crowdFrame;
	private int crowdTicks;
	private int cheer;
	// Lines and quads between points; point(), line() and quad() append to them.
	private static final int STRIPES = 12;
	private float[] points;
	private int pointCount;
	private int[] lines;
	private int lineCount;
	private int[] quads;
	private int quadCount;
	// The centre spot and the two penalty spots, and the first point of each goal.
	private int[] spots = new int[3];
	private int[] goals = new int[2];
	// The net lines of a goal, then its frame (points relative to the goal's first point).
	private static final int[] NET = { 4, 5, 5, 6, 6, 7, 1, 5, 2, 6, 4, 0, 7, 3 };
	private static final int[] FRAME = { 0, 1, 1, 2, 2, 3 };
	// Where this tick's points start in Projection.
	private int first;

	private
	int point(float x, float y, float z)
	{
		points[3 * pointCount] = x;
		points[3 * pointCount + 1] = y;
		points[3 * pointCount + 2] = z;
		return pointCount++;
	}

	private
	void line(int a, int b)
	{
		lines[2 * lineCount] = a;
		lines[2 * lineCount + 1] = b;
		lineCount++;
	}

	private
	void quad(int a, int b, int c, int d)
	{
		quads[4 * quadCount] = a;
		quads[4 * quadCount + 1] = b;
		quads[4 * quadCount + 2] = c;
		quads[4 * quadCount + 3] = d;
		quadCount++;
	}

	/** A box from the end line at z = line to z = edge, x within ±halfWidth. */
	private
	void box(float halfWidth, float line, float edge)
	{
		int a = point(-halfWidth, 0.0F, line);
		point(-halfWidth, 0.0F, edge);
		point(halfWidth, 0.0F, edge);
		point(halfWidth, 0.0F, line);
		line(a, a + 1);
		line(a + 1, a + 2);
		line(a + 2, a + 3);
	}

	/**
	 * Registers the pitch points with Projection; Layout.update calls it each tick. While active,
	 * the crowd changes frame every 8 ticks, every 2 while it cheers a goal.
	 */
	final
	void animate()
	{
		if (points == null)
		{
			return;
		}
		if (cheer > 0)
		{
			cheer--;
		}
		if (active && ++crowdTicks >= (cheer > 0 ? 2 : 8))
		{
			crowdTicks = 0;
			showCrowd(crowdFrame ^ 1);
		}
		first = Projection.vertexCount;
		for (int i = 0; i < pointCount; i++)
		{
			Projection.addVertex(points[3 * i], points[3 * i + 1], points[3 * i + 2]);
		}
	}

	public final
	void setActive(boolean active)
	{
		this.active = active;
	}

	/** The background's reaction to a goal: the crowd cheers for 60 ticks (3 s). */
	public final
	void startCheer()
	{
		cheer = 60;
	}

	/**
	 * Shows crowd frame k: the stands sequence's frame is mapped to it, uploadFrame re-renders
	 * that frame into the texture, and render() tiles its dimmed image.
	 */
	private
	void showCrowd(int k)
	{
		crowdFrame = k;
		stands.sequence.setFrames(CROWD[k]);
		stands.uploadFrame();
		standsTile = crowdTiles[k];
	}

	public final
	void dispose()
	{
		points = null;
		lines = null;
		quads = null;
		stands = null;
		standsTile = null;
		crowdTiles = null;
	}

	/**
	 * Draws the stands (the whole viewport), the ground, the stripes, the lines, the spots,
	 * the goals and the corner flags, once the points have been registered.
	 */
	final
	void render()
	{
		Graphics g = Engine.graphics;
		g.setClip(Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight);
		g.setColor(0x28303C);
		g.fillRect(Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight);
		if (standsTile != null)
		{
			int w = standsTile.getWidth();
			int h = standsTile.getHeight();
			for (int y = Engine.screenY; y < Engine.screenY + Engine.screenHeight; y += h)
			{
				for (int x = Engine.screenX; x < Engine.screenX + Engine.screenWidth; x += w)
				{
					g.drawImage(standsTile, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (points == null || first + pointCount > Projection.vertexCount)
		{
			return;
		}
		int[] at = new int[4];
		for (int i = 0; i < quadCount; i++)
		{
			for (int k = 0; k < 4; k++)
			{
				at[k] = first + quads[4 * i + k];
			}
			// The surround, then stripes in two greens.
			g.setColor(i == 0 ? 0x2E7A2E : ((i & 1) == 0 ? 0x3C963C : 0x44A444));
			Projection.fillPolygon(g, at, 0, 4);
		}
		g.setColor(0xF0F0F0);
		for (int i = 0; i < lineCount; i++)
		{
			Projection.drawLine(g, first + lines[2 * i], first + lines[2 * i + 1]);
		}
		for (int i = 0; i < 3; i++)
		{
			spot(g, first + spots[i]);
		}
		// The goals: the nets in grey, the frames over them in white.
		for (int i = 0; i < 2; i++)
		{
			g.setColor(0xA0A0A0);
			drawLines(g, first + goals[i], NET);
			g.setColor(0xFFFFFF);
			drawLines(g, first + goals[i], FRAME);
		}
		// The corner flags (slot 3, banderin.bin) at the ends of the end lines (lines 0 and 1),
		// standing on their bottom centre, 1.5 m high twice life size like the players (Note).
		SpriteSet flag = (SpriteSet)SpriteResource.resources[3];
		for (int i = 0; i < 4; i++)
		{
			int corner = first + lines[i];
			if (Projection.isVisible(corner))
			{
				float scale = 225.0F * Projection.scaleAt(corner) / flag.height;
				flag.drawIcon(Projection.projectX(corner) - (int)(flag.width * scale) / 2, Projection.projectY(corner) - (int)(flag.height * scale), scale, 0, 0, 255, g);
			}
		}
	}

	private static
	void drawLines(Graphics g, int base, int[] pairs)
	{
		for (int i = 0; i < pairs.length; i += 2)
		{
			Projection.drawLine(g, base + pairs[i], base + pairs[i + 1]);
		}
	}

	private static
	void spot(Graphics g, int i)
	{
		if (Projection.isVisible(i))
		{
			g.fillRect(Projection.projectX(i) - 1, Projection.projectY(i) - 1, 2, 2);
		}
	}

}
