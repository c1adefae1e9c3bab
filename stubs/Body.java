import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

// Stands in for the phone game's physics engine (not available): one body, simulated by JBox2D.
// The setters and the live position and velocity vectors only record what the game wants; the
// world hands it to JBox2D at its next step, on its own thread, and reads the result back.
public class Body {
	Shape shape;
	final Vec2 position;
	final Vec2 velocity = new Vec2();
	double angle;
	boolean enabled = true;
	boolean dynamic;
	boolean gravity = true;
	// Loaded as a mover or gate: when dynamic it keeps its velocity and nothing pushes it.
	boolean kinematic;
	boolean shapeChanged;
	org.jbox2d.dynamics.Body b2;
	private org.jbox2d.dynamics.Fixture fixture;
	private double syncX, syncY, syncVx, syncVy;
	private Vec2[] vertices;
	private double vertX = Double.NaN, vertY, vertAngle;

	Body(Shape s, int x, int y) {
		shape = s;
		position = Vec2.of(x, y);
	}

	public Shape getShape() {
		return shape;
	}

	public void setShape(Shape s) {
		shape = s;
		shapeChanged = true;
		vertices = null;
	}

	public Vec2 getPosition() {
		return position;
	}

	public Vec2 getVelocity() {
		return velocity;
	}

	// 8.24 fixed-point radians in [0, 105414356).
	public int getAngle() {
		double a = angle % (2 * Math.PI);
		if (a < 0) {
			a += 2 * Math.PI;
		}
		int r = (int) (a * 16777216.0);
		return r >= 105414356 ? r - 105414356 : r;
	}

	// A circle gives its centre only; a polygon its corners on screen.
	public Vec2[] getVertices() {
		double[] p = shape.points;
		if (p == null) {
			if (vertices == null || vertices.length != 1) {
				vertices = new Vec2[] { position };
			}
			return vertices;
		}
		if (vertices == null || vertices.length != p.length / 2) {
			vertices = new Vec2[p.length / 2];
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = new Vec2();
			}
			vertX = Double.NaN;
		}
		if (vertX != position.x || vertY != position.y || vertAngle != angle) {
			vertX = position.x;
			vertY = position.y;
			vertAngle = angle;
			double c = Math.cos(angle), s = Math.sin(angle);
			for (int i = 0; i < vertices.length; i++) {
				vertices[i].x = vertX + p[2 * i] * c - p[2 * i + 1] * s;
				vertices[i].y = vertY + p[2 * i] * s + p[2 * i + 1] * c;
			}
		}
		return vertices;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void setDynamic(boolean b) {
		dynamic = b;
	}

	public void setGravityEnabled(boolean b) {
		gravity = b;
	}

	// Moves the body and keeps its velocity.
	public void moveTo(Vec2 p) {
		position.set(p);
	}

	// Hands the game's changes to JBox2D before a step.
	void push(World w) {
		float s = PhysicsWorld.SCALE;
		BodyType type = !dynamic ? BodyType.STATIC : kinematic ? BodyType.KINEMATIC : BodyType.DYNAMIC;
		if (b2 == null) {
			BodyDef def = new BodyDef();
			def.type = type;
			def.position.set((float) position.x / s, (float) position.y / s);
			def.angle = (float) angle;
			def.linearVelocity.set((float) velocity.x / s, (float) velocity.y / s);
			b2 = w.createBody(def);
			shapeChanged = true;
			syncX = position.x;
			syncY = position.y;
			syncVx = velocity.x;
			syncVy = velocity.y;
		}
		if (shapeChanged) {
			if (fixture != null) {
				b2.destroyFixture(fixture);
			}
			FixtureDef fd = new FixtureDef();
			double[] p = shape.points;
			if (p == null) {
				CircleShape c = new CircleShape();
				c.m_radius = shape.radius / s;
				fd.shape = c;
			} else {
				org.jbox2d.common.Vec2[] v = new org.jbox2d.common.Vec2[p.length / 2];
				for (int i = 0; i < v.length; i++) {
					v[i] = new org.jbox2d.common.Vec2((float) p[2 * i] / s, (float) p[2 * i + 1] / s);
				}
				PolygonShape poly = new PolygonShape();
				poly.set(v, v.length);
				fd.shape = poly;
			}
			fd.density = 1f;
			fd.friction = 0.4f;
			fd.restitution = 0.2f;
			fixture = b2.createFixture(fd);
			shapeChanged = false;
		}
		if (b2.getType() != type) {
			b2.setType(type);
			syncVx = Double.NaN;
		}
		b2.setActive(enabled);
		b2.setGravityScale(gravity ? 1f : 0f);
		if (position.x != syncX || position.y != syncY) {
			b2.setTransform(new org.jbox2d.common.Vec2((float) position.x / s, (float) position.y / s), b2.getAngle());
		}
		if (velocity.x != syncVx || velocity.y != syncVy) {
			b2.setLinearVelocity(new org.jbox2d.common.Vec2((float) velocity.x / s, (float) velocity.y / s));
		}
		syncX = position.x;
		syncY = position.y;
		syncVx = velocity.x;
		syncVy = velocity.y;
	}

	// Reads JBox2D's result back after a step, unless the game moved the body meanwhile.
	void pull() {
		if (b2.getType() == BodyType.STATIC || !b2.isActive()) {
			return;
		}
		float s = PhysicsWorld.SCALE;
		if (position.x == syncX && position.y == syncY) {
			position.x = syncX = b2.getPosition().x * s;
			position.y = syncY = b2.getPosition().y * s;
		}
		if (velocity.x == syncVx && velocity.y == syncVy) {
			velocity.x = syncVx = b2.getLinearVelocity().x * s;
			velocity.y = syncVy = b2.getLinearVelocity().y * s;
		}
		angle = b2.getAngle();
	}
}
