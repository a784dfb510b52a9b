/**
 * Base for widgets split into angular segments around an origin: each segment spans 360/segments
 * degrees, with halfAngle half of that. Angles pass through wrapAngle when set, and drawSegment
 * positions the shared Orientation instance, negating its scale into flipScale when mirrored.
 */
public abstract class PolygonWidget extends Entity implements Animatable {
	int segmentCount;
	int stepCount;
	float sweepAngle;
	float halfAngle;
	float currentAngle;
	float lastAngle;
	float targetAngle;
	float originX;
	float originY;
	Orientation renderer;

	public PolygonWidget(int segments, float originX, float originY) {
		this.renderer = Orientation.instance;
		this.segmentCount = segments;
		this.originX = originX;
		this.originY = originY;
		this.halfAngle = 180.0F / (float) this.segmentCount;
		this.sweepAngle = this.halfAngle + this.halfAngle;
	}

	public final void setAngle(float value) {
		this.currentAngle = wrapAngle(value);
	}

	protected final void drawSegment(int x, int y, int angle, boolean mirrored) {
		this.renderer.set(x, y, Orientation.fromAngle(angle));
		this.renderer.update();
		if (mirrored) {
			this.renderer.flipScale = -this.renderer.scale;
		}

	}
}
