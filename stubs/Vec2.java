// Stands in for the phone game's physics engine (not available): a vector in pixels or px/s.
// Bodies hand out their own position and velocity vectors, so set/add on them move the body.
public final class Vec2 {
	double x;
	double y;

	public Vec2() {
	}

	Vec2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public static Vec2 of(int x, int y) {
		return new Vec2(x, y);
	}

	public int getX() {
		return (int) Math.floor(x + 0.5);
	}

	public int getY() {
		return (int) Math.floor(y + 0.5);
	}

	public void set(Vec2 v) {
		x = v.x;
		y = v.y;
	}

	public void add(Vec2 v) {
		x += v.x;
		y += v.y;
	}
}
