import java.util.Vector;

/**
 * One side's statistics of a match: the match code counts into it, the result screens read it.
 */
public final class MatchStats {
	/** Goals. */
	public int score;
	/** Goals as triples: Integer squad index of the scorer, Integer minute, Boolean own goal. */
	public Vector events = new Vector();
	/** Share of the ball in percent; both sides add up to 100. */
	public int possession;
	public int shots;
	public int shotsOnTarget;
	public int corners;
	public int fouls;
	public int offsides;
	public int yellowCards;
	public int redCards;
	public int penalties;
	/** Substitutions used (at most 3). */
	public int substitutions;
	/** Integer squad indices of the players sent off. */
	public Vector sentOff = new Vector();

	public final boolean isSentOff(int index) {
		return sentOff.contains(new Integer(index));
	}
}
