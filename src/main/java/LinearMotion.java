public abstract class LinearMotion extends Engine {
	MotionClock owner;
	private int mode;
	private float startX;
	private float startY;
	private float startZ;
	float posX;
	float posY;
	float posZ;
	float endX;
	float endY;
	private float endZ;
	private float sinAngle;
	private float cosAngle;
	private float distance;
	private float deltaZ;
	boolean idle;

	public LinearMotion(MotionClock owner) {
		this.idle = true;
		this.owner = owner;
	}

	/**
	 * Resets height to zero, so a new move always starts on the ground plane unless the caller
	 * moves again with a target height.
	 */
	public final void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
		this.posZ = 0.0F;
	}

	/**
	 * Captures the current position as the start, so call this after setPosition or after the
	 * previous move has been stepped.
	 */
	public final void startMove(int mode, float toX, float toY, float toZ) {
		this.mode = mode;
		this.startX = posX;
		this.startY = posY;
		this.startZ = posZ;
		this.endX = toX;
		this.endY = toY;
		this.endZ = toZ;

		float dx = endX - startX;
		float dy = endY - startY;
		// Only the horizontal distance; height is interpolated separately and linearly through
		// deltaZ.
		distance = (float) Math.sqrt(dx * dx + dy * dy);
		// degrees to radians
		float angle = angleOf(dx, dy) * 0.017453292F;
		sinAngle = (float) Math.sin(angle);
		cosAngle = (float) Math.cos(angle);
		deltaZ = endZ - startZ;
		idle = false;
	}

	public void step() {
		posX = startX + distance * cosAngle * owner.progress;
		// Y is subtracted because angleOf measures against an upward Y axis while screen Y grows
		// downward.
		posY = startY - distance * sinAngle * owner.progress;
		posZ = startZ + deltaZ * owner.progress;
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
