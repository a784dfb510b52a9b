// 球的物理参数表：程序启动时准备一次
// Tables of the ball physics, prepared once when the menu screen first starts: how far a kick
// carries, found by moving a probe ball with Track's own rules, so that a pass reaches its man.
public final
class BallPhysics
{
	// The fastest kick in the tables, in units per tick, and the lift of a ball played in the air.
	static final int MAX_SPEED = 100;
	static final float LIFT = 18.0F;
	// A pass should reach its man still rolling at this speed.
	static final float ARRIVAL_SPEED = 8.0F;
	// reach[lifted][speed]: the distance a ball kicked at speed along the ground (0) or with LIFT
	// (1) travels until it is on the ground and slower than ARRIVAL_SPEED.
	static float[][] reach;

	static void init()
	{
		reach = new float[2][MAX_SPEED + 1];
		Track probe = new Track(null);
		for (int lifted = 0; lifted < 2; lifted++)
		{
			for (int speed = 1; speed <= MAX_SPEED; speed++)
			{
				probe.x = 0.0F;
				probe.y = 0.0F;
				probe.setVelocity(speed, lifted * LIFT, 0.0F);
				float before;
				do
				{
					before = probe.x;
					probe.update();
				}
				while (probe.y > 0.0F || probe.x - before >= ARRIVAL_SPEED);
				reach[lifted][speed] = probe.x;
			}
		}
	}

	/** The slowest kick, up to MAX_SPEED, that carries the ball distance (in the air if lifted). */
	static float speedFor(float distance, boolean lifted)
	{
		float[] table = reach[lifted ? 1 : 0];
		int speed = 1;
		while (speed < MAX_SPEED && table[speed] < distance)
		{
			speed++;
		}
		return speed;
	}

}
