// A piece of a bomb blast: a small fast body with no tag the canvas draws.
public class Debris {
	public Body body;

	public Debris(int x, int y, Vec2 velocity) {
		body = new Body(Shape.circle(3), x, y);
		body.setDynamic(true);
		body.getVelocity().set(velocity);
	}

	// CLDC has no Math.atan2: the arctangent from the series of atan on [0, 1].
	public static double atan2(double y, double x) {
		double ax = Math.abs(x), ay = Math.abs(y);
		if (ax == 0 && ay == 0) {
			return 0;
		}
		double t = Math.min(ax, ay) / Math.max(ax, ay);
		double a = atan(t);
		if (ay > ax) {
			a = Math.PI / 2 - a;
		}
		if (x < 0) {
			a = Math.PI - a;
		}
		return y < 0 ? -a : a;
	}

	// atan(t) for 0 <= t <= 1: halve the angle twice, then sum the series.
	private static double atan(double t) {
		t = t / (1 + Math.sqrt(1 + t * t));
		t = t / (1 + Math.sqrt(1 + t * t));
		double t2 = t * t, term = t, sum = 0;
		for (int k = 0; k < 12; k++) {
			sum += term / (2 * k + 1);
			term = -term * t2;
		}
		return 4 * sum;
	}
}
