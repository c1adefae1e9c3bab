// Stands in for the phone game's physics engine (not available): whether two bodies touch, from
// their current shapes and positions, to within a pixel.
public final class Collision {
	public static Contact test(Body a, Body b) {
		Vec2[] va = a.getVertices();
		Vec2[] vb = b.getVertices();
		boolean hit;
		if (va.length == 1 && vb.length == 1) {
			hit = distance(va[0], vb) <= a.shape.radius + b.shape.radius + 1;
		} else if (va.length == 1) {
			hit = distance(va[0], vb) <= a.shape.radius + 1;
		} else if (vb.length == 1) {
			hit = distance(vb[0], va) <= b.shape.radius + 1;
		} else {
			hit = false;
			for (int i = 0; i < va.length; i++) {
				hit |= distance(va[i], vb) <= 1;
			}
			for (int i = 0; i < vb.length; i++) {
				hit |= distance(vb[i], va) <= 1;
			}
		}
		return hit ? new Contact() : null;
	}

	// From p to a point (length 1) or to a convex polygon (0 inside).
	private static double distance(Vec2 p, Vec2[] v) {
		if (v.length == 1) {
			return Math.sqrt((p.x - v[0].x) * (p.x - v[0].x) + (p.y - v[0].y) * (p.y - v[0].y));
		}
		double best = Double.MAX_VALUE;
		int sign = 0;
		boolean inside = true;
		for (int i = 0; i < v.length; i++) {
			Vec2 s = v[i];
			Vec2 e = v[(i + 1) % v.length];
			double dx = e.x - s.x, dy = e.y - s.y;
			double cross = dx * (p.y - s.y) - dy * (p.x - s.x);
			int c = cross > 0 ? 1 : -1;
			if (sign != 0 && c != sign) {
				inside = false;
			}
			sign = c;
			double t = ((p.x - s.x) * dx + (p.y - s.y) * dy) / (dx * dx + dy * dy);
			t = t < 0 ? 0 : t > 1 ? 1 : t;
			double qx = s.x + t * dx - p.x, qy = s.y + t * dy - p.y;
			best = Math.min(best, Math.sqrt(qx * qx + qy * qy));
		}
		return inside ? 0 : best;
	}
}
