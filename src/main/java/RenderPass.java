// 场景绘制前后的附加绘制步骤
public
interface RenderPass
{
	/** Draws the pass; gets the current render mode (1 = 2D, 2 = 3D bound) and returns the mode it leaves. */
	int apply(int renderMode);

}
