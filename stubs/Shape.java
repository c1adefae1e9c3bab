// Stands in for the phone game's physics engine (not available): a body's shape and its type tag.
// A circle has a radius; a polygon has its corners around the body position, in pixels.
public class Shape {
	int type;
	int radius;
	double[] points;

	public static Shape circle(int radiusPx) {
		Shape s = new Shape();
		s.radius = radiusPx;
		return s;
	}

	// Corners as x, y pairs around the body position, turned to JBox2D's winding.
	static Shape polygon(double[] points) {
		Shape s = new Shape();
		double area = 0;
		int n = points.length / 2;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			area += points[2 * i] * points[2 * j + 1] - points[2 * j] * points[2 * i + 1];
		}
		if (area < 0) {
			for (int i = 0; i < n / 2; i++) {
				for (int k = 0; k < 2; k++) {
					double t = points[2 * i + k];
					points[2 * i + k] = points[2 * (n - 1 - i) + k];
					points[2 * (n - 1 - i) + k] = t;
				}
			}
		}
		s.points = points;
		return s;
	}

	static Shape box(int w, int h) {
		return polygon(new double[] { -w / 2.0, -h / 2.0, w / 2.0, -h / 2.0, w / 2.0, h / 2.0, -w / 2.0, h / 2.0 });
	}

	public int getType() {
		return type;
	}

	public void setType(int t) {
		type = t;
	}

	// 20.12 fixed point.
	public int getRadius() {
		return radius << 12;
	}
}
