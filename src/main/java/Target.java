// 守门员：可被 GameScreen 接管 (markState 5) 的球员
// The goalkeeper. GameScreen owns him while markState is 5 (attachTarget); destX/destZ is the
// spot he moves to, -1 when there is none.
public final
class Target
	extends Note
{
	int markState;
	float destX = -1.0F;
	float destZ = -1.0F;

	Target(Lane team, int index, int squadIndex)
	{
		super(team, index, squadIndex, 0);
	}

}
