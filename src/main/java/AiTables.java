// 电脑球员的决策表：程序启动时准备一次
// Decision tables of the computer players, prepared once when the menu screen first starts.
public final
class AiTables
{
	// The tables themselves belong to the match engine; nothing is prepared yet.
	static void init()
	{
	}

}
