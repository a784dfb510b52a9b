// Stand-in for the M3G (JSR-184) renderer, for compiling only: no served package provides M3G.
// It keeps the bound target and viewport and draws nothing by itself.
package javax.microedition.m3g;

public class Graphics3D
{
	private static Graphics3D instance;

	private Object target;
	private int viewportX, viewportY, viewportWidth, viewportHeight;

	private Graphics3D()
	{
	}

	public static Graphics3D getInstance()
	{
		if (instance == null)
		{
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target)
	{
		if (target == null)
		{
			throw new NullPointerException();
		}
		if (this.target != null)
		{
			throw new IllegalStateException();
		}
		this.target = target;
	}

	public void releaseTarget()
	{
		target = null;
	}

	public void setViewport(int x, int y, int width, int height)
	{
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}
}
