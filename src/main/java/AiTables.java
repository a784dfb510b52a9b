// 电脑球员的决策表：程序启动时准备一次
// Decision tables of the computer players, prepared once when the menu screen first starts: where
// each slot of the nine formations stands (Lane.aim works from these spots) and which role it has.
// The menus draw the formations from the same spots (Lane.computeFormation).
public final
class AiTables
{
	// Outfield lines of the nine formations, defence to attack: 4-3-3, 4-5-1, 3-4-3, 3-5-2,
	// 5-4-1, 5-2-3, 4-2-4, 5-3-2, 4-4-2 (the names listed by Screen.createFormation).
	private static final byte[][] formationLines = {
		{ 4, 3, 3 }, { 4, 5, 1 }, { 3, 4, 3 }, { 3, 5, 2 }, { 5, 4, 1 },
		{ 5, 2, 3 }, { 4, 2, 4 }, { 5, 3, 2 }, { 4, 4, 2 }
	};
	// Depth of the goalkeeper and of each line, in world units from the centre towards the
	// team's own goal; the lines are spread evenly across the pitch.
	private static final float[] lineDepths = { 3600.0F, 2200.0F, 400.0F, -1600.0F };

	// spots[formation]: (x, depth towards the own goal) of the 11 slots; kinds[formation]: the
	// role kind of each slot (0 keeper, 1..3 defence to attack).
	static float[][] spots;
	static int[][] kinds;

	static void init()
	{
		spots = new float[formationLines.length][22];
		kinds = new int[formationLines.length][11];
		for (int formation = 0; formation < formationLines.length; formation++)
		{
			byte[] lines = formationLines[formation];
			float[] points = spots[formation];
			points[1] = lineDepths[0];
			int slot = 1;
			for (int line = 0; line < lines.length; line++)
			{
				int size = lines[line];
				for (int j = 0; j < size; j++, slot++)
				{
					points[slot << 1] = (j + 1) * 5032.0F / (size + 1) - 2516.0F;
					points[(slot << 1) + 1] = lineDepths[line + 1];
					kinds[formation][slot] = line + 1;
				}
			}
		}
	}

}
