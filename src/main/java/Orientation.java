// 精灵投影器：位置、方向和缩放，供多方向精灵共用
public final
class Orientation
{
	static Orientation instance = new Orientation();

	int x, y;
	int direction;
	// Drawing scale, and the scale to draw with (negative = mirrored).
	float scale = 1.0F;
	float flipScale = 1.0F;

	/** The direction code for an angle in degrees: the angle brought into 0..359. */
	static
	int fromAngle(int angle)
	{
		angle %= 360;
		return angle < 0 ? angle + 360 : angle;
	}

	final
	void set(int x, int y, int direction)
	{
		this.x = x;
		this.y = y;
		this.direction = direction;
	}

	/** Takes the scale to draw with from scale, unmirrored; the callers size sprites by distance themselves. */
	final
	void update()
	{
		flipScale = scale;
	}

}
