import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 手牌：一行牌及其分数偏移
public final
class Hand
	extends Engine
{
	private LeagueData board;
	public byte rowIndex;
	
	public String name;
	public String tag;
	public byte kind;
	
	private int offsetA;
	public int offsetB;
	private int offsetC;
	public int offsetD;
	
	public byte mode;
	public byte[] cards;

	public Hand(
		LeagueData board,
		byte rowIndex,
		DataInputStream dis
	) throws IOException
	{
		this.board = board;
		this.rowIndex = rowIndex;
		
		name = readString(dis);
		tag = readString(dis);
		kind = dis.readByte();
		mode = dis.readByte();
		
		offsetA = dis.readInt();
		offsetB = dis.readInt();
		offsetC = dis.readInt();
		offsetD = dis.readInt();
		
		// The constructor does not read card order from the stream; each column starts as the
		// identity mapping (cards[i] = i), and readCards replaces it later.
		int trickCount = this.board.squadSize;
		cards = new byte[trickCount];
		for (byte i = 0; i < trickCount; i++)
		{
			cards[i] = i;
		}
	}

	public final
	void readCards(DataInputStream dis)
		throws IOException
	{
		mode = dis.readByte();
		
		// The card count is taken from board.size, not from the stream, so reader and writer must
		// agree on the board size or the stream desyncs.
		int trickCount = board.squadSize;
		cards = new byte[trickCount];
		for (int i = 0; i < trickCount; i++)
		{
			cards[i] = dis.readByte();
		}
	}
	
	public final
	void writeTo(DataOutputStream dos)
		throws IOException
	{
		dos.writeByte(mode);
		
		// Writes mode plus exactly board.size bytes, the same layout readCards consumes.
		for (int i = 0; i < board.squadSize; i++)
		{
			dos.writeByte(cards[i]);
		}
	}

	public final
	int averageValue()
	{
		int trickCount = board.squadSize;
		
		int sum = 0;
		for (int i = 0; i < trickCount; i++)
		{
			sum += getCard(i).value();
		}
		
		// Integer division truncates, and a board.size of zero throws ArithmeticException.
		return (sum / trickCount);
	}
	
	public final
	Line getCard(int columnIndex)
	{
		// cells is row-major: row r, column c maps to r * size + cards[c], so cards permutes
		// columns within this hand's row.
		return board.cells[rowIndex * board.squadSize + cards[columnIndex]];
	}

	public final
	void swapCards(int columnA, int columnB)
	{
		byte temp = cards[columnA];
		cards[columnA] = cards[columnB];
		cards[columnB] = temp;
	}

	/**
	 * Six 5-bit fields packed into one int, one per suit index 0 to 5.
	 */
	private static int[] shifts = { 0, 5, 10, 15, 20, 25 };

	public static
	int offsetOf(int packedOffset, int suitIndex)
	{
		// Extracts a 5-bit field (0 to 31) and maps it to a table index 57 + 5 * field; for
		// example, field 3 gives 72.
		return (((packedOffset >> shifts[suitIndex]) & 31) * 5 + 57);
	}

	public final
	void copyScores(
		byte defaultSide,
		int defaultScore,
		int[] scoreTable,
		int[] ranks
	)
	{
		int scoreOffset;
		// defaultSide and defaultScore together pick one of the four packed offsets: A (0,0), C
		// (0,nonzero), B (nonzero,0), D (nonzero,nonzero).
		if (defaultSide == 0)
		{
			if (defaultScore == 0)
			{
				scoreOffset = this.offsetA;
			} else {
				scoreOffset = this.offsetC;
			}
		} else {
			if (defaultScore == 0)
			{
				scoreOffset = this.offsetB;
			} else {
				scoreOffset = this.offsetD;
			}
		}
		
		// Suits run from 5 down to 0 while the destination advances by 5, so suit 5 lands at
		// ranks[19..23] and suit 0 at ranks[44..48]; ranks needs at least 49 entries.
		for (int suit = 5, rankIndex = 19; suit >= 0; suit--, rankIndex += 5)
		{
			int columnOffset = offsetOf(scoreOffset, suit);
			System.arraycopy(scoreTable, columnOffset, ranks, rankIndex, 5);
		}
	}

	public static
	int compareHands(
		final int selfScore,
		final int otherScore,
		final int[] buffer
	)
	{
		// 取出双方的六项分数
		int[] selfScores = new int[6];
		int[] otherScores = new int[6];
		for (int i = 0; i < 6; i++)
		{
			// Each score is read two entries past the start of its 5-wide block.
			selfScores[i] = buffer[offsetOf(selfScore, i) + 2];
			otherScores[i] = buffer[offsetOf(otherScore, i) + 2];
		}
		
		int selfPokerRanking = rankOf(
			new int[]{ selfScores[2], selfScores[3], selfScores[4], selfScores[5] }
		);
		int otherPokerRanking = rankOf(
			new int[]{ otherScores[2], otherScores[3], otherScores[4], otherScores[5] }
		);
		
		// Result is a weighted sum of per-item comparisons: poker ranking 150, combined ranking
		// 100, items 2 to 5 at 20 each, item 1 at 25, item 0 at 10.
		return (
			compareOne(selfPokerRanking, otherPokerRanking) * 150
			+ compareOne(selfScores[0], otherScores[0]) * 10
			+ compareOne(selfScores[1], otherScores[1]) * 25
			+ compareOne(selfScores[5], otherScores[5]) * 20
			+ compareOne(selfScores[4], otherScores[4]) * 20
			+ compareOne(selfScores[3], otherScores[3]) * 20
			+ compareOne(selfScores[2], otherScores[2]) * 20
			+ compareOne(
				rankOf(new int[]{ selfPokerRanking, selfScores[0], selfScores[1] }),
				rankOf(new int[]{ otherPokerRanking, otherScores[0], otherScores[1] })
			) * 100
		);
	}

}
