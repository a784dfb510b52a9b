public abstract class LinearMotion extends Engine {
	MotionClock owner;
	private int mode;
	private float startX;
	private float startY;
	private float startAlpha;
	float posX;
	float posY;
	float alpha;
	float endX;
	float endY;
	private float endAlpha;
	private float sinAngle;
	private float cosAngle;
	private float distance;
	private float deltaAlpha;
	boolean idle;

	public LinearMotion(MotionClock owner) {
		this.idle = true;
		this.owner = owner;
	}

	/**
	 * Resets alpha to zero: a sprite placed anew is transparent until a move gives it a target
	 * alpha.
	 */
	public final void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
		this.alpha = 0.0F;
	}

	/**
	 * Captures the current position as the start, so call this after setPosition or after the
	 * previous move has been stepped.
	 */
	public final void startMove(int mode, float toX, float toY, float toAlpha) {
		this.mode = mode;
		this.startX = posX;
		this.startY = posY;
		this.startAlpha = alpha;
		this.endX = toX;
		this.endY = toY;
		this.endAlpha = toAlpha;

		float dx = endX - startX;
		float dy = endY - startY;
		// Only the x/y distance; alpha is interpolated separately and linearly through
		// deltaAlpha.
		distance = (float) Math.sqrt(dx * dx + dy * dy);
		// degrees to radians
		float angle = angleOf(dx, dy) * 0.017453292F;
		sinAngle = (float) Math.sin(angle);
		cosAngle = (float) Math.cos(angle);
		deltaAlpha = endAlpha - startAlpha;
		idle = false;
	}

	public void step() {
		posX = startX + distance * cosAngle * owner.progress;
		// Y is subtracted because angleOf measures against an upward Y axis while screen Y grows
		// downward.
		posY = startY - distance * sinAngle * owner.progress;
		alpha = startAlpha + deltaAlpha * owner.progress;
		// Only mode 2 returns to idle once the clock stops; other modes keep their final position
		// without going idle.
		if (!owner.running) {
			switch (mode) {
				case 2:
					idle = true;
					break;
				default:
					break;
			}
		}
	}
}
