// 朝向摄像机的精灵共用的摄像机
public final
class Billboard
{
	/**
	 * One Camera held statically for the whole program; null until assigned.
	 */
	static Camera camera;

}
