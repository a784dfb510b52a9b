// 跟随摄像机：绕目标的轨道位置、俯仰和偏航，以及插值到脚本镜头
// The camera sits at subject + (sin yaw * distance, height, cos yaw * distance) and looks back
// along the horizontal direction (-sin yaw, -cos yaw), tilted by pitch; angles are in degrees.
// This is the offset convention of the CameraShots in GameScreen (e.g. the play pose
// (-20, yaw, 4242.64 sin yaw, 1500, 4242.64 cos yaw)).
public final
class Camera
{
	// Starting pose: distance, height, pitch, yaw (GameScreen's view mode 0).
	static float[][] primaryPresets = { { 4242.64F, 1500.0F, -20.0F, 45.0F } };
	// Lens and tracking: horizontal field of view in degrees, then the default follow lag
	// (ticks) and the largest focus step per tick (GameScreen's configure arguments).
	static float[][] secondaryPresets = { { 60.0F, 5.94F, 181.81818F } };

	Payload subject;
	// Non-zero while a scheduled shot is being played.
	int scriptState;

	private float fieldOfView;
	private float nearPlane = 1.0F, farPlane = 32768.0F;

	private float distance, height, pitch, yaw;
	private float lag, maxStep;
	private float limitX = 20000.0F, limitZ = 20000.0F;
	private float zoom = 1.0F;

	// The point looked at (it trails the subject) and the camera position.
	private float focusX, focusZ;
	private float posX, posY, posZ;

	// The scheduled shot: start pose, shot and progress.
	private CameraShot shot;
	private int shotFrame, shotLength;
	private float fromX, fromY, fromZ, fromPitch, fromYaw;

	public
	Camera(float[] pose, float[] lens)
	{
		distance = pose[0];
		height = pose[1];
		pitch = pose[2];
		yaw = pose[3];
		fieldOfView = lens[0];
		lag = lens[1];
		maxStep = lens[2];
		reset();
	}

	public final
	void setLimits(float near, float far)
	{
		nearPlane = near;
		farPlane = far;
	}

	public final
	void follow(Payload subject)
	{
		this.subject = subject;
	}

	/**
	 * Follows subject at the given orbit distance and height. lag (ticks) and maxStep (units per
	 * tick) set how the focus trails the subject, and the focus stays within |x| <= limitX and
	 * |z| <= limitZ. frameX, frameZ and fixedFrame are passed by the callers but not used.
	 */
	public final
	void configure(
		Payload subject,
		float distance, float height,
		float lag, float maxStep,
		float frameX, float frameZ,
		float limitX, float limitZ,
		boolean fixedFrame
	)
	{
		this.subject = subject;
		this.distance = distance;
		this.height = height;
		this.lag = lag;
		this.maxStep = maxStep;
		this.limitX = limitX;
		this.limitZ = limitZ;
	}

	public final
	void setPitch(float pitch)
	{
		this.pitch = pitch;
	}

	public final
	void setYaw(float yaw)
	{
		this.yaw = Entity.wrapAngle(yaw);
	}

	/** Turns the orbit by rate degrees; called once per tick for the slow orbits of the cut-scenes. */
	public final
	void rotate(float rate)
	{
		yaw = Entity.wrapAngle(yaw + rate);
	}

	public final
	void setZoom(float zoom)
	{
		this.zoom = zoom;
	}

	/** Moves from the current pose to shot (relative to the subject) over frames ticks. */
	public final
	void schedule(int frames, CameraShot shot)
	{
		this.shot = shot;
		shotLength = frames < 1 ? 1 : frames;
		shotFrame = 0;
		fromX = posX;
		fromY = posY;
		fromZ = posZ;
		fromPitch = pitch;
		fromYaw = yaw;
		scriptState = 1;
	}

	/** Drops the zoom and any scheduled shot; the pose stays as the view mode set it. */
	public final
	void reset()
	{
		zoom = 1.0F;
		shot = null;
		scriptState = 0;
	}

	/** Aims at the subject at once instead of trailing it. */
	public final
	void recenter()
	{
		if (subject != null)
		{
			focusX = clamp(subject.x, limitX);
			focusZ = clamp(subject.z, limitZ);
		}
	}

	/** Jumps to the target pose: a scheduled shot ends and the focus is on the subject. */
	public final
	void snap()
	{
		if (shot != null)
		{
			endShot();
		}
		recenter();
		placeOnOrbit();
	}

	/** One tick of movement. */
	final
	void update()
	{
		if (shot != null)
		{
			float t = (float)++shotFrame / shotLength;
			if (t >= 1.0F)
			{
				endShot();
				recenter();
				placeOnOrbit();
				return;
			}
			float baseX = subject != null ? subject.x : 0.0F;
			float baseZ = subject != null ? subject.z : 0.0F;
			posX = fromX + (baseX + shot.dx - fromX) * t;
			posY = fromY + (shot.dy - fromY) * t;
			posZ = fromZ + (baseZ + shot.dz - fromZ) * t;
			pitch = fromPitch + (shot.pitch - fromPitch) * t;
			// Turns the short way round.
			float turn = Entity.wrapAngle(shot.yaw - fromYaw);
			if (turn > 180.0F)
			{
				turn -= 360.0F;
			}
			yaw = Entity.wrapAngle(fromYaw + turn * t);
			return;
		}
		if (subject != null)
		{
			focusX += step(clamp(subject.x, limitX) - focusX);
			focusZ += step(clamp(subject.z, limitZ) - focusZ);
		}
		placeOnOrbit();
	}

	/** Publishes this camera's pose to Projection for drawing. */
	final
	void apply()
	{
		Projection.setCamera(
			posX, posY, posZ,
			yaw, pitch,
			fieldOfView / zoom,
			nearPlane, farPlane,
			Engine.screenX, Engine.screenY, Engine.screenWidth, Engine.screenHeight
		);
	}

	private
	void endShot()
	{
		// The orbit continues from the shot's offset.
		pitch = shot.pitch;
		yaw = Entity.wrapAngle(shot.yaw);
		distance = (float)Math.sqrt(shot.dx * shot.dx + shot.dz * shot.dz);
		height = shot.dy;
		shot = null;
		scriptState = 0;
	}

	private
	void placeOnOrbit()
	{
		double angle = Math.toRadians(yaw);
		posX = focusX + (float)Math.sin(angle) * distance;
		posY = height;
		posZ = focusZ + (float)Math.cos(angle) * distance;
	}

	private
	float step(float delta)
	{
		float move = lag > 1.0F ? delta / lag : delta;
		if (move > maxStep)
		{
			return maxStep;
		}
		if (move < -maxStep)
		{
			return -maxStep;
		}
		return move;
	}

	private static
	float clamp(float value, float limit)
	{
		return value > limit ? limit : (value < -limit ? -limit : value);
	}

}
