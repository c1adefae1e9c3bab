public class Debris {
	public Body body;
	public Debris(int x, int y, Vec2 velocity) {}
	public static double atan2(double y, double x) { return 0; }
}
