// 脚本镜头：相对目标的摄像机位置和朝向
public final
class CameraShot
{
	// Angles in degrees; (dx, dy, dz) is the camera position relative to the followed subject.
	float pitch, yaw;
	float dx, dy, dz;

	public
	CameraShot(float pitch, float yaw, float dx, float dy, float dz)
	{
		this.pitch = pitch;
		this.yaw = yaw;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

}
