// 混合用的阴影表（由 MainScreen.enter 填写）
public final
class ShadeTable
{
	static int[] buffer;
	static int shift;
	static int alphaShift;
	static int unit;
	// levels[level - 1][value]: value faded by level, shifted into the alpha byte.
	static int[][] levels;

}
