import java.io.DataInputStream;
import java.io.IOException;

/**
 * One player of the team database.
 * Stream layout: name (readString), u8 shirt number, byte position, four u8 skills.
 */
public final class Line extends Engine {
	/** The player's name. */
	public String name;
	/** Shirt number. */
	public int shirtNumber;
	/** 0 goalkeeper, 1 defender, 2 midfielder, 3 forward. */
	public int position;
	/** The four skills shown in the tactics table. */
	int[] skills = new int[4];

	Line(DataInputStream in) throws IOException {
		name = readString(in);
		shirtNumber = in.readUnsignedByte();
		position = in.readByte();
		for (int i = 0; i < 4; i++) {
			skills[i] = in.readUnsignedByte();
		}
	}

	/** The player's rating: the average of the four skills. */
	public final int rating() {
		return (skills[0] + skills[1] + skills[2] + skills[3]) / 4;
	}
}
