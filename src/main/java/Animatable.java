// 每帧由 Layout.update 推进的对象
public
interface Animatable
{
	/** Advances one tick; objects that are drawn register their points with Projection here. */
	void animate();

}
