// 投影：顶点表和当前摄像机，供场景结点在 lcdui 上绘制
// Nodes register world points each tick with addVertex; GameScreen.paintAll moves every point
// into camera space (tx/ty/tz, tz = distance in front of the camera); the nodes then map them to
// the screen with projectX/projectY, or draw lines and polygons between them with drawLine and
// fillPolygon, which cut them at the near plane.
import javax.microedition.lcdui.Graphics;

public final
class Projection
{
	static int vertexCount;
	static float[] vx = new float[64], vy = new float[64], vz = new float[64];
	static float[] tx = new float[64], ty = new float[64], tz = new float[64];
	static boolean[] clipped = new boolean[64];

	static float camX, camY, camZ;
	static float cosYaw = 1.0F, sinYaw, cosPitch = 1.0F, sinPitch;

	// Screen centre and focal length in pixels, and the depth range that is drawn.
	static int centerX, centerY;
	static float focal;
	static float nearZ, farZ;

	public static
	int addVertex(float x, float y, float z)
	{
		if (vertexCount == vx.length)
		{
			int size = vertexCount << 1;
			vx = grow(vx, size);
			vy = grow(vy, size);
			vz = grow(vz, size);
			tx = grow(tx, size);
			ty = grow(ty, size);
			tz = grow(tz, size);
			boolean[] flags = new boolean[size];
			System.arraycopy(clipped, 0, flags, 0, vertexCount);
			clipped = flags;
		}
		vx[vertexCount] = x;
		vy[vertexCount] = y;
		vz[vertexCount] = z;
		return vertexCount++;
	}

	private static
	float[] grow(float[] values, int size)
	{
		float[] bigger = new float[size];
		System.arraycopy(values, 0, bigger, 0, values.length);
		return bigger;
	}

	/**
	 * Publishes a camera pose. The camera sits at (x, y, z) and looks along the horizontal
	 * direction (-sin yaw, -cos yaw), tilted by pitch (negative looks down); angles in degrees.
	 * fieldOfView is the horizontal angle seen across the viewport (x, y, width, height).
	 */
	public static
	void setCamera(
		float x, float y, float z,
		float yaw, float pitch,
		float fieldOfView,
		float near, float far,
		int left, int top, int width, int height
	)
	{
		camX = x;
		camY = y;
		camZ = z;
		double yawRad = Math.toRadians(yaw);
		double pitchRad = Math.toRadians(pitch);
		// paintAll's forward axis is (-sinYaw, cosYaw); a camera looking along (-sin yaw, -cos yaw)
		// therefore publishes sinYaw = sin yaw and cosYaw = -cos yaw.
		sinYaw = (float)Math.sin(yawRad);
		cosYaw = -(float)Math.cos(yawRad);
		sinPitch = (float)Math.sin(pitchRad);
		cosPitch = (float)Math.cos(pitchRad);
		nearZ = near;
		farZ = far;
		centerX = left + (width >> 1);
		centerY = top + (height >> 1);
		focal = (float)((width >> 1) / Math.tan(Math.toRadians(fieldOfView) / 2.0));
	}

	/** Marks point i clipped when it lies outside the depth range, and returns true if it is drawn. */
	public static
	boolean isVisible(int i)
	{
		clipped[i] = tz[i] < nearZ || tz[i] > farZ;
		return !clipped[i];
	}

	public static
	int projectX(int i)
	{
		return screenX(tx[i], tz[i]);
	}

	public static
	int projectY(int i)
	{
		return screenY(ty[i], tz[i]);
	}

	private static
	int screenX(float x, float z)
	{
		return centerX + (int)(x * focal / z);
	}

	private static
	int screenY(float y, float z)
	{
		return centerY - (int)(y * focal / z);
	}

	/** Draws the segment between points a and b; the part behind the near plane is cut off. */
	public static
	void drawLine(Graphics g, int a, int b)
	{
		float xa = tx[a], ya = ty[a], za = tz[a];
		float xb = tx[b], yb = ty[b], zb = tz[b];
		if (za < nearZ && zb < nearZ)
		{
			return;
		}
		if (za < nearZ)
		{
			float t = (nearZ - za) / (zb - za);
			xa += (xb - xa) * t;
			ya += (yb - ya) * t;
			za = nearZ;
		} else if (zb < nearZ) {
			float t = (nearZ - zb) / (za - zb);
			xb += (xa - xb) * t;
			yb += (ya - yb) * t;
			zb = nearZ;
		}
		g.drawLine(screenX(xa, za), screenY(ya, za), screenX(xb, zb), screenY(yb, zb));
	}

	// The corners of a polygon after the cut at the near plane, in screen pixels.
	private static int[] cutX = new int[8], cutY = new int[8];

	/** Fills the convex polygon through the points at[from..from+n-1] (n <= 6), cut at the near plane. */
	public static
	void fillPolygon(Graphics g, int[] at, int from, int n)
	{
		int count = 0;
		for (int i = 0; i < n; i++)
		{
			int a = at[from + i];
			int b = at[from + (i + 1) % n];
			if (tz[a] >= nearZ)
			{
				cutX[count] = projectX(a);
				cutY[count++] = projectY(a);
			}
			// An edge that crosses the near plane adds the crossing point.
			if ((tz[a] < nearZ) != (tz[b] < nearZ))
			{
				float t = (nearZ - tz[a]) / (tz[b] - tz[a]);
				cutX[count] = screenX(tx[a] + (tx[b] - tx[a]) * t, nearZ);
				cutY[count++] = screenY(ty[a] + (ty[b] - ty[a]) * t, nearZ);
			}
		}
		for (int i = 2; i < count; i++)
		{
			g.fillTriangle(cutX[0], cutY[0], cutX[i - 1], cutY[i - 1], cutX[i], cutY[i]);
		}
	}

	/** Pixels per world unit at point i, for sizing sprites. */
	public static
	float scaleAt(int i)
	{
		return focal / tz[i];
	}

}
