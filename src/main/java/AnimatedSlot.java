/**
 * One-segment polygon widget of kind 1 holding the sprite sheet from a resource slot.
 */
public abstract class AnimatedSlot extends PolygonWidget {
	SpriteSheet sprite;

	public AnimatedSlot(int resourceIndex, float originY) {
		super(1, 0.0F, originY);
		this.kind = 1;
		this.sprite = (SpriteSheet) SpriteSheet.resources[resourceIndex];
	}
}
