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
	// Distance in front of the camera (Projection.tz of the node's main point), set when the node
	// is collected. Layout.sort draws larger depths first.
	float depth;
	// The node's main point in Projection, registered by its animate() each tick; -1 = none yet.
	int vertex = -1;

	void rebuild()
	{
	}

	/**
	 * Adds the nodes to draw to out. A node adds itself when visible is true and its main point
	 * has been registered this tick and lies in front of the camera.
	 */
	void collect(Vector out, boolean visible)
	{
		if (visible && vertex >= 0 && vertex < Projection.vertexCount && Projection.isVisible(vertex))
		{
			depth = Projection.tz[vertex];
			out.addElement(this);
		}
	}

	abstract void render();

}
