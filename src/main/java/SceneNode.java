import java.util.Vector;

// 场景结点：每帧被收集、按深度排序后绘制
public abstract
class SceneNode
	extends Engine
{
	// A dirty node is rebuilt before it is collected.
	boolean dirty;
	// 1 = drawn with lcdui (3D target released), 2 = drawn with the 3D target bound.
	int renderMode = 1;
	// Distance in front of the camera (usually Projection.tz of the node's main point); set by the
	// node before it is collected. Layout.sort draws larger depths first.
	float depth;

	void rebuild()
	{
	}

	/** Adds the nodes to draw to out; a node adds itself when visible is true. */
	void collect(Vector out, boolean visible)
	{
		if (visible)
		{
			out.addElement(this);
		}
	}

	abstract void render();

	static void resetStats()
	{
	}

}
