// 粒子：数组存放的 150 个粒子和回收池
public final
class Particle
{
	/**
	 * Parallel arrays indexed by particle slot, each 150 long as Screen.initEntities allocates
	 * them.
	 */
	static boolean[] active;
	static boolean[] visible;
	static float[] x, y, z;
	static float[] vx, vy, vz;
	static float[] life;
	static float[] scale;
	static int count;
	/**
	 * Screen.initEntities sizes the pool at 100 and resets poolSize to zero.
	 */
	static Particle[] pool;
	static int poolSize;

}
