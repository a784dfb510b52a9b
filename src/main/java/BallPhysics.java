// 球的物理参数表：程序启动时准备一次
// Tables of the ball physics, prepared once when the menu screen first starts.
public final
class BallPhysics
{
	// The tables themselves belong to the match engine; nothing is prepared yet.
	static void init()
	{
	}

}
