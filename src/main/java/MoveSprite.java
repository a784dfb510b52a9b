// 树形结点的精灵，带有第三个插值量
public final
class MoveSprite
	extends LinearMotion
{
	static SpriteResource sharedResource;
	static int sharedIndex;
	static int sharedCount;
	private float startX2;
	float posX2;
	private float targetX;
	private float deltaX;

	public MoveSprite(Context context)
	{
		super(context);
	}

	public final
	void setPosition(float x, float y, float x2)
	{
		setPosition(x, y);
		this.posX2 = x2;
	}

	public final
	void startMove(
		int mode,
		float endX,
		float endY,
		float endX2,
		float speed
	)
	{
		// The base move must start first so owner.progress drives all three coordinates from the
		// same starting point.
		startMove(mode, endX, endY, speed);
		
		startX2 = this.posX2;
		this.targetX = endX2;
		this.deltaX = this.targetX - startX2;
	}

	public final
	void step()
	{
		super.step();
		
		// 按当前进度插值
		posX2 = startX2 + deltaX * owner.progress;
	}

}
