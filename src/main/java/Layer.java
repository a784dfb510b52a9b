/*
 * Keeps an ordered, growable list of scene nodes; collecting rebuilds each node marked dirty
 * before it adds itself to the output, and overlay layers then force each node's depth to -1.
 */
import java.util.Vector;

// 场景层：一组结点，收集时把子结点交给 Layout
public final
class Layer
	extends SceneNode
{
	int id;
	// Overlay layers are drawn over the scene: their nodes get a depth in front of everything.
	boolean overlay;
	private SceneNode[] children;
	private int count;

	public
	Layer(int capacity, int id)
	{
		children = new SceneNode[capacity];
		this.id = id;
	}

	public final
	void add(SceneNode node)
	{
		if (count == children.length)
		{
			SceneNode[] bigger = new SceneNode[count + 1];
			System.arraycopy(children, 0, bigger, 0, count);
			children = bigger;
		}
		children[count++] = node;
	}

	public final
	void remove(SceneNode node)
	{
		for (int i = 0; i < count; i++)
		{
			if (children[i] == node)
			{
				// Shifting the tail left keeps drawing order, and the freed last slot is nulled;
				// only the first match is removed.
				System.arraycopy(children, i + 1, children, i, count - i - 1);
				children[--count] = null;
				return;
			}
		}
	}

	final
	void collect(Vector out, boolean visible)
	{
		for (int i = 0; i < count; i++)
		{
			SceneNode node = children[i];
			if (node.dirty)
			{
				node.rebuild();
				node.dirty = false;
			}
			node.collect(out, visible);
			// Set after the node's own collect so it overrides any depth computed there;
			// Layout.sort orders by falling depth, so -1 lands last and is drawn on top.
			if (overlay)
			{
				node.depth = -1.0F;
			}
		}
	}

	final
	void render()
	{
	}

}
