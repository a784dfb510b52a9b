// 树形结点的精灵，带有第三个插值量
public final
class MoveSprite
	extends LinearMotion
{
	static SpriteResource sharedResource;
	static int sharedIndex;
	static int sharedCount;
	private float startScale;
	float scale;
	private float endScale;
	private float deltaScale;

	public MoveSprite(Context context)
	{
		super(context);
	}

	public final
	void setPosition(float x, float y, float scale)
	{
		setPosition(x, y);
		this.scale = scale;
	}

	public final
	void startMove(
		int mode,
		float endX,
		float endY,
		float toScale,
		float toAlpha
	)
	{
		// The base move must start first so owner.progress drives position, alpha and scale from
		// the same starting point.
		startMove(mode, endX, endY, toAlpha);
		
		startScale = this.scale;
		this.endScale = toScale;
		this.deltaScale = this.endScale - startScale;
	}

	public final
	void step()
	{
		super.step();
		
		// 按当前进度插值
		scale = startScale + deltaScale * owner.progress;
	}

}
