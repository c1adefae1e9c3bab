public class Goal {
	public Body body;
	public Goal(int x, int y, boolean bonusLevel) {}
}
