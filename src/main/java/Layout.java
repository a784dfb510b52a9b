import java.util.Vector;

import javax.microedition.m3g.Graphics3D;

// 场景：背景、层、摄像机和每帧推进的对象
public final
class Layout
{
	static Camera activeCamera;
	static Graphics3D graphics3D;

	MatchState background;
	Camera[] cameras = new Camera[4];
	int cameraCount;
	SceneNode[] nodes = new SceneNode[6];
	int nodeCount;
	Vector visible = new Vector();
	// Holds the visible nodes while they are sorted; 150 matches the entity capacity.
	SceneNode[] sortBuffer = new SceneNode[150];
	Vector preEffects = new Vector();
	Vector postEffects = new Vector();
	private Vector animated = new Vector();

	public final
	void addLayer(Layer layer)
	{
		if (nodeCount == nodes.length)
		{
			SceneNode[] bigger = new SceneNode[nodeCount + 1];
			System.arraycopy(nodes, 0, bigger, 0, nodeCount);
			nodes = bigger;
		}
		nodes[nodeCount++] = layer;
	}

	public final
	void addOverlay(Layer layer)
	{
		layer.overlay = true;
		addLayer(layer);
	}

	/** The layer with the given id, or null. */
	public final
	Layer layer(int id)
	{
		for (int i = 0; i < nodeCount; i++)
		{
			if (nodes[i] instanceof Layer && ((Layer)nodes[i]).id == id)
			{
				return (Layer)nodes[i];
			}
		}
		return null;
	}

	public final
	void add(Animatable item)
	{
		animated.addElement(item);
	}

	public final
	void remove(Animatable item)
	{
		animated.removeElement(item);
	}

	/** One tick: the points are registered again, then the cameras move and the active one is published. */
	public final
	void update()
	{
		Projection.vertexCount = 0;
		if (background != null)
		{
			background.animate();
		}
		for (int i = 0; i < animated.size(); i++)
		{
			((Animatable)animated.elementAt(i)).animate();
		}
		for (int i = 0; i < cameraCount; i++)
		{
			cameras[i].update();
		}
		if (activeCamera != null)
		{
			activeCamera.apply();
		}
	}

	/** Sorts sortBuffer[lo..hi] far to near, so that nearer nodes are drawn over farther ones. */
	public final
	void sort(int lo, int hi)
	{
		while (lo < hi)
		{
			float pivot = sortBuffer[(lo + hi) >>> 1].depth;
			int i = lo;
			int j = hi;
			while (i <= j)
			{
				while (sortBuffer[i].depth > pivot)
				{
					i++;
				}
				while (sortBuffer[j].depth < pivot)
				{
					j--;
				}
				if (i <= j)
				{
					SceneNode swap = sortBuffer[i];
					sortBuffer[i++] = sortBuffer[j];
					sortBuffer[j--] = swap;
				}
			}
			// Recurses into the smaller part and loops on the larger one.
			if (j - lo < hi - i)
			{
				sort(lo, j);
				lo = i;
			} else {
				sort(i, hi);
				hi = j;
			}
		}
	}

	public static
	void bind3D()
	{
		if (graphics3D == null)
		{
			graphics3D = Graphics3D.getInstance();
		}
		graphics3D.bindTarget(Engine.graphics);
		graphics3D.setViewport(Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight);
	}

	public static
	void release()
	{
		if (graphics3D != null)
		{
			graphics3D.releaseTarget();
			graphics3D = null;
		}
		activeCamera = null;
		Billboard.camera = null;
	}

}
