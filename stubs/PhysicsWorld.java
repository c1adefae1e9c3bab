import org.jbox2d.dynamics.World;

// Stands in for the phone game's physics engine (not available): the world of one level.
// Positions cross the API in pixels and px/s; JBox2D runs in metres of SCALE pixels.
public class PhysicsWorld {
	static final float SCALE = 30f;
	// One fixed step of 30 ms, the game loop's period.
	static final float STEP = 0.03f;
	// addBody never replaces these arrays: the canvas keeps them across an add.
	private final Body[] bodies = new Body[256];
	private int bodyCount;
	private final Joint[] joints = new Joint[32];
	private int jointCount;
	private final World world;
	private float gravityY = 200f;
	private float gravityX;

	public PhysicsWorld() {
		world = new World(new org.jbox2d.common.Vec2(0, gravityY / SCALE));
		world.setAllowSleep(false);
	}

	// Builds a world from a level (see LevelResource for the format).
	public static PhysicsWorld load(LevelResource r) {
		PhysicsWorld w = new PhysicsWorld();
		String text = r.text;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String[] t = LevelResource.words(text.substring(start, end));
			start = end + 1;
			if (t.length == 0 || t[0].startsWith("#")) {
				continue;
			}
			if (t[0].equals("joint")) {
				w.joints[w.jointCount++] = new LineJoint(w.bodies[Integer.parseInt(t[1])], w.bodies[Integer.parseInt(t[2])]);
				continue;
			}
			Shape s;
			if (t[6].equals("circle")) {
				s = Shape.circle(Integer.parseInt(t[7]));
			} else if (t[6].equals("box")) {
				s = Shape.box(Integer.parseInt(t[7]), Integer.parseInt(t[8]));
			} else {
				double[] p = new double[t.length - 7];
				for (int i = 0; i < p.length; i++) {
					p[i] = Integer.parseInt(t[7 + i]);
				}
				s = Shape.polygon(p);
			}
			s.setType(Integer.parseInt(t[0]));
			Body b = new Body(s, Integer.parseInt(t[2]), Integer.parseInt(t[3]));
			b.dynamic = !t[1].equals("s");
			b.kinematic = t[1].equals("k");
			b.velocity.set(Vec2.of(Integer.parseInt(t[4]), Integer.parseInt(t[5])));
			w.addBody(b);
		}
		return w;
	}

	public synchronized void addWorld(PhysicsWorld w) {
		for (int i = 0; i < w.bodyCount; i++) {
			addBody(w.bodies[i]);
		}
		for (int i = 0; i < w.jointCount; i++) {
			joints[jointCount++] = w.joints[i];
		}
	}

	public synchronized void addBody(Body b) {
		bodies[bodyCount++] = b;
	}

	public int getBodyCount() {
		return bodyCount;
	}

	public Body[] getBodies() {
		return bodies;
	}

	public int getJointCount() {
		return jointCount;
	}

	public Joint[] getJoints() {
		return joints;
	}

	public synchronized void setGravity(Vec2 g) {
		gravityX = (float) g.x;
		gravityY = (float) g.y;
	}

	public synchronized void step() {
		int n = bodyCount;
		for (int i = 0; i < n; i++) {
			bodies[i].push(world);
		}
		for (int i = 0; i < jointCount; i++) {
			joints[i].push(world);
		}
		world.setGravity(new org.jbox2d.common.Vec2(gravityX / SCALE, gravityY / SCALE));
		world.step(STEP, 8, 3);
		for (int i = 0; i < n; i++) {
			bodies[i].pull();
		}
	}
}
