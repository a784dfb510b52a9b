import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 球队：名称、目标、阵型、队员顺序和球衣颜色
public final
class Hand
	extends Engine
{
	private LeagueData data;
	public byte index;
	
	public String name;
	public String tag;
	public byte objective;
	
	private int homeKeeperKit;
	public int homeKit;
	private int awayKeeperKit;
	public int awayKit;
	
	public byte formation;
	public byte[] order;

	public Hand(
		LeagueData data,
		byte index,
		DataInputStream dis
	) throws IOException
	{
		this.data = data;
		this.index = index;
		
		name = readString(dis);
		tag = readString(dis);
		objective = dis.readByte();
		formation = dis.readByte();
		
		homeKeeperKit = dis.readInt();
		homeKit = dis.readInt();
		awayKeeperKit = dis.readInt();
		awayKit = dis.readInt();
		
		// The constructor does not read the squad order from the stream; each slot starts as the
		// identity mapping (order[i] = i), and readFrom replaces it later.
		int squadSize = this.data.squadSize;
		order = new byte[squadSize];
		for (byte i = 0; i < squadSize; i++)
		{
			order[i] = i;
		}
	}

	public final
	void readFrom(DataInputStream dis)
		throws IOException
	{
		formation = dis.readByte();
		
		// The squad size is taken from data.squadSize, not from the stream, so reader and writer
		// must agree on it or the stream desyncs.
		int squadSize = data.squadSize;
		order = new byte[squadSize];
		for (int i = 0; i < squadSize; i++)
		{
			order[i] = dis.readByte();
		}
	}
	
	public final
	void writeTo(DataOutputStream dos)
		throws IOException
	{
		dos.writeByte(formation);
		
		// Writes the formation plus exactly squadSize bytes, the same layout readFrom consumes.
		for (int i = 0; i < data.squadSize; i++)
		{
			dos.writeByte(order[i]);
		}
	}

	public final
	int averageRating()
	{
		int squadSize = data.squadSize;
		
		int sum = 0;
		for (int i = 0; i < squadSize; i++)
		{
			sum += getPlayer(i).rating();
		}
		
		// Integer division truncates, and a squadSize of zero throws ArithmeticException.
		return (sum / squadSize);
	}
	
	public final
	Line getPlayer(int slot)
	{
		// players is row-major: team t, slot s maps to t * squadSize + order[s], so order permutes
		// the players within this team's row.
		return data.players[index * data.squadSize + order[slot]];
	}

	public final
	void swapPlayers(int slotA, int slotB)
	{
		byte temp = order[slotA];
		order[slotA] = order[slotB];
		order[slotB] = temp;
	}

	/**
	 * A kit is six 5-bit colour fields packed into one int, one per kit part 0 to 5.
	 */
	private static int[] partShifts = { 0, 5, 10, 15, 20, 25 };

	public static
	int kitColorEntry(int kit, int part)
	{
		// Extracts the 5-bit colour (0 to 31) of a part and maps it to the kit table entry
		// 57 + 5 * colour; for example, colour 3 gives 72.
		return (((kit >> partShifts[part]) & 31) * 5 + 57);
	}

	public final
	void copyKitColors(
		byte outfield,
		int away,
		int[] kitTable,
		int[] colors
	)
	{
		int kitWord;
		// outfield and away together pick one of the four kits: home keeper (0,0), away keeper
		// (0,nonzero), home (nonzero,0), away (nonzero,nonzero).
		if (outfield == 0)
		{
			if (away == 0)
			{
				kitWord = this.homeKeeperKit;
			} else {
				kitWord = this.awayKeeperKit;
			}
		} else {
			if (away == 0)
			{
				kitWord = this.homeKit;
			} else {
				kitWord = this.awayKit;
			}
		}
		
		// Parts run from 5 down to 0 while the destination advances by 5, so part 5 lands at
		// colors[19..23] and part 0 at colors[44..48]; colors needs at least 49 entries.
		for (int part = 5, at = 19; part >= 0; part--, at += 5)
		{
			int entry = kitColorEntry(kitWord, part);
			System.arraycopy(kitTable, entry, colors, at, 5);
		}
	}

	public static
	int kitDistance(
		final int kitA,
		final int kitB,
		final int[] kitTable
	)
	{
		// 取出双方球衣六个部分的颜色
		int[] selfColors = new int[6];
		int[] otherColors = new int[6];
		for (int i = 0; i < 6; i++)
		{
			// Each colour is the middle shade, two entries past the start of its 5-wide block.
			selfColors[i] = kitTable[kitColorEntry(kitA, i) + 2];
			otherColors[i] = kitTable[kitColorEntry(kitB, i) + 2];
		}
		
		int selfAverage = averageColor(
			new int[]{ selfColors[2], selfColors[3], selfColors[4], selfColors[5] }
		);
		int otherAverage = averageColor(
			new int[]{ otherColors[2], otherColors[3], otherColors[4], otherColors[5] }
		);
		
		// Result is a weighted sum of per-part distances: the average of parts 2 to 5 at 150, the
		// combined average 100, parts 2 to 5 at 20 each, part 1 at 25, part 0 at 10.
		return (
			colorDistance(selfAverage, otherAverage) * 150
			+ colorDistance(selfColors[0], otherColors[0]) * 10
			+ colorDistance(selfColors[1], otherColors[1]) * 25
			+ colorDistance(selfColors[5], otherColors[5]) * 20
			+ colorDistance(selfColors[4], otherColors[4]) * 20
			+ colorDistance(selfColors[3], otherColors[3]) * 20
			+ colorDistance(selfColors[2], otherColors[2]) * 20
			+ colorDistance(
				averageColor(new int[]{ selfAverage, selfColors[0], selfColors[1] }),
				averageColor(new int[]{ otherAverage, otherColors[0], otherColors[1] })
			) * 100
		);
	}

}
