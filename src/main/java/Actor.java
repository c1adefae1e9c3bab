public class Actor {
	public Body body;
	public Actor(int x, int y, int type, int radius, boolean dynamic, boolean gravity, int param) {}
}
