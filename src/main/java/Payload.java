// 摄像机可跟随的点：世界坐标 (x 横向, y 高度, z 纵向)
// A point in world units (about 75 per metre) that the camera can follow. A plain Payload is a
// fixed spot (GameScreen's intro shots); players (Note) and the ball (Track) are Payloads that
// also live in scene layer 0. A bare Payload draws nothing.
public
class Payload
	extends SceneNode
{
	float x;
	float y;
	float z;

	void render()
	{
	}

}
