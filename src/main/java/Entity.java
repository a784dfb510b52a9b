import java.util.Vector;

// 场景对象：带类型，并登记在 entities 中
public abstract
class Entity
	extends Engine
{
	// Every entity made while the match runs (Screen.initEntities creates the list, and
	// GameScreen.leave clears it).
	static Vector entities;

	// How the entity is drawn (1 = 2D sprite).
	int kind;

	public
	Entity()
	{
		if (entities != null)
		{
			entities.addElement(this);
		}
	}

	/** The angle in degrees brought into 0 (inclusive) .. 360 (exclusive). */
	static
	float wrapAngle(float angle)
	{
		angle %= 360.0F;
		if (angle < 0.0F)
		{
			angle += 360.0F;
		}
		// -0.00001 % 360 + 360 rounds to 360.
		return angle >= 360.0F ? 0.0F : angle;
	}

}
