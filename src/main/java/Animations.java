import java.io.DataInputStream;
import java.io.IOException;

// 动画数据
// Animation sets, read from the resource "anim<id>.bin": a u8 frame count, then per frame one
// byte for each of the two legs, how far it is lifted in sixteenths of the leg. Set 1 is the
// players' run cycle (Note draws a running player's legs from it, a frame a tick).
public final
class Animations
{
	// The loaded set: lifts[2 * frame] the left leg, lifts[2 * frame + 1] the right one.
	static byte[] lifts;
	static int frameCount;

	/** Loads animation set id. */
	static
	void load(int id)
	{
		try
		{
			DataInputStream in = new DataInputStream(Engine.openResource("anim" + id + ".bin"));
			frameCount = in.readUnsignedByte();
			lifts = new byte[2 * frameCount];
			in.readFully(lifts);
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("anim" + id + ": " + e.toString());
		}
	}

}
