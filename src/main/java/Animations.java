// 动画数据
public final
class Animations
{
	/** Loads animation set id. The data and its format belong to the match issue; nothing is loaded yet. */
	static
	void load(int id)
	{
	}

}
